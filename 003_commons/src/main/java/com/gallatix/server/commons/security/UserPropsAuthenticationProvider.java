/*
 * Checks a user name and password against details from a UserDetailsService, following Spring's
 * AbstractUserDetailsAuthenticationProvider flow. retrieveUser loads the details, then
 * additionalAuthenticationChecks compares the presented password with the stored one after
 * PasswordEncryptor decrypts it. When no service has been set by the time doAfterPropertiesSet
 * runs, a FileUserDetailsService is created.
 */
package com.gallatix.server.commons.security;

import com.gallatix.commons.i18n.I18nText;
import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.commons.passwd.PasswordEncryptor;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;

public class UserPropsAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider
{
    private static final Logger LOGGER = LoggerFactory.getLogger(UserPropsAuthenticationProvider.class);
    /**
     * Message pattern whose {0} is filled with the decryption exception when translated for the
     * current locale.
     */
    private static final String INTERNAL_ERROR = I18nText.markKey("Unexpected internal error - {0}");
    private final PasswordEncryptor cipher = new PasswordEncryptor();
    private UserDetailsService userDetailsService;

    /**
     * Constructor
     *
     */
    public UserPropsAuthenticationProvider()
    {
        super();
        // report unknown users as such instead of as bad credentials
        hideUserNotFoundExceptions = false;
    }
    
    @Override
    protected void additionalAuthenticationChecks(UserDetails userDetails,
            UsernamePasswordAuthenticationToken authentication) throws AuthenticationException
    {
        LOGGER.info("Validate credentials for {}", userDetails.getUsername());
        // A null, empty or whitespace-only password fails here, before any stored password is
        // decrypted.
        if (StringUtils.isBlank((String) authentication.getCredentials()))
        {
            LOGGER.warn("Authentication failed: no credentials provided");
            throw new BadCredentialsException(messages.getMessage("AbstractLdapAuthenticationProvider.emptyPassword",
                    "Password is required"));
        }
        UserDetails user = userDetails;
        // Details without a password, such as ones whose credentials were erased, are looked up
        // again from the service to get the stored password.
        if (userDetails.getPassword() == null)
            user = userDetailsService.loadUserByUsername(authentication.getName());
        String passwd = null;
        try
        {
            passwd = cipher.decrypt(user.getPassword());
        }
        catch (GeneralSecurityException ex)
        {
            LOGGER.error("Unexpected error deciphering stored password", ex);
            // Falls back to the JVM default locale when none is bound to the current context.
            Locale locale = LocaleContextHolder.getLocale();
            if (locale == null)
                locale = Locale.getDefault();
            String msg = I18nTextFactory.getTranslator("com.gallatix.server.Messages", locale)
                    .translate(INTERNAL_ERROR, ex);
             // A decryption failure is reported as an internal error, not as bad credentials.
             throw new InternalAuthenticationServiceException(msg);
        }
        String presentedPassword = authentication.getCredentials().toString();
        // MessageDigest.isEqual compares the UTF-8 bytes without stopping at the first difference.
        // A null decrypted password is treated as a mismatch.
        if (passwd == null || !MessageDigest.isEqual(presentedPassword.getBytes(StandardCharsets.UTF_8),
                passwd.getBytes(StandardCharsets.UTF_8)))
        {
            throw new BadCredentialsException(messages.getMessage("AbstractUserDetailsAuthenticationProvider.badCredentials",
                    "Bad credentials"));
        }
    }

    @Override
    protected UserDetails retrieveUser(String username, UsernamePasswordAuthenticationToken authentication)
            throws AuthenticationException
    {
        // A UsernameNotFoundException from the service propagates to the base class unchanged.
        return userDetailsService.loadUserByUsername(username);
    }

    @Override
    protected void doAfterPropertiesSet() throws Exception
    {
        // Runs from the base class's afterPropertiesSet; a service set earlier through
        // setUserDetailsService is kept.
        if (userDetailsService == null)
            userDetailsService = new FileUserDetailsService();
     }

    public void setUserDetailsService(UserDetailsService userDetailsService)
    {
        this.userDetailsService = userDetailsService;
    }

    protected UserDetailsService getUserDetailsService()
    {
        return userDetailsService;
    }
}
