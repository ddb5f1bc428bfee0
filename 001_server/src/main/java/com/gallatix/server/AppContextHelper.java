package com.gallatix.server;

import org.springframework.context.ApplicationContext;

/**
 * {@link ApplicationContext} helper.
 * 
 */
public final class AppContextHelper {

	/**
	 * The instance of this helper.
	 */
	private static final AppContextHelper INSTANCE = new AppContextHelper();

	/**
	 * Get the instance of this helper.
	 * 
	 * @return the instance
	 */
	public static AppContextHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Constructs the {@link ApplicationContext} helper.
	 */
	private AppContextHelper() {
		super();
	}

	/**
	 * Get the application context.
	 * 
	 * @return the context
	 */
	public ApplicationContext getAppContext() {
		// The caller's context class loader is saved here so the finally block can put it back,
		// even when the read throws.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		// While the holder is touched, the system class loader is the context loader, so the
		// thread sees the same loader on every call no matter which module calls in.
		Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
		try {
			return AppContextHolder.INSTANCE.getAppContext();
		} finally {
			Thread.currentThread().setContextClassLoader(classLoader);
		}
	}

	/**
	 * Set the application context.
	 * 
	 * @param appContext the context
	 */
	public void setAppContext(final ApplicationContext appContext) {
		// As in getAppContext, the caller's loader is saved and restored in finally, and the
		// system loader is set around the write.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
		try {
			AppContextHolder.INSTANCE.setAppContext(appContext);
		} finally {
			Thread.currentThread().setContextClassLoader(classLoader);
		}
	}

}
