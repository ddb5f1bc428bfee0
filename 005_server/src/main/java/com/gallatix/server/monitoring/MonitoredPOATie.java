/*
 * Servant that forwards each Monitored operation to a separate MonitoredOperations object, so an
 * implementation need not extend MonitoredPOA. The delegate can be swapped after construction, and
 * a POA passed to the constructor overrides the default POA.
 */
package com.gallatix.server.monitoring;

public class MonitoredPOATie extends MonitoredPOA
{

  private MonitoredOperations _delegate;

  private org.omg.PortableServer.POA _poa;
  public MonitoredPOATie(MonitoredOperations delegate)
  {
    this._delegate = delegate;
  }
  public MonitoredPOATie(MonitoredOperations delegate, org.omg.PortableServer.POA poa)
  {
    this._delegate = delegate;
    this._poa = poa;
  }
  public Monitored _this()
  {
    return MonitoredHelper.narrow(this._this_object());
  }
  public Monitored _this(org.omg.CORBA.ORB orb)
  {
    return MonitoredHelper.narrow(this._this_object(orb));
  }
  public MonitoredOperations _delegate()
  {
    return this._delegate;
  }
  public void _delegate(MonitoredOperations delegate)
  {
    this._delegate = delegate;
  }
  public org.omg.PortableServer.POA _default_POA()
  {
    // Falls back to the Servant default when no POA was supplied, as with the one-argument
    // constructor.
    if (_poa != null)
    {
      return _poa;
    }
    else
    {
      return super._default_POA();
    }
  }

  public String[] monitoredComponents()
  {
    return _delegate.monitoredComponents();
  } // monitoredComponents

  public void ping()
    throws com.gallatix.server.monitoring.MonitoredException
  {
    _delegate.ping();
  } // ping

} // class MonitoredPOATie
