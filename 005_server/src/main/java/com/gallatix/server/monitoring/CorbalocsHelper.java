/*
 * Marshals the Corbalocs IDL type, a sequence of strings, to and from CORBA streams and Any
 * values. write sends the element count as a long followed by each string, and read consumes them
 * in the same order. insert and extract wrap this stream encoding in an Any tagged with the
 * TypeCode that type() builds once and caches.
 */
package com.gallatix.server.monitoring;

import java.io.IOException;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class CorbalocsHelper {
	private static volatile TypeCode _type;

	public static void insert(Any any, String[] s) {
		any.type(type());
		write(any.create_output_stream(), s);
	}

	public static String[] extract(Any any) {
		// An Any whose type kind is tk_null holds no value, so extraction is refused instead of
		// reading an empty stream.
		if (any.type().kind() == TCKind.tk_null) {
			throw new BAD_OPERATION("Can't extract from Any with null type.");
		} else {
			return read(any.create_input_stream());
		}
	}

	public static TypeCode type() {
		// This is double-checked locking: the volatile field makes the TypeCode built inside the
		// lock visible to other threads. A bound of 0 on the sequence and string TypeCodes means
		// both are unbounded.
		if (_type == null) {
			synchronized (CorbalocsHelper.class) {
				if (_type == null) {
					_type = ORB.init().create_alias_tc(id(), "Corbalocs",
							ORB.init().create_sequence_tc(0, ORB.init().create_string_tc(0)));
				}
			}
		}

		return _type;
	}

	public static String id() {
		return "IDL:monitoring/Corbalocs:1.0";
	}

	public static String[] read(InputStream in) {
		int length = in.read_long();
		try {
			int available = in.available();
			// The declared length is checked against the bytes left only when the stream reports a
			// positive count. For example, a length of 1000 with 12 bytes available raises
			// MARSHAL. If available() fails, the check is skipped and reading goes on.
			if (available > 0 && length > available) {
				throw new MARSHAL("Sequence length too large. Only " + available
						+ " available and trying to assign " + length);
			}
		} catch (IOException e) {
			// do nothing
		}
		String[] result = new String[length];
		for (int i = 0; i < result.length; i++) {
			result[i] = in.read_string();
		}
		return result;
	}

	public static void write(OutputStream out, String[] value) {
		out.write_long(value.length);
		for (int i = 0; i < value.length; i++) {
			out.write_string(value[i]);
		}
	}

}
