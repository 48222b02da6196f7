/*
 * Stand-in for Cling's ActionInvocation (org.fourthline.cling UPnP stack): one UPnP action sent to a
 * device service, with the values the device answered.
 */
package org.fourthline.cling.model.action;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionInvocation<S> {
    private final S service;
    private final String actionName;
    private final Map<String, String> output = new LinkedHashMap<>();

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

    public Map<String, String> getOutput() {
        return output;
    }
}
