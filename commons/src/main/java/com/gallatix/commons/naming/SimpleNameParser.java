/*
 * Turns a string into a JNDI CompoundName split on "/" and read left to right, so "a/b/c" has
 * three components that NamingHelper.bindAll walks.
 */
package com.gallatix.commons.naming;

import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Parses names whose components are separated by "/", such as "a/b/c".
 */
public class SimpleNameParser implements NameParser {

	/**
	 * Filled once by the static block below and only read afterwards, so every parse shares one
	 * syntax.
	 */
	private static final Properties SYNTAX = new Properties();

	static {
		SYNTAX.setProperty("jndi.syntax.direction", "left_to_right");
		SYNTAX.setProperty("jndi.syntax.separator", "/");
	}

	@Override
	public Name parse(final String name) throws NamingException {
		return new CompoundName(name, SYNTAX);
	}
}
