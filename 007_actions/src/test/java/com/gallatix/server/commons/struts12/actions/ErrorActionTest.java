/*
 * Checks that ErrorAction.preparePage copies the exception and error key, which Struts keeps as
 * request attributes, into ErrorActionForm and asks for the "success" forward. The two tests
 * differ only in whether Globals.ERROR_KEY is set, which covers both the default and the supplied
 * error code.
 */
package com.gallatix.server.commons.struts12.actions;

import com.gallatix.server.commons.web.MockHttpServletRequest;
import com.gallatix.server.commons.web.MockHttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Simple test case for the ErrorAction
 */
public class ErrorActionTest {

    private MockHttpServletRequest request;
    private MockHttpServletResponse response;
    private ActionMapping mapping;

    @Before
    public void before() throws Exception {
        this.request = new MockHttpServletRequest();
        this.response = new MockHttpServletResponse();
        this.mapping = new MockActionMapping();
    }

    @Test
    public void checkPreparePageNoErrorCode() throws Exception {
        ErrorActionForm form = new ErrorActionForm();

        // The exception goes under Globals.EXCEPTION_KEY, and the form is expected to hold only
        // its message, "Test exception", not the exception object.
        request.setAttribute(Globals.EXCEPTION_KEY, new Exception("Test exception"));
        
        ErrorAction action = new ErrorAction();
        ActionForward forward =
                action.preparePage(mapping, form, request, response);

        Assert.assertNotNull(forward);
        Assert.assertEquals("success", forward.getPath());
        
        // No ERROR_KEY attribute was set, so the error code defaults to the literal "N/A".
        Assert.assertEquals("N/A", form.getErrorCode());
        Assert.assertEquals("Test exception", form.getException());        
    }

    @Test
    public void checkPreparePageWithCode() throws Exception {
        ErrorActionForm form = new ErrorActionForm();

        request.setAttribute(Globals.EXCEPTION_KEY, new Exception("Test exception"));
        // A plain string under ERROR_KEY is expected to come back unchanged as the form's error
        // code.
        request.setAttribute(Globals.ERROR_KEY, "Error Key");
        
        ErrorAction action = new ErrorAction();
        ActionForward forward =
                action.preparePage(mapping, form, request, response);

        Assert.assertNotNull(forward);
        Assert.assertEquals("success", forward.getPath());
        
        Assert.assertEquals("Error Key", form.getErrorCode());
        Assert.assertEquals("Test exception", form.getException());        
    }
}
