/*
 * Returns the first path segment of a corbaloc object id, e.g. "/svc/poa/obj" gives "svc".
 */
package com.gallatix.server.commons.domain;

import com.gallatix.commons.iiop.CorbalocURL;

public final class ServiceNameHelper {

    public static String getServiceName(CorbalocURL url) {
        int pos = url.getFullObjectId().substring(1).indexOf("/") + 1;
        return url.getFullObjectId().substring(1, pos);
    }

    private ServiceNameHelper() {
        // Don't allow this
    }
}
