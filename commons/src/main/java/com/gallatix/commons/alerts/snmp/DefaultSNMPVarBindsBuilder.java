package com.gallatix.commons.alerts.snmp;

import com.gallatix.commons.alerts.SNMPVarBindsBuilder;

/**
 * The default builder of the variable bindings of an alert trap.
 */
public class DefaultSNMPVarBindsBuilder implements SNMPVarBindsBuilder {
}
