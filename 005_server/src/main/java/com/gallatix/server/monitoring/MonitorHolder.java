/*
 * Holds a Monitor reference for use as an out or inout CORBA parameter. It delegates its type and
 * its marshalling to MonitorHelper.
 */
package com.gallatix.server.monitoring;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class MonitorHolder implements Streamable {
	/**
	 * Replaced in place by _read, and written as it is by _write.
	 */
	public Monitor value;

	public MonitorHolder() {
	}

	public MonitorHolder(Monitor initial) {
		value = initial;
	}

	public TypeCode _type() {
		return MonitorHelper.type();
	}

	public void _read(InputStream in) {
		value = MonitorHelper.read(in);
	}

	public void _write(OutputStream out) {
		MonitorHelper.write(out, value);
	}

}
