package com.gallatix.sas.sasPolicy;

import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

/**
 * Helper of the IDL struct sasPolicy::SASPolicyValues.
 */
public abstract class SASPolicyValuesHelper {

	/**
	 * Volatile, so the double-checked locking in type() publishes a fully built type code to every
	 * thread.
	 */
	private static volatile TypeCode typeCode;

	/**
	 * @return the type code of the struct
	 */
	public static TypeCode type() {
		if (typeCode == null) {
			synchronized (SASPolicyValuesHelper.class) {
				if (typeCode == null) {
					// The no-argument ORB.init() gives the singleton ORB, which is enough to build
					// type codes without starting a full ORB.
					ORB orb = ORB.init();
					// Member names and order must match the IDL struct and the order used by read
					// and write.
					typeCode = orb.create_struct_tc(id(), "SASPolicyValues", new StructMember[] {
							new StructMember("targetRequires", orb.get_primitive_tc(TCKind.tk_short), null),
							new StructMember("targetSupports", orb.get_primitive_tc(TCKind.tk_short), null),
							new StructMember("stateful", orb.get_primitive_tc(TCKind.tk_boolean), null) });
				}
			}
		}
		return typeCode;
	}

	/**
	 * @param any
	 *            the any to fill
	 * @param s
	 *            the struct
	 */
	public static void insert(final org.omg.CORBA.Any any, final SASPolicyValues s) {
		any.type(type());
		// The type is set before the value is written into the Any's stream.
		write(any.create_output_stream(), s);
	}

	/**
	 * @param any
	 *            the any holding the struct
	 * @return the struct
	 */
	public static SASPolicyValues extract(final org.omg.CORBA.Any any) {
		return read(any.create_input_stream());
	}

	/**
	 * @return the repository id of the struct
	 */
	public static String id() {
		return "IDL:com/gallatix/sas/sasPolicy/SASPolicyValues:1.0";
	}

	/**
	 * @param in
	 *            the stream
	 * @return the struct read
	 */
	public static SASPolicyValues read(final org.omg.CORBA.portable.InputStream in) {
		SASPolicyValues result = new SASPolicyValues();
		// The stream carries no field names, so this order must stay the same as in write;
		// otherwise every field after the change is misread.
		result.targetRequires = in.read_short();
		result.targetSupports = in.read_short();
		result.stateful = in.read_boolean();
		return result;
	}

	/**
	 * @param out
	 *            the stream
	 * @param s
	 *            the struct to write
	 */
	public static void write(final org.omg.CORBA.portable.OutputStream out, final SASPolicyValues s) {
		out.write_short(s.targetRequires);
		out.write_short(s.targetSupports);
		out.write_boolean(s.stateful);
	}
}
