/*
 * Marshals the MonitoredException user exception as its repository id string followed by the
 * failedComponents string sequence, and reads them back in that same order. type() builds the
 * exception TypeCode once and caches it. insert and extract pass an Any through the same write and
 * read methods, so the three agree on the layout.
 */
package com.gallatix.server.monitoring;

abstract public class MonitoredExceptionHelper
{
  private static volatile org.omg.CORBA.TypeCode typeCode;

  public static org.omg.CORBA.TypeCode type ()
  {
    // Double-checked locking: the volatile field lets later callers skip the lock, and the second
    // null test stops two threads from both building the TypeCode.
    if (typeCode == null)
      {
        synchronized (MonitoredExceptionHelper.class)
          {
            if (typeCode == null)
              typeCode = org.omg.CORBA.ORB.init ().create_exception_tc (MonitoredExceptionHelper.id (), "MonitoredException",
                new org.omg.CORBA.StructMember[]
                {
                  new org.omg.CORBA.StructMember
                    (
                      "failedComponents",
                      org.omg.CORBA.ORB.init ().create_alias_tc (CorbalocsHelper.id (), "Corbalocs",
                        org.omg.CORBA.ORB.init ().create_sequence_tc (0, org.omg.CORBA.ORB.init ().create_string_tc (0))),
                        null)
                });
          }
      }
    return typeCode;
  }

  public static void insert (org.omg.CORBA.Any any, MonitoredException s)
  {
    any.type (type ());
    write (any.create_output_stream (), s);
  }

  public static MonitoredException extract (org.omg.CORBA.Any any)
  {
    org.omg.CORBA.portable.InputStream in = any.create_input_stream ();
    try
      {
        return read (in);
      }
    finally
      {
        try
          {
            in.close ();
          }
        catch (java.io.IOException e)
          {
            throw new RuntimeException ("Unexpected exception " + e.toString ());
          }
      }
  }

  public static String id ()
  {
    return "IDL:monitoring/MonitoredException:1.0";
  }

  public static MonitoredException read (org.omg.CORBA.portable.InputStream in)
  {
    String id = in.read_string ();
    // A stream whose leading id differs fails with MARSHAL before any sequence data is read.
    if (!id.equals (id ()))
      throw new org.omg.CORBA.MARSHAL ("wrong id: " + id);
    String[] failedComponents = CorbalocsHelper.read (in);
    return new MonitoredException (id, failedComponents);
  }

  public static void write (org.omg.CORBA.portable.OutputStream out, MonitoredException s)
  {
    out.write_string (MonitoredExceptionHelper.id ());
    CorbalocsHelper.write (out, s.failedComponents);
  }
}
