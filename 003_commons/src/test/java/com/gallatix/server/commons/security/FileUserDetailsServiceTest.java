/*
 * Checks that FileUserDetailsService loads users from a properties file and reloads it when it
 * changes. Each test configures the service and then calls afterPropertiesSet before the first
 * lookup. The file can be the default classpath:users.properties, a plain path under target, or a
 * classpath resource seen only through the thread's context class loader. Changes are picked up
 * either after the check delay or by calling run directly.
 */
package com.gallatix.server.commons.security;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Locale;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class FileUserDetailsServiceTest {
	private FileUserDetailsService userDetails;
	/**
	 * Holds the JVM default locale from before the test, so that after() can put it back.
	 */
	private Locale locale;
	
	@Before
	public void before() throws Exception {
		locale = Locale.getDefault();
		userDetails = new FileUserDetailsService();
		// Sets English as the default locale for each test; after() restores the saved one, so the
		// change does not leak into other tests.
		Locale.setDefault(Locale.ENGLISH);
	}
	
	@After
	public void after() throws Exception {
		userDetails.destroy();
		Locale.setDefault(locale);
	}
	
	
	@Test
	public void checkInit() throws Exception {
		Assert.assertNotNull(userDetails);
		// The defaults are the classpath users.properties file and a check delay of 30.
		Assert.assertEquals("classpath:users.properties", userDetails.getPropertiesFileName());
		Assert.assertEquals(30, userDetails.getCheckDelay());
		
		userDetails.setCheckDelay(1);
		// A delay set before afterPropertiesSet is kept as given.
		userDetails.afterPropertiesSet();
		Assert.assertEquals(1, userDetails.getCheckDelay());
	}
	
	@Test
	public void checkLoadUser() throws Exception {
		userDetails.afterPropertiesSet();
		
		// "admin" is read from the default classpath file.
		UserDetails details = userDetails.loadUserByUsername("admin");
		Assert.assertEquals("admin", details.getUsername());
		Assert.assertEquals("admin", details.getPassword());
		
		Collection<? extends GrantedAuthority> roles = details.getAuthorities();
		Assert.assertFalse(roles.isEmpty());
		// Each entry has the form name=password,role,...; the two values after the password become
		// the two authorities.
		Assert.assertEquals(2, roles.size());
	}
	
	@Test
	public void checkLoadUserFail() throws Exception {
		userDetails.afterPropertiesSet();
		try {
			userDetails.loadUserByUsername("newuser");
			// Reached only if the unknown user was found.
			Assert.fail();
		} catch (UsernameNotFoundException e) {
			Assert.assertEquals("User newuser not found", e.getMessage());
		}
	}
	
	@Test
	public void checkLoadUserFailRecover() throws Exception {
		File f = new File("target/users.props");
		PrintWriter pw = new PrintWriter(new FileWriter(f));
		pw.println("admin=admin,gadmin,JmxAdmin");
		pw.println("monitor=monitor,guser,JmxMonitor");
		pw.close();
		
		// A plain path without the classpath: prefix is read from the file system.
		userDetails.setPropertiesFileName("target/users.props");
		// A check delay of 1, so the 1200 ms wait below is longer than it.
		userDetails.setCheckDelay(1);
		userDetails.afterPropertiesSet();
		
		try {
			userDetails.loadUserByUsername("newuser");
			Assert.fail();
		} catch (UsernameNotFoundException e) {
			Assert.assertEquals("User newuser not found", e.getMessage());
		}
		
		// Opened with append set to true, so the existing users stay and only newuser is added.
		pw = new PrintWriter(new FileWriter(f, true));
		pw.println("newuser=newuser,gadmin,JmxAdmin");
		pw.close();
		
		// Wait longer than the check delay so the changed file is reloaded
		Thread.sleep(1200);
		
		UserDetails details = userDetails.loadUserByUsername("newuser");
		Assert.assertEquals("newuser", details.getUsername());
		Assert.assertEquals("newuser", details.getPassword());
		
		Collection<? extends GrantedAuthority> roles = details.getAuthorities();
		Assert.assertFalse(roles.isEmpty());
		// For "newuser=newuser,gadmin,JmxAdmin" the password is newuser and the authorities are
		// gadmin and JmxAdmin, which makes two.
		Assert.assertEquals(2, roles.size());
	}
	
	@Test
	public void checkReloadSameSize() throws Exception {
		File f = new File("target/users2.props");
		// 19 bytes; the rewrite below has the same length, so only the content and the timestamp
		// differ.
		Files.write(f.toPath(), "admin=pw1,JmxAdmin\n".getBytes("UTF-8"));
		userDetails.setPropertiesFileName(f.getPath());
		userDetails.afterPropertiesSet();
		Assert.assertEquals("pw1", userDetails.loadUserByUsername("admin").getPassword());
		Files.write(f.toPath(), "admin=pw2,JmxAdmin\n".getBytes("UTF-8"));
		// Moves the modification time 2000 ms ahead, so the file counts as changed even if both
		// writes fall within the same timestamp step.
		f.setLastModified(f.lastModified() + 2000);
		// Calling run directly forces one check cycle instead of waiting for the delay.
		userDetails.run();
		Assert.assertEquals("pw2", userDetails.loadUserByUsername("admin").getPassword());
	}
	
	@Test
	public void checkLoadFromContextClassLoader() throws Exception {
		// as in a web application, the file is seen by the thread's class loader only
		File dir = new File("target/webapp");
		dir.mkdirs();
		Files.write(new File(dir, "webusers.properties").toPath(), "admin=admin,JmxAdmin\n".getBytes("UTF-8"));
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// The new loader sees target/webapp and delegates everything else to the previous loader.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, loader));
		try {
			// The classpath: prefix must be resolved through the thread's context class loader,
			// because only that loader can see webusers.properties.
			userDetails.setPropertiesFileName("classpath:webusers.properties");
			userDetails.afterPropertiesSet();
			Assert.assertEquals("admin", userDetails.loadUserByUsername("admin").getPassword());
		} finally {
			// Restored in finally, so a failed assertion does not leave other tests on this
			// loader.
			Thread.currentThread().setContextClassLoader(loader);
		}
	}
}
