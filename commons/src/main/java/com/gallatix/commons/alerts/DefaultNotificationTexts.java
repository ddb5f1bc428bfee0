package com.gallatix.commons.alerts;

/**
 * The default texts that wrap an alert when it is sent.
 */
public class DefaultNotificationTexts implements NotificationTexts {
}
