/*
 * Plain stand-in for the full-screen video ad loader: shows no ad.
 */
package com.cytavan.lksdlk.allin.ad;

import android.app.Activity;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public AdManager setActivity(Activity activity) {
        return this;
    }

    public void loadFullVideoAd(boolean show) {
    }
}
