/*
 * Drives GlobalExceptionHandler.execute directly with a default ExceptionConfig and a null form.
 * It checks that the handler asks for the "uncheckedError" forward and leaves, under ERROR_KEY and
 * EXCEPTION_KEY, the two request attributes that ErrorAction reads to build its page.
 */
package com.gallatix.server.commons.struts12.actions;

import com.gallatix.server.commons.web.MockHttpServletRequest;
import com.gallatix.server.commons.web.MockHttpServletResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.ExceptionConfig;
import org.junit.Assert;
import org.junit.Test;

/**
 * Simple sanity test of the {@link GlobalExceptionHandler}.
 */
public class GlobalExceptionHandlerTest {

    @Test
    public void checkExecute() throws Exception {

        ActionMapping mapping = new MockActionMapping();
        HttpServletRequest request = new MockHttpServletRequest();
        HttpServletResponse response = new MockHttpServletResponse();

        GlobalExceptionHandler handler = new GlobalExceptionHandler();
        Exception ex = new Exception("Test message");
        ActionForward forward =
                handler.execute(ex, new ExceptionConfig(), mapping, null,
                        request, response);

        Assert.assertNotNull(forward);
        Assert.assertEquals("uncheckedError", forward.getPath());

        
        String errorKey = (String) request.getAttribute(Globals.ERROR_KEY);
        // Only the "Error reference:" prefix is asserted, so this test does not fix the text that
        // follows it.
        Assert.assertTrue(errorKey.startsWith("Error reference:"));

        // Exception does not override equals, so this passes only if the very same exception
        // object is stored.
        Assert.assertEquals(ex, request.getAttribute(Globals.EXCEPTION_KEY));
    }

}
