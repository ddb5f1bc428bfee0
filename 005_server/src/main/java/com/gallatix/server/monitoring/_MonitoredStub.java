package com.gallatix.server.monitoring;

/**
 * Client stub for the remote Monitored object: each operation is marshalled into a request, sent
 * through the delegate set by MonitoredHelper, and its reply read back.
 */
public class _MonitoredStub extends org.omg.CORBA.portable.ObjectImpl implements com.gallatix.server.monitoring.Monitored
{

  /**
   * Reads the monitoredComponents attribute, sent as the _get_monitoredComponents operation.
   *
   * @return the corbalocs of the monitored components
   */
  public String[] monitoredComponents ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // This operation name is what the server sees, e.g. in the NO_PERMISSION message for this
      // attribute.
      org.omg.CORBA.portable.OutputStream $out = _request ("_get_monitoredComponents", true);
      $in = _invoke ($out);
      // Read before the finally block releases the reply stream.
      return com.gallatix.server.monitoring.CorbalocsHelper.read ($in);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // An attribute read raises no user exception, so any exception reply is a marshalling
      // error.
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return monitoredComponents ();
    } finally {
      _releaseReply ($in);
    }
  }

  /**
   * Asks the server whether all its monitored components are still alive.
   *
   * @throws MonitoredException listing the components found destroyed
   */
  public void ping () throws com.gallatix.server.monitoring.MonitoredException
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ping", true);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // Kept so the finally block releases the exception reply too.
      $in = $ex.getInputStream ();
      // Only this exact repository id becomes a MonitoredException; any other id is a MARSHAL.
      String _id = $ex.getId ();
      // The Helper reads the id again from the stream before the failed components.
      if (_id.equals ("IDL:monitoring/MonitoredException:1.0"))
        throw com.gallatix.server.monitoring.MonitoredExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // A retry is a new call with its own reply; here $in is still null.
      ping ();
    } finally {
      _releaseReply ($in);
    }
  }

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:monitoring/Monitored:1.0"};

  /**
   * Returns a copy of the repository ids, so callers cannot change the shared array.
   *
   * @return the repository ids
   */
  public String[] _ids ()
  {
    return __ids.clone ();
  }

  private void readObject (java.io.ObjectInputStream s) throws java.io.IOException
  {
    // The delegate is transient in ObjectImpl, so the reference travels as its IOR string.
    String str = s.readUTF ();
    String[] args = null;
    java.util.Properties props = null;
    // A temporary ORB with default settings, used only to turn the string into a reference.
    org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init (args, props);
    try {
      org.omg.CORBA.Object obj = orb.string_to_object (str);
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate ();
      _set_delegate (delegate);
    } finally {
      // Destroyed even when the string cannot be turned into a reference.
      orb.destroy ();
    }
  }

  /**
   * Mirror of readObject: the IOR string must stay within the 65535-byte writeUTF limit.
   */
  private void writeObject (java.io.ObjectOutputStream s) throws java.io.IOException
  {
    String[] args = null;
    java.util.Properties props = null;
    org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init (args, props);
    try {
      String str = orb.object_to_string (this);
      s.writeUTF (str);
    } finally {
      orb.destroy ();
    }
  }
} // class _MonitoredStub
