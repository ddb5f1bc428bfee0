/*
 * Checks that AccessDeniedAction.preparePage fills its form from whatever authentication sits in
 * Spring Security's context and asks the mapping for the "success" forward. Each test gets a fresh
 * mock request, response and MockActionMapping; that mapping returns a forward whose path is the
 * requested name, so the path assertion shows which forward name the action looked up. The context
 * is cleared before and after every test because SecurityContextHolder keeps its state beyond a
 * single test. The logged-in case installs a token first, and the anonymous case leaves the
 * context empty.
 */
package com.gallatix.server.commons.struts12.actions;

import com.gallatix.server.commons.web.MockHttpServletRequest;
import com.gallatix.server.commons.web.MockHttpServletResponse;
import com.gallatix.server.commons.web.i18n.HtmlLabels;

import java.util.ArrayList;
import java.util.List;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Simple tests of {@link AccessDeniedAction}.
 */
public class ActionDeniedActionTest {

    private MockHttpServletRequest request;
    private MockHttpServletResponse response;
    private ActionMapping mapping;

    @Before
    public void before() throws Exception {
        // MUST clear the current context
        SecurityContextHolder.getContext().setAuthentication(null);

        this.request = new MockHttpServletRequest();
        this.response = new MockHttpServletResponse();
        this.mapping = new MockActionMapping();
    }

    @After
    public void after() throws Exception {
        // Clearing again stops the token set by the logged-in test from reaching later tests that
        // run on the same thread.
        SecurityContextHolder.getContext().setAuthentication(null);
    }

    @Test
    public void checkpreparePageLoggedIn() throws Exception {
        AccessDeniedActionForm form = new AccessDeniedActionForm();

        List<GrantedAuthority> authorities =
                new ArrayList<GrantedAuthority>();
        authorities.add(new SimpleGrantedAuthority("read"));
        authorities.add(new SimpleGrantedAuthority("write"));
        
        // The three-argument token constructor creates an already authenticated token, with
        // "testUser" as principal and an empty password.
        Authentication auth =
                new UsernamePasswordAuthenticationToken("testUser", "",
                        authorities);
        SecurityContextHolder.getContext().setAuthentication(auth);

        AccessDeniedAction action = new AccessDeniedAction();
        ActionForward forward =
                action.preparePage(mapping, form, request, response);

        Assert.assertNotNull(forward);
        Assert.assertEquals("success", forward.getPath());

        Assert.assertEquals("testUser", form.getUserName());
        // The expected text is the list's own toString, for example "[read, write]", so the action
        // must render the authorities in that same bracketed, comma-separated form.
        Assert.assertEquals(authorities.toString(), form.getPermissions());
    }

    @Test
    public void checkpreparePageNotLoggedIn() throws Exception {
        AccessDeniedActionForm form = new AccessDeniedActionForm();

        AccessDeniedAction action = new AccessDeniedAction();
        ActionForward forward =
                action.preparePage(mapping, form, request, response);

        Assert.assertNotNull(forward);
        Assert.assertEquals("success", forward.getPath());

        // With no authentication, the user name falls back to the UNKNOWN label and the
        // permissions to "[]", the text of an empty list.
        Assert.assertEquals(HtmlLabels.UNKNOWN, form.getUserName());
        Assert.assertEquals("[]", form.getPermissions());
    }
}
