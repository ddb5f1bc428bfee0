package com.gallatix.commons.alerts;

import java.util.List;

import org.snmp4j.smi.VariableBinding;

/**
 * Builds the variable bindings of the SNMP trap that carries an alert.
 */
public interface SNMPVarBindsBuilder {

	/**
	 * @param applicationId
	 *            the service name
	 * @param alert
	 *            the alert
	 * @param message
	 *            the alert's message, translated
	 * @return the bindings of the SNMPv2 trap, sysUpTime and snmpTrapOID first
	 */
	List<VariableBinding> getVarBinds(String applicationId, Alert alert, String message);
}
