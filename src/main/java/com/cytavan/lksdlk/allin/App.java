/*
 * Application: keeps itself as the static context, the app's media folders under the external
 * files dir (the internal files dir when none), and the DLNA device last connected.
 */
package com.cytavan.lksdlk.allin;

import android.app.Application;

import com.cytavan.lib.screening.bean.DeviceInfo;

import java.io.File;

public class App extends Application {
    private static App instance;
    private DeviceInfo deviceInfo;

    public static App getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        for (String dir : new String[]{getVideoPath(), getAudioPath(), getImgPath(), getCacheTempPath()}) {
            new File(dir).mkdirs();
        }
    }

    private String getRootPath() {
        File dir = getExternalFilesDir(null);
        return (dir != null ? dir : getFilesDir()).getAbsolutePath();
    }

    public String getVideoPath() {
        return getRootPath() + "/video";
    }

    public String getAudioPath() {
        return getRootPath() + "/audio";
    }

    public String getImgPath() {
        return getRootPath() + "/img";
    }

    public String getCacheTempPath() {
        return getRootPath() + "/temp/";
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
