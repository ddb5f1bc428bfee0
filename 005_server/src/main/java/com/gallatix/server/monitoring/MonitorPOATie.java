/*
 * Tie servant that forwards each Monitor operation to a separate MonitorOperations delegate, so an
 * implementation does not have to extend MonitorPOA. An optional POA given at construction
 * replaces the inherited default POA.
 */
package com.gallatix.server.monitoring;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class MonitorPOATie extends MonitorPOA {
	/**
	 * Can be swapped through _delegate(MonitorOperations). Each forwarded call uses whichever
	 * delegate is set at that moment.
	 */
	private MonitorOperations _delegate;
	private POA _poa;

	public MonitorPOATie(MonitorOperations delegate) {
		_delegate = delegate;
	}

	public MonitorPOATie(MonitorOperations delegate, POA poa) {
		_delegate = delegate;
		_poa = poa;
	}

	public Monitor _this() {
		return MonitorHelper.narrow(_this_object());
	}

	public Monitor _this(ORB orb) {
		return MonitorHelper.narrow(_this_object(orb));
	}

	public MonitorOperations _delegate() {
		return _delegate;
	}

	public void _delegate(MonitorOperations delegate) {
		_delegate = delegate;
	}

	/**
	 * Uses the POA given to the constructor if there is one, and otherwise the Servant's default.
	 */
	public POA _default_POA() {
		if (_poa != null) {
			return _poa;
		} else {
			return super._default_POA();
		}
	}

	public void componentStops(String componentCorbaloc) {
		_delegate.componentStops(componentCorbaloc);
	}

	public void componentRefresh(String componentCorbaloc) {
		_delegate.componentRefresh(componentCorbaloc);
	}

	public void componentStarts(String componentCorbaloc, int leaseTime) {
		_delegate.componentStarts(componentCorbaloc, leaseTime);
	}

	public String[] listMonitoredComponents() {
		return _delegate.listMonitoredComponents();
	}

}
