package com.cytavan.lib.screening.listener;

import org.fourthline.cling.model.action.ActionInvocation;

/** Answer to one player action, on the main thread: onSuccess then onReceived, or onFailure. */
public interface DLNAControlCallback {
    void onSuccess(ActionInvocation<?> invocation);

    void onReceived(ActionInvocation<?> invocation, Object... extra);

    void onFailure(ActionInvocation<?> invocation, int errorCode, String errorMsg);
}
