/*
 * Server-side skeleton for Monitor. _invoke turns an operation name into an index through a static
 * table, reads that operation's arguments in IDL order and calls the subclass's MonitorOperations
 * method. It returns the reply stream, and only listMonitoredComponents writes a result into it.
 */
package com.gallatix.server.monitoring;

import java.util.HashMap;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class MonitorPOA extends Servant implements InvokeHandler, MonitorOperations {
	/**
	 * Filled once in the static block and only read afterwards, so all servants share it.
	 */
	private static final HashMap<String, Integer> m_opsHash = new HashMap<String, Integer>();
	private String[] ids = { "IDL:monitoring/Monitor:1.0" };
	static {
		m_opsHash.put("componentStops", 0);
		m_opsHash.put("componentRefresh", 1);
		m_opsHash.put("componentStarts", 2);
		m_opsHash.put("listMonitoredComponents", 3);
	}

	public Monitor _this() {
		return MonitorHelper.narrow(_this_object());
	}

	public Monitor _this(ORB orb) {
		return MonitorHelper.narrow(_this_object(orb));
	}

	public OutputStream _invoke(String method, InputStream input, ResponseHandler handler)
			throws SystemException {
		OutputStream out = null;
		Integer opsIndex = m_opsHash.get(method);
		String corbaloc;
		// A name missing from the table, for example a misspelt operation, raises BAD_OPERATION
		// and no reply is created.
		if (null == opsIndex) {
			throw new BAD_OPERATION(method + " not found");
		} else {
			switch (opsIndex.intValue()) {
			case 0:
				corbaloc = input.read_string();
				// All arguments are read from the input before the reply is created. The
				// operations without a result leave the reply empty.
				out = handler.createReply();
				componentStops(corbaloc);
				break;

				// componentRefresh
			case 1:
				corbaloc = input.read_string();
				out = handler.createReply();
				componentRefresh(corbaloc);
				break;

			case 2:
				corbaloc = input.read_string();
				// The string is read before the long, so the order must match how the caller
				// marshals componentStarts.
				int leaseTime = input.read_long();
				out = handler.createReply();
				componentStarts(corbaloc, leaseTime);
				break;

			case 3:
				out = handler.createReply();
				// Writes the result as a Corbalocs sequence; two corbalocs go out as the long 2
				// followed by the two strings.
				CorbalocsHelper.write(out, listMonitoredComponents());
				break;
			}
		}

		return out;
	}

	/**
	 * Returns the single Monitor repository id whatever POA or object id is given.
	 */
	public String[] _all_interfaces(POA poa, byte[] obj_id) {
		return ids;
	}

}
