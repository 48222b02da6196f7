/*
 * This phone's model name and the SSID of the Wi-Fi it is on.
 */
package com.cytavan.lksdlk.allin.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

public class DeviceInfoManager {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /** SSID without its quotes; "<unknown ssid>" when not on Wi-Fi or without location access. */
    public static String getWifiSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }
}
