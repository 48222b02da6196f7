package com.cytavan.lib.screening.listener;

import com.cytavan.lib.screening.bean.DeviceInfo;

import java.util.List;

/** Receives the renderers found by each search, on the main thread. */
public abstract class DLNARegistryListener {
    public abstract void onDeviceChanged(List<DeviceInfo> deviceInfoList);
}
