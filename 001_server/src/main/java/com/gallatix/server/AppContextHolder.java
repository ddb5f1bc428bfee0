package com.gallatix.server;

import org.springframework.context.ApplicationContext;

/**
 * Helper to hold ApplicationContext.
 * <p>
 * This class is used by {@link AppContextHelper}.
 * </p>
 * <p>
 * All of those are package access only.
 * </p>
 * 
 */
final class AppContextHolder {
	/**
	 * The instance of this helper.
	 */
	static final AppContextHolder INSTANCE = new AppContextHolder();

	/**
	 * The application context.
	 */
	private ApplicationContext appContext;

	/**
	 * Constructs the {@link ApplicationContext} helper.
	 */
	private AppContextHolder() {
		super();
	}

	/**
	 * Get the application context.
	 * 
	 * @return the context
	 */
	ApplicationContext getAppContext() {
		// Returns null until setAppContext has been called; the field is neither volatile nor
		// synchronized.
		return appContext;
	}

	/**
	 * Set the application context.
	 * 
	 * @param appContext the context
	 */
	void setAppContext(final ApplicationContext appContext) {
		// A later call replaces the earlier context; passing null clears it.
		this.appContext = appContext;
	}
}
