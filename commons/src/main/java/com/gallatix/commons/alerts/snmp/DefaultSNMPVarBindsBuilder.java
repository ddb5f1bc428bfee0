package com.gallatix.commons.alerts.snmp;

import com.gallatix.commons.alerts.Alert;
import com.gallatix.commons.alerts.SNMPVarBindsBuilder;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;

/**
 * The default builder of the variable bindings of an alert trap: sysUpTime, snmpTrapOID
 * ({@link #ALERT_TRAP}), then the service name, the level and the message as octet strings under
 * {@link #ALERT_OID}.
 */
public class DefaultSNMPVarBindsBuilder implements SNMPVarBindsBuilder {

	/**
	 * The alert objects: .1 service name, .2 level, .3 message. 32473 is the enterprise number kept
	 * for documentation (RFC 5612).
	 */
	public static final OID ALERT_OID = new OID("1.3.6.1.4.1.32473.1");

	/**
	 * The trap OID of an alert.
	 */
	public static final OID ALERT_TRAP = new OID(ALERT_OID).append("0.1");

	/**
	 * sysUpTime counts hundredths of a second, so 10 ms make one tick: an uptime of 123456 ms
	 * gives 12345 ticks, with the remainder dropped.
	 */
	private static final int MILLIS_PER_TICK = 10;

	@Override
	public List<VariableBinding> getVarBinds(final String applicationId, final Alert alert, final String message) {
		List<VariableBinding> varBinds = new ArrayList<VariableBinding>();
		long upTime = ManagementFactory.getRuntimeMXBean().getUptime() / MILLIS_PER_TICK;
		// In a v2c trap, sysUpTime and snmpTrapOID must be the first two bindings, in this order.
		varBinds.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(upTime)));
		varBinds.add(new VariableBinding(SnmpConstants.snmpTrapOID, ALERT_TRAP));
		// OID.append changes the OID it is called on. Each binding therefore appends to a fresh
		// copy, and ALERT_OID itself stays 1.3.6.1.4.1.32473.1.
		varBinds.add(new VariableBinding(new OID(ALERT_OID).append(1), text(applicationId)));
		varBinds.add(new VariableBinding(new OID(ALERT_OID).append(2), text(alert.getLevel().name())));
		varBinds.add(new VariableBinding(new OID(ALERT_OID).append(3), text(message)));
		return varBinds;
	}

	/**
	 * The value must not be null. UTF-8 is named so that the bytes sent do not depend on the
	 * platform charset.
	 */
	private static OctetString text(final String value) {
		return new OctetString(value.getBytes(StandardCharsets.UTF_8));
	}
}
