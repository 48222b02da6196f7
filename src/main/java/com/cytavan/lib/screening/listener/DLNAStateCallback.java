/*
 * DLNAManager.init reports onConnected through this interface on the main thread.
 */
package com.cytavan.lib.screening.listener;

public interface DLNAStateCallback {
    void onConnected();

    void onDisconnected();
}
