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
        String domain = getDomain(domid);
        return domain == null ? null : domainBeans.get(domain);
    }

    /**
     * Finds the domain based on the index in the domains list
     * 
     * @param index the domain index
     * @return the domain name or null if there is no domains list or no domain at that index
     */
    public String getDomain(int index) {
        if (domains != null && index >= 0 && index < domains.size()) {
            return domains.get(index);
        }
        return null;
    }

    /**
     * Finds the mbean name based on the domain and mbean indexes
     * 
     * @param domid the domain index
     * @param mbid the mbean index
     * @return the mbean name or null if no bean is known at those indexes
     */
    public String getObjectName(int domid, int mbid) {
        if (domainBeans != null) {
            List<String> beans = getMbeansFor(domid);
            if (beans != null && mbid >= 0 && mbid < beans.size()) {
                return beans.get(mbid);
            }
        }
        return null;
    }
}
