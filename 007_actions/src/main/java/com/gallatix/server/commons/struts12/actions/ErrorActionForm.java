package com.gallatix.server.commons.struts12.actions;

import org.apache.struts.action.ActionForm;

/**
 * The content of the error page: the error code, "N/A" when none is given, and the exception's
 * message.
 */
public class ErrorActionForm extends ActionForm {
    private static final long serialVersionUID = 1L;
    private static final String NO_CODE = "N/A";

    /**
     * The code starts at "N/A" and the setter maps null back to it, so getErrorCode never returns
     * null.
     */
    private String errorCode = NO_CODE;
    private String exception;

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * @param errorCode the error code; null keeps "N/A"
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode == null ? NO_CODE : errorCode;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        // For example, code 500 and message "boom" give "ErrorActionForm [errorCode=500,
        // exception=boom]".
        return "ErrorActionForm [errorCode=" + errorCode + ", exception=" + exception + "]";
    }
}
