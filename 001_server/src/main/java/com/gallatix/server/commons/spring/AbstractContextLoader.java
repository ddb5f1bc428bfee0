/*
 * Gives subclasses one shared way to reach the application context held by the AppContextHelper
 * singleton.
 */
package com.gallatix.server.commons.spring;

import com.gallatix.server.AppContextHelper;

import org.springframework.context.ApplicationContext;

public abstract class AbstractContextLoader {

    protected ApplicationContext getContext() {
        return AppContextHelper.getInstance().getAppContext();
    }

}
