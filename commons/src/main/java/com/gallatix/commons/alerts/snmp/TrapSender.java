package com.gallatix.commons.alerts.snmp;

import com.gallatix.commons.alerts.configuration.SNMPConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Sends SNMP v2c traps to the receiver of an {@link SNMPConfig}, with its community. Each trap is
 * sent from a new UDP socket, closed afterwards.
 */
public class TrapSender {

	private final SNMPConfig config;

	/**
	 * Construct the {@link TrapSender}.
	 * 
	 * @param config
	 *            the SNMP trap settings, enabled
	 */
	public TrapSender(final SNMPConfig config) {
		this.config = config;
	}

	/**
	 * Sends a trap.
	 * 
	 * @param varBinds
	 *            its variable bindings, sysUpTime and snmpTrapOID first
	 * @throws IOException
	 *             if the receiver's address cannot be resolved or the trap cannot be sent
	 */
	public void send(final List<VariableBinding> varBinds) throws IOException {
		// The receiver is resolved on every send, so a change of its address is picked up. An
		// unknown host fails here, before any socket is opened.
		UdpAddress address = new UdpAddress(InetAddress.getByName(config.getSnmpReceiverHost()),
				config.getSnmpReceiverPort());
		CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(address,
				new OctetString(config.getSnmpCommunity()));
		target.setVersion(SnmpConstants.version2c);
		PDU pdu = new PDU();
		// A v2c trap is unconfirmed: send returns without waiting for any reply from the receiver.
		pdu.setType(PDU.TRAP);
		pdu.addAll(varBinds);
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		try {
			snmp.send(pdu, target);
		} finally {
			// Closing in finally frees the socket even when the send fails.
			snmp.close();
		}
	}
}
