/*
 * Base of every screen: sets the layout from getContentViewId (after setContentViewBefore), the
 * status-bar text colour, then calls init. Holds the loading and progress dialogs, and routes the
 * back key through doOnBackPressed.
 */
package com.cytavan.lksdlk.allin.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Both point to this activity itself and are set in onCreate before any subclass hook runs.
     */
    protected Activity mActivity;
    protected Context mContext;
    /**
     * Each dialog is kept so that showing it again first dismisses the one already up, leaving at
     * most one of each kind on screen.
     */
    private QMUITipDialog loadingDialog;
    private QMUITipDialog progressDialog;

    protected abstract int getContentViewId();

    protected abstract void init();

    /**
     * Runs before setContentView, which is where window features that must be requested before
     * content can go.
     */
    protected void setContentViewBefore() {
    }

    /**
     * true gives dark status-bar text for light backgrounds; false gives light text.
     */
    protected boolean isStatusTextBlack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        setContentViewBefore();
        setContentView(getContentViewId());
        if (isStatusTextBlack()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        // init runs last, after the layout and status bar are set, so subclasses can look up their
        // views there.
        init();
    }

    /**
     * Builds a spinner tip dialog with the given text, without showing it.
     */
    private QMUITipDialog tip(String word) {
        return new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(word).create();
    }

    public void showLoading(String word) {
        hideLoading();
        loadingDialog = tip(word);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Set to null after dismissing, so calling hideLoading again does nothing.
            loadingDialog = null;
        }
    }

    public void showProgressDialog() {
        closeProgressDialog();
        progressDialog = tip("正在处理...");
        // Not cancellable, so the back key cannot hide it; closeProgressDialog has to be called
        // when the work ends.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Subclasses override this instead of onBackPressed; by default it just closes the screen.
     */
    public void doOnBackPressed() {
        finish();
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }
}
