/*
 * Client-side CORBA reference type joining the Monitored operations to the CORBA object contract.
 */
package com.gallatix.server.monitoring;

import org.omg.CORBA.portable.IDLEntity;

public interface Monitored extends MonitoredOperations, org.omg.CORBA.Object, IDLEntity {
}
