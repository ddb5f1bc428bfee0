/*
 * Serves Spring Security user details from a properties file. In it, each key is a user name and
 * each value is a comma-separated list: the password, then roles, optionally cut off by an
 * "enabled" or "disabled" token. afterPropertiesSet must run first: it fills the map and, when the
 * file can be located on disk, schedules this object on its own timer to reload whenever the
 * file's length or modification time changes. Lookups and reloads lock the same mutex, so a lookup
 * sees either the old or the new user set, never a half-filled one. destroy stops the timer.
 */
package com.gallatix.server.commons.security;

import com.gallatix.commons.Mutex;
import com.gallatix.commons.properties.PropertiesLoader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.SpringSecurityMessageSource;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * In-memory implementation of an UserDetailsService.
 * 
 */
public class FileUserDetailsService extends TimerTask implements UserDetailsService, InitializingBean, DisposableBean
{
    static final Logger LOGGER = LoggerFactory.getLogger(FileUserDetailsService.class);
    private static final int DEF_CHECK_DELAY = 30;
    private static final String DEF_USER_PROPS = "classpath:users.properties";
    /**
     * Keyed by user name; cleared and refilled on each successful reload.
     */
    private final Map<String, UserDetails> userDetails = new ConcurrentHashMap<>();
    private final Timer timer;
    private final MessageSourceAccessor messages = SpringSecurityMessageSource.getAccessor();
    private String propertiesFileName = DEF_USER_PROPS;
    private final Mutex mutex = new Mutex();
    private int checkDelay = DEF_CHECK_DELAY;
    /**
     * Length and modification time seen at the last load; run compares the file against them to
     * detect a change.
     */
    private long fileLen;
    private long fileTime;
    private File propsFile;

    /**
     * The constructor
     */
    public FileUserDetailsService()
    {
        // A daemon timer, so the watch thread does not keep the JVM alive.
        timer = new Timer(true);
    }

    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException
    {
        UserDetails result;
        synchronized (mutex)
        {
            if (!userDetails.containsKey(username))
            {
                LOGGER.warn("Could not find user details for {}", username);
                Object[] args = new Object[] { username };
                throw new UsernameNotFoundException(messages.getMessage("JdbcDaoImpl.notFound", args,
                        MessageFormat.format("User {0} not found", username)));
            }
            final UserDetails details = userDetails.get(username);
            // A new User is built from the stored one, so a change the caller makes to the
            // returned object, such as erasing its credentials, does not reach the map.
            result = new User(details.getUsername(), details.getPassword(), details.isEnabled(),
                    details.isAccountNonExpired(), details.isCredentialsNonExpired(), details.isAccountNonLocked(),
                    details.getAuthorities());
        }
        return result;
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        loadDetailsFromProps();
        if (propertiesFileName.startsWith("classpath:"))
        {
            final String fileName = propertiesFileName.substring("classpath:".length());
            // Looked up as PropertiesLoader does; a resource inside a jar is no file, and is not watched.
            URL url = Thread.currentThread().getContextClassLoader().getResource(fileName);
            // Only a resource resolved to a plain file URL can be watched; for anything else
            // propsFile stays null and no check is scheduled.
            propsFile = "file".equals(url.getProtocol()) ? Paths.get(url.toURI()).toFile() : null;
        }
        else
            propsFile = new File(propertiesFileName);
        if (propsFile != null)
        {
            fileLen = propsFile.length();
            fileTime = propsFile.lastModified();
            // Converts seconds to milliseconds. The cast comes first so large values do not
            // overflow int; for example, 30 gives 30000 ms for both the first delay and the
            // period.
            long delay = ((long) checkDelay) * 1000;
            timer.schedule(this, delay, delay);
        }
    }

    public String getPropertiesFileName()
    {
        return propertiesFileName;
    }

    public void setPropertiesFileName(String propertiesFileName)
    {
        this.propertiesFileName = propertiesFileName;
    }

    public int getCheckDelay()
    {
        return checkDelay;
    }

    public void setCheckDelay(int checkDelay)
    {
        this.checkDelay = checkDelay;
    }

    @Override
    public void destroy() throws Exception
    {
        timer.cancel();
    }

    @Override
    public void run()
    {
        // Runs on the timer thread every checkDelay seconds; either attribute differing counts as
        // a change.
        if (propsFile.length() != fileLen || propsFile.lastModified() != fileTime)
        {
            loadDetailsFromProps();
            fileLen = propsFile.length();
            fileTime = propsFile.lastModified();
        }
    }

    private void loadDetailsFromProps()
    {
        try
        {
            // The file is read before the map is touched, so an IOException leaves the previous
            // users in place.
            Properties props = PropertiesLoader.getInstance().load(propertiesFileName);
            synchronized (mutex)
            {
                userDetails.clear();
                for (Map.Entry<Object, Object> entry : props.entrySet())
                {
                    String user = (String) entry.getKey();
                    // Empty tokens are dropped, so a value such as "" or ",," yields no parts and
                    // the user is skipped. For example, "pw,ADMIN,USER,disabled" gives password
                    // "pw", roles ADMIN and USER, and a disabled account.
                    String[] parts = StringUtils.split((String) entry.getValue(), ',');
                    if (parts.length == 0)
                    {
                        LOGGER.warn("User {} has no password and is left out", user);
                        continue;
                    }
                    boolean enabled = true;
                    Set<GrantedAuthority> authorities = new HashSet<>();
                    // Role tokens end at the first "enabled" or "disabled", and anything after it
                    // is ignored. Without either token the account stays enabled.
                    if (parts.length > 1)
                        for (int i = 1; i < parts.length; i++)
                            if ("enabled".equals(parts[i]))
                                break;
                            else if ("disabled".equals(parts[i]))
                            {
                                enabled = false;
                                break;
                            }
                            else
                                authorities.add(new SimpleGrantedAuthority(parts[i]));
                    LOGGER.info("Add user {} with roles {}", user, authorities);
                    // Accounts loaded here are never marked expired, locked, or with expired
                    // credentials.
                    final UserDetails details = new User(user, parts[0], enabled, true, true, true, authorities);
                    userDetails.put(user, details);
                }
            }
        }
        catch (IOException ex)
        {
            LOGGER.warn("Failed to load users.properties", ex);
        }
    }
}
