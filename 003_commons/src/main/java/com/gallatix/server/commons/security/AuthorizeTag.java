package com.gallatix.server.commons.security;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.lang.StringUtils;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Tag used in JSPs to display elements based on user role.
 */
public class AuthorizeTag implements Tag {
    private PageContext pageContext;
    private Set<String> access;
    private String var;
    private Tag parent;
    private String id;

    /*
     * setPageContext(PageContext) Called by the JSP page implementation object to provide this tag handler with the
     * PageContext that servlet container creates.
     */
    @Override
    public void setPageContext(final PageContext pc) {
        this.pageContext = pc;
    }

    /**
     * Called by the JSP page implementation object to inform the parent tag handler of this tag handler.
     * 
     * @param t the parent tag
     */
    @Override
    public void setParent(final Tag t) {
        this.parent = t;
    }

    /**
     * Called by the JSP page implementation object to retrieve the parent tag handler of this tag handler
     * 
     * @return the tag parent
     */
    @Override
    public Tag getParent() {
        return this.parent;
    }

    /*
     * doStartTag() Method called from tag handler to evaluate the body of the action: must be executed after
     * setPageContext() and setParent()
     */
    @Override
    public int doStartTag() throws JspException {
        // Without an authenticated user the body is skipped and var is left unset.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            return SKIP_BODY;
        }

        boolean authorized = containsRole(authentication);
        // When var is given, the result is also exposed as a page-scope Boolean so the page can
        // reuse it.
        if (var != null) {
            pageContext.setAttribute(var, authorized, PageContext.PAGE_SCOPE);
        }
        return authorized ? EVAL_BODY_INCLUDE : SKIP_BODY;
    }

    @Override
    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }

    @Override
    public void release() {
        parent = null;
        id = null;
    }

    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Comma-separated role list, trimmed; for example "ROLE_A, ROLE_B" gives {"ROLE_A", "ROLE_B"}.
     * StringUtils.split drops empty tokens, so "A,,B" gives {"A", "B"}.
     */
    public void setAccess(final String acs) {
        access = new HashSet<String>();
        String[] roles = StringUtils.split(acs, ',');
        for (String role: roles) {
            access.add(role.trim());
        }
    }

    public void setVar(String var) {
        this.var = var;
    }

    // ========================================================================================================
    // PRIVATE METHODS

    private boolean containsRole(Authentication authentication) {
        Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();
        for (GrantedAuthority granted: authorities) {
            if (access.contains(granted.getAuthority())) {
                return true;
            }
        }
        return false;
    }
}
