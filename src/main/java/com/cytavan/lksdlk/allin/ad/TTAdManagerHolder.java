/*
 * Plain stand-in for the ad SDK holder: no ad SDK is started. It keeps the personalised-recommendation
 * (notice) flag the settings tab toggles, stored in SharedPreferences; on until the user turns it off.
 */
package com.cytavan.lksdlk.allin.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.cytavan.lksdlk.allin.App;

public class TTAdManagerHolder {
    private static final String KEY_NOTICE = "notice";

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("tt_ad", Context.MODE_PRIVATE);
    }

    public static boolean getNoticeState() {
        return prefs().getBoolean(KEY_NOTICE, true);
    }

    public static void updateNotice(boolean open) {
        prefs().edit().putBoolean(KEY_NOTICE, open).apply();
    }
}
