/*
 * Queues a login-failed error message on the request and sends the user back to the login form
 * through the "sendLoginFormWithErrorMessage" forward.
 */
package com.gallatix.server.commons.struts12.actions;

import com.gallatix.server.commons.web.i18n.HtmlLabels;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

/**
 * Show the login page with an error message.
 */
public class LoginFailedAction extends DispatchAction {

    public ActionForward sendLoginFormWithErrorMessage(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        ActionMessages errors = new ActionMessages();
        // The key is the generic exception label, with the login-failed label passed as its single
        // replacement value.
        errors.add(Globals.ERROR_KEY, new ActionMessage(HtmlLabels.ERRORS_EXCEPTION, HtmlLabels.LOGIN_FAILED));
        // Stores the messages on the request so the login page can render them.
        saveErrors(request, errors);
        return mapping.findForward(ActionConstants.LOGINFORM_WITHERROR);
    }
}
