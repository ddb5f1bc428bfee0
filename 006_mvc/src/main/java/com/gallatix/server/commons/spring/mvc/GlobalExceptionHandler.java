package com.gallatix.server.commons.spring.mvc;

import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.commons.uuid.UUIDGenerator;
import com.gallatix.server.commons.i18n.ServerI18n;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.ModelAndView;

/**
 * Provides generic error messages for uncontrolled exceptions. The stack trace is logged at ERROR level together with
 * a reference code that is passed to the error view.
 */
@ControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    public static final String DEFAULT_ERROR_VIEW = "/error/error";

    @ExceptionHandler(Exception.class)
    public ModelAndView defaultErrorHandler(Locale locale, Exception ex) throws Exception {
        // If the exception is annotated with @ResponseStatus rethrow it as Spring is already handling them
        if (AnnotationUtils.findAnnotation(ex.getClass(), ResponseStatus.class) == null) {
            ModelAndView mav = new ModelAndView();

            // Create unique UUID so user can give it in case we have to check the logs
            String errorCode = UUIDGenerator.getInstance().createUUID();

            // The same reference goes into the log line and the translated message, so a user
            // quoting it lets the matching stack trace be found.
            LOGGER.error("An uncontrolled error has occurred. Reference: " + errorCode, ex);

            mav.addObject("exception", ex);
            mav.addObject("errorCode", I18nTextFactory.getTranslator("com.gallatix.server.Messages", locale)
                    .translate(ServerI18n.ERRORS_EXCEPTION, errorCode));
            mav.setViewName(DEFAULT_ERROR_VIEW);
            return mav;
        } else {
            // Rethrowing the same instance keeps the status and reason declared by its
            // @ResponseStatus annotation.
            throw ex;
        }
    }

}
