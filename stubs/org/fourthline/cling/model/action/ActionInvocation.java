/*
 * Stand-in for Cling's ActionInvocation (org.fourthline.cling UPnP stack): one UPnP action sent to a
 * device service.
 */
package org.fourthline.cling.model.action;

public class ActionInvocation<S> {
    private final S service;
    private final String actionName;

    public ActionInvocation(S service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public S getService() {
        return service;
    }

    public String getActionName() {
        return actionName;
    }
}
