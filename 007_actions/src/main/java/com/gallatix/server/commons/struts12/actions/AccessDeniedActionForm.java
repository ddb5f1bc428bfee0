/*
 * Struts form bean carrying the user name and authority text to the access-denied page; both
 * fields start null and are plain get/set pairs.
 */
package com.gallatix.server.commons.struts12.actions;

import org.apache.struts.action.ActionForm;

/**
 * The content of the "403 Access Denied" page: the user's name and authorities.
 */
public class AccessDeniedActionForm extends ActionForm {
    private static final long serialVersionUID = 1L;

    private String userName;
    /**
     * Authorities held as one string, not a list.
     */
    private String permissions;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }
}
