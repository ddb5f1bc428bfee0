package com.gallatix.server.commons.domain;

import com.gallatix.commons.alerts.Alert;
import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.server.commons.configuration.ServerConfiguration;
import com.gallatix.server.commons.i18n.ServerI18n;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class for domain object wrappers.
 *
 */
public abstract class AbstractWrapper {

	/** Classes wishing to use the alert infrastructure must use related stuff from the configuration */
	private final ServerConfiguration serverConfig;
	private final Set<String> sourceIds;
	
	/**
	 * Constructor.
	 * 
	 * @param config		- Server configuration - contains alert utility.  Must not be null.
	 */
	protected AbstractWrapper(ServerConfiguration config) {
        // A null configuration is rejected here so notify() and getServerConfig() never see null
        // later.
        if (config == null)
            throw new NullPointerException("ServerConfiguration cannot be null");
		serverConfig = config;
        sourceIds = new HashSet<String>();
        // The wrapper's own simple class name is always the first source id; subclasses get the
        // mutable set and may add more.
        sourceIds.add(this.getClass().getSimpleName());
	}
	
	protected void notify(Alert alert) {
		// Alerts are translated with the server bundle, so alert text keys must exist in
		// ServerI18n.BASENAME.
		serverConfig.getNotifier().notifyAlert(alert, I18nTextFactory.getTranslator(ServerI18n.BASENAME));		
	}

	protected ServerConfiguration getServerConfig() {
		return serverConfig;
	}

	protected Set<String> getSourceIds() {
		return sourceIds;
	}
	
}
