/*
 * Settings screen built on AdFragment. init puts a feed ad in the frame, sets the bar title, and
 * brings the notice toggle's icon, its visibility and the record-number text in line with
 * TTAdManagerHolder and AdConfig. Clicks routed through viewClick either flip the stored notice
 * flag or open other screens. The icon is set from getNoticeState at init and again on each
 * toggle, so it shows the last value this screen wrote through updateNotice.
 */
package com.cytavan.lksdlk.allin.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.cytavan.lksdlk.allin.R;
import com.cytavan.lksdlk.allin.activity.AboutActivity;
import com.cytavan.lksdlk.allin.activity.FeedbackActivity;
import com.cytavan.lksdlk.allin.activity.PrivacyActivity;
import com.cytavan.lksdlk.allin.ad.AdConfig;
import com.cytavan.lksdlk.allin.ad.AdFragment;
import com.cytavan.lksdlk.allin.ad.TTAdManagerHolder;

public class SettingFragment extends AdFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.qib_user_notice)
    ImageView qib_user_notice;
    @BindView(R.id.fl)
    FrameLayout fl;
    @BindView(R.id.tvRecordNumber)
    TextView tvRecordNumber;

    @Override
    protected void init() {
        showFeedAd(fl);
        topBar.setTitle("我的");
        if (TTAdManagerHolder.getNoticeState()) {
            qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
        } else {
            qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
        }
        // The toggle is shown only when the build's channel string equals one of three fixed
        // values. For any other channel it is GONE, so its click case cannot fire.
        if ("vivo".equals(getString(R.string.channel)) || "xiaomi".equals(getString(R.string.channel)) || "baidu".equals(getString(R.string.channel))) {
            qib_user_notice.setVisibility(View.VISIBLE);
        } else {
            qib_user_notice.setVisibility(View.GONE);
        }
        // A null or empty record number leaves the text view with whatever text the layout gives
        // it.
        if (!TextUtils.isEmpty(AdConfig.AppRecordNumber)) {
            tvRecordNumber.setText(AdConfig.AppRecordNumber);
        }
    }

    @OnClick({R.id.qib_user_notice, R.id.feedback, R.id.layoutPrivacy, R.id.layoutAbout, R.id.policy})
    public void viewClick(View view) {
        switch (view.getId()) {
            case R.id.qib_user_notice:
                // The branch reads the stored flag, not the icon, and writes the opposite. True
                // becomes false with the closed icon, and false becomes true with the open icon,
                // each followed by a short toast.
                if (TTAdManagerHolder.getNoticeState()) {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
                    TTAdManagerHolder.updateNotice(false);
                    Toast.makeText(getActivity(), "个性化推荐已关闭", Toast.LENGTH_SHORT).show();
                } else {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
                    TTAdManagerHolder.updateNotice(true);
                    Toast.makeText(getActivity(), "个性化推荐已开启", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.layoutAbout:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            // Both rule entries open the same screen and differ only in the int argument: 0 here
            // and 1 for policy.
            case R.id.layoutPrivacy:
                PrivacyActivity.showRule(getContext(), 0);
                break;
            case R.id.policy:
                PrivacyActivity.showRule(getContext(), 1);
                break;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_ui;
    }
}
