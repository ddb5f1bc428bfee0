/*
 * Passes each lifecycle event on to a list of child listeners in list order, so several beans can
 * share one lifecycle hook.
 */
package com.gallatix.server.commons.spring;

import java.util.LinkedList;
import java.util.List;

public class DefaultApplicationLifecycleBean implements ApplicationLifecyleBean {

    List<ApplicationLifecyleBean> children;

    public DefaultApplicationLifecycleBean() {
        children = new LinkedList<ApplicationLifecyleBean>();
    }

    public void setChildren(List<ApplicationLifecyleBean> children) {
        // Copies the list, so later changes to the caller's list do not reach the children. It
        // also replaces any child added earlier, and a null list throws NullPointerException.
        this.children = new LinkedList<ApplicationLifecyleBean>(children);
    }

    public void addChild(ApplicationLifecyleBean child) {
        this.children.add(child);
    }

    @Override
    public void contextReady() {
        // An exception from one child ends the loop, so the children after it are not notified.
        for (ApplicationLifecyleBean child : children) {
            child.contextReady();
        }

    }

    @Override
    public void contextClosing() {
        for (ApplicationLifecyleBean child : children) {
            child.contextClosing();
        }

    }

    @Override
    public void contextShutdown() {
        for (ApplicationLifecyleBean child : children) {
            child.contextShutdown();
        }

    }

}
