package com.gallatix.commons.naming;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Naming helpers.
 */
public final class NamingHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(NamingHelper.class);

	private NamingHelper() {
	}

	/**
	 * Binds an object under a compound name such as "a/b/obj", creating the missing contexts; a
	 * name already bound is bound again to the object.
	 * 
	 * @param cosName
	 *            the name
	 * @param obj
	 *            the object
	 * @param root
	 *            the context the name starts from
	 * @throws NamingException
	 *             if a context cannot be created or the object cannot be bound
	 */
	public static void bindAll(final String cosName, final Object obj, final Context root) throws NamingException {
		// "a/b/obj" gives three components: contexts a and b, then the name obj. The name must
		// have at least one component.
		Name name = new SimpleNameParser().parse(cosName);
		Context ctx = root;
		// Every component but the last must be a context. A non-context already bound there fails
		// the cast with ClassCastException.
		for (int i = 0; i < name.size() - 1; i++) {
			String part = name.get(i);
			try {
				ctx = (Context) ctx.lookup(part);
			} catch (NameNotFoundException e) {
				LOGGER.info("Create context {}", part);
				ctx = ctx.createSubcontext(part);
			}
		}
		String last = name.get(name.size() - 1);
		try {
			// Bind is tried first and rebind only when the name is taken, so the log tells a
			// replaced binding from a new one.
			ctx.bind(last, obj);
		} catch (NameAlreadyBoundException e) {
			LOGGER.info("Rebind {}", cosName);
			ctx.rebind(last, obj);
		}
	}
}
