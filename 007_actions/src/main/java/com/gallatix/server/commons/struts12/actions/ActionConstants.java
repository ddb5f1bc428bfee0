/*
 * Names shared by the actions and the exception handler: forward names looked up with findForward,
 * one of which also matches LoginFailedAction's method name.
 */
package com.gallatix.server.commons.struts12.actions;

/**
 * Common constants used in the Struts 1.2 actions
 */
public final class ActionConstants {
    public static final String ERROR_FORWARD = "error";
    public static final String SUCCESS_FORWARD = "success";
    public static final String UNCHECKED_ERROR = "uncheckedError";
    public static final String LOGINFORM_WITHERROR = "sendLoginFormWithErrorMessage";

}
