/*
 * Every call goes straight to the wrapped context, so names, exceptions and environment are its
 * own; only the two lookup methods act otherwise.
 */
package com.gallatix.jndi.ecn;

import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * Stand-in for the root context of the ECN JNDI provider, which cannot be had: it wraps another
 * context (the COS Naming context {@code org.glassfish.jndi.cosnaming.CNCtx}) and forwards every
 * method to it, except that looking up the empty name returns this context itself, so that
 * {@code (ECNContext) new InitialContext(env).lookup("")} works.
 */
public class ECNContext implements Context {
    private final Context delegate;

    /**
     * @param delegate the context every method is forwarded to
     */
    public ECNContext(Context delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("A context to wrap is required");
        }
        this.delegate = delegate;
    }

    /**
     * @return the wrapped context
     */
    public Context getDelegate() {
        return delegate;
    }

    /**
     * Looks up a name in the wrapped context; the empty name gives this context.
     */
    @Override
    public Object lookup(Name name) throws NamingException {
        // An empty name gives this same wrapper, not the fresh context instance the javax.naming
        // Context contract asks for, and the wrapped context is never asked, so its own handling
        // of an empty name is bypassed; the String overload below does the same for "".
        return name.isEmpty() ? this : delegate.lookup(name);
    }

    /**
     * Looks up a name in the wrapped context; the empty name gives this context.
     */
    @Override
    public Object lookup(String name) throws NamingException {
        return name.isEmpty() ? this : delegate.lookup(name);
    }

    @Override
    public void bind(Name name, Object obj) throws NamingException {
        delegate.bind(name, obj);
    }

    @Override
    public void bind(String name, Object obj) throws NamingException {
        delegate.bind(name, obj);
    }

    @Override
    public void rebind(Name name, Object obj) throws NamingException {
        delegate.rebind(name, obj);
    }

    @Override
    public void rebind(String name, Object obj) throws NamingException {
        delegate.rebind(name, obj);
    }

    @Override
    public void unbind(Name name) throws NamingException {
        delegate.unbind(name);
    }

    @Override
    public void unbind(String name) throws NamingException {
        delegate.unbind(name);
    }

    @Override
    public void rename(Name oldName, Name newName) throws NamingException {
        delegate.rename(oldName, newName);
    }

    @Override
    public void rename(String oldName, String newName) throws NamingException {
        delegate.rename(oldName, newName);
    }

    @Override
    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
        return delegate.list(name);
    }

    @Override
    public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
        return delegate.list(name);
    }

    @Override
    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
        return delegate.listBindings(name);
    }

    @Override
    public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
        return delegate.listBindings(name);
    }

    @Override
    public void destroySubcontext(Name name) throws NamingException {
        delegate.destroySubcontext(name);
    }

    @Override
    public void destroySubcontext(String name) throws NamingException {
        delegate.destroySubcontext(name);
    }

    @Override
    public Context createSubcontext(Name name) throws NamingException {
        return delegate.createSubcontext(name);
    }

    @Override
    public Context createSubcontext(String name) throws NamingException {
        return delegate.createSubcontext(name);
    }

    @Override
    public Object lookupLink(Name name) throws NamingException {
        return delegate.lookupLink(name);
    }

    @Override
    public Object lookupLink(String name) throws NamingException {
        return delegate.lookupLink(name);
    }

    @Override
    public NameParser getNameParser(Name name) throws NamingException {
        return delegate.getNameParser(name);
    }

    @Override
    public NameParser getNameParser(String name) throws NamingException {
        return delegate.getNameParser(name);
    }

    @Override
    public Name composeName(Name name, Name prefix) throws NamingException {
        return delegate.composeName(name, prefix);
    }

    @Override
    public String composeName(String name, String prefix) throws NamingException {
        return delegate.composeName(name, prefix);
    }

    @Override
    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        return delegate.addToEnvironment(propName, propVal);
    }

    @Override
    public Object removeFromEnvironment(String propName) throws NamingException {
        return delegate.removeFromEnvironment(propName);
    }

    @Override
    public Hashtable<?, ?> getEnvironment() throws NamingException {
        return delegate.getEnvironment();
    }

    @Override
    public void close() throws NamingException {
        delegate.close();
    }

    @Override
    public String getNameInNamespace() throws NamingException {
        return delegate.getNameInNamespace();
    }
}
