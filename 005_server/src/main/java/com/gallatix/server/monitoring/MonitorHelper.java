/*
 * Converts between Monitor references and generic CORBA objects, Any values and streams. narrow
 * checks the type before wrapping a foreign reference in a _MonitorStub, while unchecked_narrow
 * wraps it without that check. type() caches the interface TypeCode.
 */
package com.gallatix.server.monitoring;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public abstract class MonitorHelper {
	private static volatile TypeCode _type;

	/**
	 * This is double-checked locking on the volatile field, so the TypeCode is created only once
	 * across threads.
	 */
	public static TypeCode type() {
		if (_type == null) {
			synchronized (MonitorHelper.class) {
				if (_type == null) {
					_type = ORB.init().create_interface_tc(id(), "Monitor");
				}
			}
		}

		return _type;
	}

	public static void insert(Any any, Monitor s) {
		any.insert_Object(s);
	}

	public static Monitor extract(Any any) {
		return narrow(any.extract_Object());
	}

	public static String id() {
		return "IDL:monitoring/Monitor:1.0";
	}

	/**
	 * Passing _MonitorStub lets the stream build a typed stub, and narrow then returns it by a
	 * plain cast.
	 */
	public static Monitor read(InputStream in) {
		return narrow(in.read_Object(_MonitorStub.class));
	}

	public static void write(OutputStream out, Monitor value) {
		out.write_Object(value);
	}

	/**
	 * A null reference gives null, and an object that is already a Monitor is cast directly. Any
	 * other object is asked through _is_a whether it supports the Monitor repository id, and then
	 * gets a new stub that shares its delegate. If it does not, BAD_PARAM is thrown.
	 */
	public static Monitor narrow(org.omg.CORBA.Object obj) {
		if (obj == null) {
			return null;
		} else if (obj instanceof Monitor) {
			return (Monitor) obj;
		} else {
			if (!obj._is_a(id())) {
				throw new BAD_PARAM("Narrow failed");
			}

			_MonitorStub stub = new _MonitorStub();
			stub._set_delegate(((ObjectImpl) obj)._get_delegate());
			return stub;
		}
	}

	/**
	 * This skips the _is_a check, so a wrong type shows up only when an operation is first
	 * invoked. The object must be an ObjectImpl for the cast to succeed.
	 */
	public static Monitor unchecked_narrow(org.omg.CORBA.Object obj) {
		if (obj == null) {
			return null;
		} else if (obj instanceof Monitor) {
			return (Monitor) obj;
		} else {
			_MonitorStub stub = new _MonitorStub();
			stub._set_delegate(((ObjectImpl) obj)._get_delegate());
			return stub;
		}
	}

}
