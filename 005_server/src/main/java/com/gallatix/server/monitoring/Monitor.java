/*
 * Client-side CORBA reference type joining the Monitor operations to the CORBA object contract.
 */
package com.gallatix.server.monitoring;

import org.omg.CORBA.portable.IDLEntity;

public interface Monitor extends MonitorOperations, org.omg.CORBA.Object, IDLEntity {
}
