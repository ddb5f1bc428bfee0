/*
 * Calls sendLoginFormWithErrorMessage with a null form and checks two results. The forward must be
 * named after the method itself, and the request must hold an ActionMessages under
 * Globals.ERROR_KEY whose first message uses the ERRORS_EXCEPTION key with a fixed login-failure
 * text as its first argument.
 */
package com.gallatix.server.commons.struts12.actions;

import com.gallatix.server.commons.web.MockHttpServletRequest;
import com.gallatix.server.commons.web.MockHttpServletResponse;
import com.gallatix.server.commons.web.i18n.HtmlLabels;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.junit.Assert;
import org.junit.Test;

/**
 * Simple test of the {@link LoginFailedAction} forward and error message.
 */
public class LoginFailedActionTest {

    @Test
    public void checkSendLogin() throws Exception {
        ActionMapping mapping = new MockActionMapping();
        HttpServletRequest request = new MockHttpServletRequest();
        HttpServletResponse response = new MockHttpServletResponse();

        LoginFailedAction action = new LoginFailedAction();
        ActionForward forward =
                action.sendLoginFormWithErrorMessage(mapping, null, request,
                        response);
        Assert.assertNotNull(forward);
        Assert.assertEquals("sendLoginFormWithErrorMessage", forward.getPath());

        ActionMessages messages =
                (ActionMessages) request
                        .getAttribute(Globals.ERROR_KEY);
        // get() iterates over all messages and next() takes the first one; a missing attribute or
        // an empty collection makes the test fail with an exception rather than an assertion.
        ActionMessage msg = (ActionMessage) messages.get().next();
        // getValues()[0] is the first replacement argument passed to the message key, not the
        // resolved message text.
        Assert.assertEquals("Error - Login failed.", msg.getValues()[0]);
        Assert.assertEquals(HtmlLabels.ERRORS_EXCEPTION, msg.getKey());
    }
}
