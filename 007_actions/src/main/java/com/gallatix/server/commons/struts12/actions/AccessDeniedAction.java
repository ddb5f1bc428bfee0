/*
 * Fills the access-denied page's form with the current Spring Security user name and authorities,
 * then forwards to the mapping's "success" view; DispatchAction picks preparePage by the request
 * parameter the mapping names.
 */
package com.gallatix.server.commons.struts12.actions;

import com.gallatix.server.commons.web.i18n.HtmlLabels;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Add static content to the "403 Access Denied" page before rendering it.
 */
public class AccessDeniedAction extends DispatchAction {

    public ActionForward preparePage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        ActionForward forward = mapping.findForward(ActionConstants.SUCCESS_FORWARD);
        AccessDeniedActionForm actionForm = (AccessDeniedActionForm) form;
        // Reads the authentication bound to the current thread's security context, which is null
        // when no one has authenticated.
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth != null) {
            actionForm.setUserName(auth.getName());
            actionForm.setPermissions(auth.getAuthorities().toString());
        } else {
            actionForm.setUserName(HtmlLabels.UNKNOWN);
            // An empty bracketed list keeps the same shape as a real authorities string such as
            // "[ROLE_USER]", so the page shows both cases alike.
            actionForm.setPermissions("[]");
        }

        return forward;
    }
}
