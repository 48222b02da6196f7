/*
 * Starts MediaPickerActivity for pictures or videos; the result carries the chosen MediaModels and
 * the request code it was launched with (isPicker() false on back).
 */
package com.melrivel.pickmedialib.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.melrivel.pickmedialib.MediaPickerActivity;
import com.melrivel.pickmedialib.model.MediaModel;
import com.melrivel.pickmedialib.model.MediaPickerParameter;
import com.melrivel.pickmedialib.result.MediaPickerResult;

import java.util.ArrayList;

/**
 * Carries one piece of state, requestCode, between the launch and the result. Only the picker type
 * travels in the Intent.
 */
public class MediaPickerContract extends ActivityResultContract<MediaPickerParameter, MediaPickerResult> {
    /**
     * createIntent sets this and parseResult reads it. A result therefore reports the request code
     * of the most recent launch made through this contract instance.
     */
    private int requestCode;

    @Override
    public Intent createIntent(Context context, MediaPickerParameter input) {
        requestCode = input.getRequestCode();
        return new Intent(context, MediaPickerActivity.class).putExtra(MediaPickerActivity.TYPE, input.getType());
    }

    @Override
    public MediaPickerResult parseResult(int resultCode, Intent intent) {
        // Any code other than RESULT_OK, including a cancel from back, gives a not-picked result:
        // the stored request code and an empty list, never null.
        if (resultCode != Activity.RESULT_OK) {
            return new MediaPickerResult(false, requestCode, new ArrayList<>());
        }
        // On RESULT_OK the intent is taken to be present and to carry the chosen list under the
        // DATA key.
        ArrayList<MediaModel> data = intent.getParcelableArrayListExtra(MediaPickerActivity.DATA);
        return new MediaPickerResult(true, requestCode, data);
    }
}
