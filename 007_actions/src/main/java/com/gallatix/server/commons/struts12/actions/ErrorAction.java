/*
 * Copies the error text and exception that GlobalExceptionHandler stored as request attributes
 * into the error page's form, logs the filled form, and forwards to "success".
 */
package com.gallatix.server.commons.struts12.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Add static content to the error page before rendering it.
 */
public class ErrorAction extends DispatchAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorAction.class);

    public ActionForward preparePage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        ActionForward forward = mapping.findForward(ActionConstants.SUCCESS_FORWARD);
        ErrorActionForm actionForm = (ErrorActionForm) form;
        try {
            // Takes the translated message with the reference UUID that GlobalExceptionHandler put
            // under ERROR_KEY.
            actionForm.setErrorCode((String) request.getAttribute(Globals.ERROR_KEY));
            Exception exception = (Exception) request.getAttribute(Globals.EXCEPTION_KEY);
            // If nothing was stored under EXCEPTION_KEY, this call throws, and the catch below
            // overwrites the error code set just above.
            actionForm.setException(exception.getMessage());
            LOGGER.info("{}", actionForm);
        } catch (Exception e) {
            // Any failure while copying, including an attribute of the wrong type, leaves the page
            // showing this internal-error text instead.
            actionForm.setErrorCode("Internal Error: " + e.getMessage());
        }

        return forward;
    }
}
