package com.cytavan.lib.screening.listener;

import com.cytavan.lib.screening.bean.DeviceInfo;

public interface DLNADeviceConnectListener {
    /** errorCode is DLNAPlayer.CONNECT_SUCCESS (100000) when the device can play media. */
    void onConnect(DeviceInfo deviceInfo, int errorCode);

    void onDisconnect(DeviceInfo deviceInfo, int type, int errorCode);
}
