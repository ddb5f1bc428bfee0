/*
 * Wraps a MonitoredException as a Streamable so it can travel as an out or inout value; _type,
 * _read and _write delegate to MonitoredExceptionHelper, and _read replaces value.
 */
package com.gallatix.server.monitoring;

public final class MonitoredExceptionHolder implements org.omg.CORBA.portable.Streamable
{
  public MonitoredException value = null;

  public MonitoredExceptionHolder ()
  {
  }

  public MonitoredExceptionHolder (MonitoredException initial)
  {
    value = initial;
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return MonitoredExceptionHelper.type ();
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = MonitoredExceptionHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    MonitoredExceptionHelper.write (o, value);
  }
}
