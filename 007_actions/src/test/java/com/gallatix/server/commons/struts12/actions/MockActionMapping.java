package com.gallatix.server.commons.struts12.actions;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Lets actions be tested without a Struts config: any forward name resolves.
 */
public class MockActionMapping extends ActionMapping {

    private static final long serialVersionUID = 1L;

    // Returns a forward whose path is the requested forward name.
    @Override
    public ActionForward findForward(String name) {
        // A new forward whose path is the name, so tests assert on forward names through getPath.
        return new ActionForward(name);
    }
}
