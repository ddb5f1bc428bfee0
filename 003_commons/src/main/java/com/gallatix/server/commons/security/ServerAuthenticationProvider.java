package com.gallatix.server.commons.security;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;

/**
 * An authentication provider that retrieve and validates the provided credentials through other providers (e.g., Ldap)
 * and re-map the user roles to the application roles defined in {@link AuthorizationMapper}
 */
public class ServerAuthenticationProvider implements AuthenticationProvider
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerAuthenticationProvider.class);
    private final AuthenticationProvider wrappedAuthenticationProvider;
    private final AuthorizationMapper authorizationMapper;
    /**
     * Consecutive failure count per user name. It is updated only inside the synchronized block in
     * authenticate.
     */
    private final Map<String, Long> failedAuthenticationAttempts = new ConcurrentHashMap<String, Long>();
    private List<String> requiredRoles;

    /**
     * Constructs a new <code>ServerAuthenticationProvider</code>
     * 
     * @param wrappedAuthenticationProvider The authentication provider to retrieve and validate credentials.
     */
    public ServerAuthenticationProvider(final AuthenticationProvider wrappedAuthenticationProvider)
    {
        // An empty required-role list lets every authenticated user through, because an empty
        // collection is always a sub-collection.
        this(new DefaultAuthorizationMapper(), wrappedAuthenticationProvider, new LinkedList<String>());
    }

    /**
     * Constructs a new <code>ServerAuthenticationProvider</code>
     * 
     * @param authorizationMapper the authorization mapper
     * @param wrappedAuthenticationProvider the proxy authentication provider
     */
    public ServerAuthenticationProvider(AuthorizationMapper authorizationMapper,
            final AuthenticationProvider wrappedAuthenticationProvider)
    {
        this(authorizationMapper, wrappedAuthenticationProvider, new LinkedList<String>());
    }

    /**
     * Constructs a new <code>ServerAuthenticationProvider</code>
     * 
     * @param authorizationMapper The authorization mapper
     * @param wrappedAuthenticationProvider The authentication provider to retrieve and validate credentials.
     * @param requiredRoles The list of minimum required roles for authentication
     */
    public ServerAuthenticationProvider(final AuthorizationMapper authorizationMapper,
            final AuthenticationProvider wrappedAuthenticationProvider, final List<String> requiredRoles)
    {
        super();
        this.wrappedAuthenticationProvider = wrappedAuthenticationProvider;
        this.authorizationMapper = authorizationMapper;
        this.requiredRoles = requiredRoles;
        LOGGER.info("Using {} for authentication.", wrappedAuthenticationProvider.getClass().getSimpleName());
    }

    /**
     * Sets the minimum required roles for authentication.
     *
     * @param requiredRoles The list of minimum required roles for authentication
     */
    public void setRequiredRoles(final List<String> requiredRoles)
    {
        this.requiredRoles = requiredRoles;
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.security.authentication.AuthenticationProvider#authenticate(org.springframework.security
     * .core.Authentication)
     */
    public Authentication authenticate(final Authentication authentication) throws AuthenticationException
    {
        // Stays null unless every step succeeds. The finally block uses that to classify the
        // attempt as a failure.
        Authentication auth = null;
        try
        {
            LOGGER.debug("Authenticate {}", authentication.getPrincipal());

            final Authentication wrappedAuth = wrappedAuthenticationProvider.authenticate(authentication);
            // An unauthenticated result leaves auth null. It is counted as a failure and null is
            // returned.
            if (wrappedAuth.isAuthenticated())
            {
                Collection<GrantedAuthority> mappedAuthorities =
                        authorizationMapper.map(wrappedAuth.getAuthorities(), wrappedAuth.getName());
                // Throws before auth is assigned, so a missing role also counts as a failed
                // attempt.
                verifyUserRequiredRole(wrappedAuth.getName(), mappedAuthorities);
                auth =
                        new UsernamePasswordAuthenticationToken(wrappedAuth.getPrincipal(),
                                wrappedAuth.getCredentials(), mappedAuthorities);
            }
        }
        finally
        {
            // Runs both when an exception propagates from the wrapped provider or role check and
            // when null is returned.
            if (auth == null || !auth.isAuthenticated())
            {
                final String user = authentication.getName();
                LOGGER.warn("Authenticate user failure: {}", user);
                // The lock makes read, increment and write one step. Concurrent failures for the
                // same user would otherwise lose counts.
                synchronized (failedAuthenticationAttempts)
                {
                    Long tries = failedAuthenticationAttempts.get(user);
                    if (tries == null)
                    {
                        tries = 1L;
                    }
                    else
                    {
                        tries++;
                        // The counter resets to 0 on the 10th failure and continues from 0, so the
                        // warning repeats at 10, 20, 30 consecutive failures. No account is
                        // locked.
                        if (tries == 10)
                        {
                            LOGGER.warn("User {} has 10 consecutive failed login attempts.", user);
                            tries = 0L;
                        }
                    }
                    failedAuthenticationAttempts.put(user, tries);
                }
            }
            else if (auth.isAuthenticated())
            {
                LOGGER.info("Authenticate user success: {} with {}", auth.getName(), auth.getAuthorities());
                // A success clears the count, so the next failure starts again at 1.
                failedAuthenticationAttempts.remove(auth.getName());
            }
        }
        return auth;
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.security.authentication.AuthenticationProvider#supports(java.lang.Class)
     */
    public boolean supports(final Class<?> authentication)
    {
        return wrappedAuthenticationProvider.supports(authentication);
    }

    /**
     * Verify that the user holds all the roles required by this provider.
     * <p>
     * If any required role is missing, an <code>AuthenticationException</code> is thrown
     * 
     * @param user the user that is being authenticated
     * @param mappedAuthorities the user roles granted by the proxy authentication provider
     * @throws AuthenticationException if the user is missing a required role
     */
    private void verifyUserRequiredRole(String user, final Collection<GrantedAuthority> mappedAuthorities)
            throws AuthenticationException
    {
        LOGGER.debug("Checking received permissions {} against required {}", mappedAuthorities, requiredRoles);
        Collection<String> roleNames = AuthorityUtils.authorityListToSet(mappedAuthorities);
        // Counts occurrences. roleNames is a set, so a role listed twice in requiredRoles is never
        // satisfied.
        if (!CollectionUtils.isSubCollection(requiredRoles, roleNames))
        {
            String msg = MessageFormat.format("User {0} is missing the required permissions {1}", user,
                    CollectionUtils.removeAll(requiredRoles, roleNames));
            // ProviderManager rethrows InternalAuthenticationServiceException at once instead of
            // trying further providers.
            throw new InternalAuthenticationServiceException(msg);
        }
    }
}
