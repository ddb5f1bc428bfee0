package com.gallatix.commons.alerts;

/**
 * Builds the variable bindings of the SNMP trap that carries an alert.
 */
public interface SNMPVarBindsBuilder {
}
