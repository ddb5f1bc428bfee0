/*
 * Moves Monitored object references into and out of Anys and CDR streams, and narrows generic
 * CORBA references to Monitored. read asks the stream for a reference built as a _MonitoredStub
 * and then narrows it. narrow returns an existing Monitored unchanged; otherwise it reuses the
 * reference's delegate in a new stub, so both objects share one connection state.
 */
package com.gallatix.server.monitoring;

abstract public class MonitoredHelper
{
  private static volatile org.omg.CORBA.TypeCode typeCode;

  public static org.omg.CORBA.TypeCode type ()
  {
    if (typeCode == null)
      {
        synchronized (MonitoredHelper.class)
          {
            if (typeCode == null)
              typeCode = org.omg.CORBA.ORB.init ().create_interface_tc ("IDL:monitoring/Monitored:1.0", "Monitored");
          }
      }
    return typeCode;
  }

  public static void insert (org.omg.CORBA.Any any, Monitored s)
  {
    any.insert_Object (s);
  }

  public static Monitored extract (org.omg.CORBA.Any any)
  {
    return narrow (any.extract_Object ());
  }

  public static String id ()
  {
    return "IDL:monitoring/Monitored:1.0";
  }

  public static Monitored read (org.omg.CORBA.portable.InputStream in)
  {
    return narrow (in.read_Object (_MonitoredStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream out, Monitored s)
  {
    out.write_Object (s);
  }

  public static Monitored narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof Monitored)
      return (Monitored)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ("Narrow failed");
    else
      {
        _MonitoredStub stub = new _MonitoredStub ();
        stub._set_delegate (((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ());
        return stub;
      }
  }

  /**
   * Same as narrow, but with no _is_a check, so no type test is made before the stub is built.
   */
  public static Monitored unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof Monitored)
      return (Monitored)obj;
    else
      {
        _MonitoredStub stub = new _MonitoredStub ();
        stub._set_delegate (((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ());
        return stub;
      }
  }
}
