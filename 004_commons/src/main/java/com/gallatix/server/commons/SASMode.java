/*
 * Modes for SAS, chosen by the sas.mode setting of the IIOP server configuration.
 */
package com.gallatix.server.commons;

public enum SASMode {
	None,
	Client,
	Server,
	Both;
}
