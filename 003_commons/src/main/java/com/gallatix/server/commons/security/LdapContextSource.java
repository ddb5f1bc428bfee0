package com.gallatix.server.commons.security;

import com.gallatix.commons.passwd.PasswordEncryptor;

import java.security.GeneralSecurityException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;

/**
 * Wrapper for Spring LDAP DefaultSpringSecurityContextSource.
 * <p>This wrapper looks for an encrypted password first
 */
public class LdapContextSource extends DefaultSpringSecurityContextSource
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LdapContextSource.class);
    private final PasswordEncryptor cipher = new PasswordEncryptor();

    /**
     * @param providerUrl the LDAP provider URL
     */
    public LdapContextSource(String providerUrl)
    {
        super(providerUrl);
    }

    /**
     * @param urls the LDAP server URLs
     * @param baseDn the base DN
     */
    public LdapContextSource(List<String> urls, String baseDn)
    {
        super(urls, baseDn);
    }

    /**
     * Every configured password goes through PasswordEncryptor.decrypt first.
     */
    @Override
    public void setPassword(final String password)
    {
        String pwd = password;
        try
        {
            pwd = cipher.decrypt(password);
        }
        catch (GeneralSecurityException ex)
        {
            // On GeneralSecurityException, pwd still holds the value as given. That value is then
            // passed on unchanged, so the context source always receives a password.
            LOGGER.error("Failed to decrypt password, do not start plain text passwords with enc:", ex);
        }
        super.setPassword(pwd);
    }
}
