package com.gallatix.server.monitoring;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * Client stub for the remote Monitor object: each operation is marshalled into a request, sent
 * through the delegate set by MonitorHelper, and its reply read back.
 */
public class _MonitorStub extends ObjectImpl implements Monitor {
	/**
	 * Repository ids of the interface and its bases; Monitor has no IDL base.
	 */
	private static String[] __ids = { "IDL:monitoring/Monitor:1.0" };

	/**
	 * Registers a component with the Monitor, writing the corbaloc and then the lease as a long.
	 * 
	 * @param componentCorbaloc the corbaloc of the component
	 * @param leaseTime the lease in seconds
	 */
	public void componentStarts(String componentCorbaloc, int leaseTime) {
		InputStream in = null;
		try {
			// true asks for a reply, so the call blocks until the server answers.
			OutputStream out = _request("componentStarts", true);
			out.write_string(componentCorbaloc);
			// Argument order must match the server: the string first, then the lease as a 32-bit
			// IDL long.
			out.write_long(leaseTime);
			in = _invoke(out);
		} catch (ApplicationException ex) {
			// The operation raises no user exception, so any exception reply is a marshalling
			// error.
			in = ex.getInputStream();
			String id = ex.getId();
			throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			// The ORB asks for the request to be sent again, e.g. after a LOCATION_FORWARD.
			componentStarts(componentCorbaloc, leaseTime);
		} finally {
			_releaseReply(in);
		}
	}

	/**
	 * Refreshes the lease of a registered component.
	 * 
	 * @param componentCorbaloc the corbaloc of the component
	 */
	public void componentRefresh(String componentCorbaloc) {
		InputStream in = null;
		try {
			OutputStream out = _request("componentRefresh", true);
			out.write_string(componentCorbaloc);
			in = _invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			componentRefresh(componentCorbaloc);
		} finally {
			_releaseReply(in);
		}
	}

	/**
	 * Unregisters a component from the Monitor.
	 * 
	 * @param componentCorbaloc the corbaloc of the component
	 */
	public void componentStops(String componentCorbaloc) {
		InputStream in = null;
		try {
			OutputStream out = _request("componentStops", true);
			out.write_string(componentCorbaloc);
			in = _invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			componentStops(componentCorbaloc);
		} finally {
			_releaseReply(in);
		}
	}

	/**
	 * Lists the corbalocs the Monitor currently holds.
	 * 
	 * @return the monitored corbalocs
	 */
	public String[] listMonitoredComponents() {
		InputStream in = null;
		try {
			OutputStream out = _request("listMonitoredComponents", true);
			in = _invoke(out);
			// The result is read before the finally block releases the reply stream.
			return CorbalocsHelper.read(in);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			// The retried call's result is returned as this call's result.
			return listMonitoredComponents();
		} finally {
			_releaseReply(in);
		}
	}

	/**
	 * Returns a copy of the repository ids, so callers cannot change the shared array.
	 * 
	 * @return the repository ids
	 */
	@Override
	public String[] _ids() {
		return __ids.clone();
	}

	/**
	 * The delegate is transient in ObjectImpl, so a serialized stub travels as its stringified
	 * reference and is rebuilt through a temporary ORB.
	 */
	private void readObject(ObjectInputStream s) throws IOException {
		// writeUTF and readUTF limit the reference to 65535 bytes of modified UTF-8.
		String str = s.readUTF();
		String[] args = null;
		Properties props = null;
		// Null arguments and properties give an ORB with default settings.
		ORB orb = ORB.init(args, props);
		try {
			org.omg.CORBA.Object obj = orb.string_to_object(str);
			Delegate delegate = ((ObjectImpl) obj)._get_delegate();
			_set_delegate(delegate);
		} finally {
			// Destroyed even when the string cannot be turned into a reference.
			orb.destroy();
		}
	}

	/**
	 * Mirror of readObject: the reference is written as one UTF string, which readObject expects.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		String[] args = null;
		Properties props = null;
		ORB orb = ORB.init(args, props);
		try {
			String str = orb.object_to_string(this);
			s.writeUTF(str);
		} finally {
			orb.destroy();
		}
	}

}
