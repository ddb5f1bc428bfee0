package com.gallatix.server.commons.spring.mvc;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MbsModel implements Serializable {
    private static final long serialVersionUID = 1263690386468442912L;
    /**
     * Both collections are kept by reference, not copied; the controller's index positions depend
     * on their order not changing.
     */
    private final List<String> domains;
    private final Map<String, List<String>> domainBeans;

    public MbsModel(List<String> domains, Map<String, List<String>> domainBeans) {
        this.domains = domains;
        this.domainBeans = domainBeans;
    }

    public List<String> getDomains() {
        return domains;
    }

    public Map<String, List<String>> getDomainBeans() {
        return domainBeans;
    }

    public List<String> getMbeansFor(int domid) {
        // Throws IndexOutOfBoundsException for an id outside the domain list, rather than
        // returning null.
        return domainBeans.get(domains.get(domid));
    }

    /**
     * Finds the domain based on the index in the domains list
     * 
     * @param index the domain index
     * @return the domain name or null if there is no domains list
     */
    public String getDomain(int index) {
        if (domains != null) {
            return domains.get(index);
        }
        return null;
    }

    /**
     * Finds the mbean name based on the domain and mbean indexes
     * 
     * @param domid the domain index
     * @param mbid the mbean index
     * @return the mbean name or null if no beans are known for the domain
     */
    public String getObjectName(int domid, int mbid) {
        if (domainBeans != null) {
            // Assumes domains is non-null whenever domainBeans is; the index must be within both
            // lists or an IndexOutOfBoundsException follows.
            List<String> beans = domainBeans.get(domains.get(domid));
            if (beans != null) {
                return beans.get(mbid);
            }
        }
        return null;
    }
}
