package com.gallatix.commons.alerts;

/**
 * The texts that wrap an alert when it is sent. The class is named by the configuration and needs
 * a public no-arg constructor.
 */
public interface NotificationTexts {
}
