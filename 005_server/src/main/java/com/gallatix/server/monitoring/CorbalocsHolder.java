/*
 * Holds a Corbalocs string array for use as an out or inout CORBA parameter. Its type and its
 * marshalling are delegated to CorbalocsHelper.
 */
package com.gallatix.server.monitoring;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class CorbalocsHolder implements Streamable {
	/**
	 * Replaced in place by _read, and written as it is by _write.
	 */
	public String[] value;

	public CorbalocsHolder() {
	}

	public CorbalocsHolder(String[] initial) {
		value = initial;
	}

	public TypeCode _type() {
		return CorbalocsHelper.type();
	}

	public void _read(InputStream in) {
		value = CorbalocsHelper.read(in);
	}

	public void _write(OutputStream out) {
		CorbalocsHelper.write(out, value);
	}

}
