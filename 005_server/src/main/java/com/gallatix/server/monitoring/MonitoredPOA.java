/*
 * Server-side skeleton for Monitored. The ORB calls _invoke with an operation name, which a static
 * table maps to a branch. That branch calls the abstract operation and marshals its reply.
 * Subclasses supply monitoredComponents and ping.
 */
package com.gallatix.server.monitoring;

public abstract class MonitoredPOA extends org.omg.PortableServer.Servant
 implements com.gallatix.server.monitoring.MonitoredOperations, org.omg.CORBA.portable.InvokeHandler
{
  private static final java.util.HashMap<String, Integer> m_opsHash;
  static
  {
    m_opsHash = new java.util.HashMap<String, Integer>();
    m_opsHash.put ( "_get_monitoredComponents", new Integer(0));
    m_opsHash.put ( "ping", new Integer(1));
  }

  /**
   * Returned by _all_interfaces whatever POA and object id are passed.
   */
  private String[] ids = {"IDL:monitoring/Monitored:1.0"};
  public Monitored _this()
  {
    return MonitoredHelper.narrow(this._this_object());
  }

  public Monitored _this(org.omg.CORBA.ORB orb)
  {
    return MonitoredHelper.narrow(this._this_object(orb));
  }

  public org.omg.CORBA.portable.OutputStream _invoke(final String method,
                                final org.omg.CORBA.portable.InputStream input,
                                final org.omg.CORBA.portable.ResponseHandler handler)
    throws org.omg.CORBA.SystemException
  {
    org.omg.CORBA.portable.OutputStream out = null;
    // Only _get_monitoredComponents, the attribute getter, and ping are in the table; any other
    // name raises BAD_OPERATION here.
    Integer opsIndex = m_opsHash.get ( method );
    if ( null == opsIndex )
      throw new org.omg.CORBA.BAD_OPERATION(method + " not found");

    switch (opsIndex.intValue())
    {
      case 0: // Monitored/_get_monitoredComponents
      {
        out = handler.createReply();
        String[] _result = this.monitoredComponents();
        CorbalocsHelper.write (out, _result);
        break;
      }

      case 1: // Monitored/ping
      {
        try {
          // The normal reply is created first. If ping throws MonitoredException, an exception
          // reply replaces it and carries the exception's id and failedComponents.
          out = handler.createReply();
          this.ping();
        }

        catch (com.gallatix.server.monitoring.MonitoredException ex)
        {
          out = handler.createExceptionReply();
          MonitoredExceptionHelper.write ( out, ex);
        }
        break;
      }

// non recognized
      default:
      break;
    }

    return out;
  }

  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return ids;
  }
}
