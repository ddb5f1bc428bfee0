package com.gallatix.server.commons.struts12.actions;

import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.commons.uuid.UUIDGenerator;
import com.gallatix.server.commons.web.i18n.HtmlLabels;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ExceptionHandler;
import org.apache.struts.config.ExceptionConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deal with all the exceptions that could arise in the application layer and show a default 'uncontrolled error'
 * page.
 * 
 * This way no more stacks traces should be shown to the users via the web-browser.
 * 
 */
public class GlobalExceptionHandler extends ExceptionHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * Replaces any exception with a generic page, so details are logged and only a reference code
     * reaches the browser.
     */
    @Override
    public ActionForward execute(Exception ex, ExceptionConfig ae, ActionMapping mapping, ActionForm formInstance,
            HttpServletRequest request, HttpServletResponse response) throws ServletException {

        // The mapping that raised the exception must declare an "uncheckedError" forward.
        ActionForward forward = mapping.findForward(ActionConstants.UNCHECKED_ERROR);

        // A fresh UUID per failure ties the log entry to the reference shown to the user.
        String errorCode = UUIDGenerator.getInstance().createUUID();
        LOGGER.error("An uncontrolled error has occurred. Reference: " + errorCode, ex);
        // The translated message carries the reference as its single argument; ErrorAction reads
        // it back from this attribute.
        request.setAttribute(
                Globals.ERROR_KEY,
                I18nTextFactory.getTranslator("com.gallatix.server.Messages", request.getLocale()).translate(
                        HtmlLabels.ERRORS_EXCEPTION, new Object[] { errorCode }));
        // Kept on the request so the error page action can show the exception message.
        request.setAttribute(Globals.EXCEPTION_KEY, ex);

        return forward;
    }
}
