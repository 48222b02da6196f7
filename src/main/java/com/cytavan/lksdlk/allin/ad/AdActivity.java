/*
 * Plain stand-in for the ad layer of a screen: shows no ad. A video ad counts as closed at once,
 * so adCloseCallBack runs; banner frames stay empty.
 */
package com.cytavan.lksdlk.allin.ad;

import android.widget.FrameLayout;

import com.cytavan.lksdlk.allin.base.BaseActivity;

public abstract class AdActivity extends BaseActivity {

    public void showVideoAd() {
        adCloseCallBack();
    }

    public void adCloseCallBack() {
    }

    public void showSecondPageAd_TwoBanner(FrameLayout bannerView, FrameLayout bannerView2) {
    }

    public void showSecondPage_OneBanner(FrameLayout bannerView) {
    }
}
