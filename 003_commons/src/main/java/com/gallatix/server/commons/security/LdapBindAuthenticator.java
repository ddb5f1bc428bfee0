package com.gallatix.server.commons.security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.core.support.BaseLdapPathContextSource;
import org.springframework.security.ldap.authentication.BindAuthenticator;

/**
 * Bind authenticator that reports each failed bind at warn level.
 */
public class LdapBindAuthenticator extends BindAuthenticator
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LdapBindAuthenticator.class);

    public LdapBindAuthenticator(BaseLdapPathContextSource contextSource)
    {
        super(contextSource);
    }

    /**
     * Called to log a failed attempt to bind with the given DN and username.
     * 
     * @param userDn the DN used in the unsuccessful bind
     * @param username the username used to search for the DN
     * @param cause the exception bind failed with
     */
    @Override
    protected void handleBindException(String userDn, String username, Throwable cause)
    {
        // Three placeholders consume all three arguments, so SLF4J prints cause via toString, not
        // as a stack trace. The username comes before the DN.
        LOGGER.warn("Failed to bind {} as {} : {}", username, userDn, cause);
    }
}
