/*
 * Video-tools tab. Each of five buttons first plays a video ad, and only when the ad closes does
 * the fragment open a video picker tagged with a request code. The picker's result is then routed
 * by that code to the matching editing activity. clickViewId carries the tapped button across the
 * ad, and -1 means no action is pending. The launcher is registered in init, before any ad close
 * can use it.
 */
package com.cytavan.lksdlk.allin.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.melrivel.pickmedialib.model.MediaPickerParameter;
import com.melrivel.pickmedialib.result.MediaPickerResult;
import com.melrivel.pickmedialib.result.contract.MediaPickerContract;
import com.cytavan.lksdlk.allin.R;
import com.cytavan.lksdlk.allin.activity.CcActivity;
import com.cytavan.lksdlk.allin.activity.CompressVidActivity;
import com.cytavan.lksdlk.allin.activity.FilterActivity;
import com.cytavan.lksdlk.allin.activity.InvertedActivity;
import com.cytavan.lksdlk.allin.activity.MirrorActivity;
import com.cytavan.lksdlk.allin.ad.AdFragment;

public class Tab2Fragment extends AdFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.fl_feed)
    FrameLayout fl;

    private ActivityResultLauncher<MediaPickerParameter> pickerMedia;
    /**
     * -1 means no action is pending; any other value is the layout id of the button tapped before
     * the ad.
     */
    private int clickViewId = -1;

    @Override
    protected void init() {
        super.init();
        showFeedAd(fl);
        topbar.setTitle("视频编辑");
        // Request codes link the picker back to its tool: 1 goes to CcActivity, 2 to
        // MirrorActivity, 3 to CompressVidActivity, 4 to InvertedActivity and 5 to FilterActivity.
        // Any other code is ignored.
        pickerMedia = registerForActivityResult(new MediaPickerContract(), new ActivityResultCallback<MediaPickerResult>() {
            @Override
            public void onActivityResult(MediaPickerResult result) {
                // When isPicker is false, nothing opens.
                if (result.isPicker()) {
                    switch (result.getRequestCode()) {
                        case 1:
                            CcActivity.Companion.show(getContext(), result.getData().get(0).getPath());
                            break;
                        case 2:
                            MirrorActivity.Companion.show(getContext(), result.getData().get(0).getPath(), "视频镜像");
                            break;
                        case 3:
                            // Only the compression case passes the whole picked list; the other
                            // cases read just the first item.
                            CompressVidActivity.Companion.show(getContext(), result.getData());
                            break;
                        case 4:
                            InvertedActivity.Companion.show(getContext(), result.getData().get(0).getPath(), "视频倒放");
                            break;
                        case 5:
                            FilterActivity.show(requireActivity(), result.getData().get(0).getPath());
                            break;
                    }
                }
            }
        });
    }

    @OnClick({R.id.caijian, R.id.jingxiang, R.id.yasuo, R.id.daofang, R.id.lvjing})
    public void onClick(View view) {
        // The tap only records which button was pressed and starts the ad; the real work waits for
        // fragmentAdClose.
        clickViewId = view.getId();
        showVideoAd();
    }

    @Override
    protected void fragmentAdClose() {
        super.fragmentAdClose();
        // Posting defers the launch to a later pass of the UI thread, after the ad-close callback
        // returns. Example: tapping yasuo stores its id, the ad closes, and the posted block
        // launches a video picker with code 3. It then resets clickViewId to -1, so a later ad
        // close does nothing.
        topbar.post(() -> {
            if (clickViewId != -1) {
                switch (clickViewId) {
                    case R.id.caijian:
                        //裁剪
                        pickerMedia.launch(new MediaPickerParameter().video().requestCode(1));
                        break;
                    case R.id.daofang:
                        //倒放
                        pickerMedia.launch(new MediaPickerParameter().video().requestCode(4));
                        break;
                    case R.id.jingxiang:
                        //镜像
                        pickerMedia.launch(new MediaPickerParameter().video().requestCode(2));
                        break;
                    case R.id.lvjing:
                        pickerMedia.launch(new MediaPickerParameter().video().requestCode(5));
                        break;
                    case R.id.yasuo:
                        //压缩
                        pickerMedia.launch(new MediaPickerParameter().video().requestCode(3));
                        break;
                }
                clickViewId = -1;
            }
        });

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragmnet_tab2;
    }

}
