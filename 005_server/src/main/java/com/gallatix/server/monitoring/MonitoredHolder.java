/*
 * Carries a Monitored reference as a Streamable out or inout value; _type, _read and _write
 * delegate to MonitoredHelper, and _read replaces value with the reference read from the stream.
 */
package com.gallatix.server.monitoring;

public final class MonitoredHolder implements org.omg.CORBA.portable.Streamable
{
  public Monitored value = null;

  public MonitoredHolder ()
  {
  }

  public MonitoredHolder (Monitored initial)
  {
    value = initial;
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return MonitoredHelper.type ();
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = MonitoredHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    MonitoredHelper.write (o, value);
  }
}
