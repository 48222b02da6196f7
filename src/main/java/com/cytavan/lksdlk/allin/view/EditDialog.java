/* Bottom dialog of a media row: rename, delete or cast; each button closes it and tells the listener. */
package com.cytavan.lksdlk.allin.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.cytavan.lksdlk.allin.R;

public class EditDialog extends Dialog {
    /**
     * Rename calls oncmmClick, delete calls ondelClick, and cast calls ontpClick.
     */
    public interface OnClickBottomListener {
        void oncmmClick();

        void ondelClick();

        void ontpClick();
    }

    private final OnClickBottomListener listener;

    public EditDialog(Context context, OnClickBottomListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a feature cannot be requested once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit);
        // Set after the content so the window spans the screen width, sits at the bottom and is
        // only as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.tv_edit_rename).setOnClickListener(v -> {
            // Dismissing first means a listener that opens another dialog or removes the row does
            // so with this dialog already gone.
            dismiss();
            listener.oncmmClick();
        });
        findViewById(R.id.tv_edit_delete).setOnClickListener(v -> {
            dismiss();
            listener.ondelClick();
        });
        findViewById(R.id.tv_edit_cast).setOnClickListener(v -> {
            dismiss();
            listener.ontpClick();
        });
    }
}
