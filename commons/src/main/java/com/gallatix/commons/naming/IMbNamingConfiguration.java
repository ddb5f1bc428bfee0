package com.gallatix.commons.naming;

/**
 * Management interface of {@link NamingConfiguration}.
 */
public interface IMbNamingConfiguration {

	/**
	 * @return the URL of the naming service
	 */
	String getProviderUrl();

	/**
	 * @return the JNDI initial context factory
	 */
	String getContextFactory();
}
