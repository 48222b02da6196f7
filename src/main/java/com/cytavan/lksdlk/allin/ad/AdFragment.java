/*
 * Plain stand-in for the ad layer of a page: shows no ad. A video ad counts as closed at once, so
 * fragmentAdClose runs; feed frames stay empty.
 */
package com.cytavan.lksdlk.allin.ad;

import android.widget.FrameLayout;

import com.cytavan.lksdlk.allin.base.BaseFragment;

public abstract class AdFragment extends BaseFragment {

    public void showFeedAd(FrameLayout frameLayout) {
    }

    public void showVideoAd() {
        fragmentAdClose();
    }

    protected void fragmentAdClose() {
    }
}
