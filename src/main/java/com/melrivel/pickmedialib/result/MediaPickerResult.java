/* The media picker's answer: whether anything was chosen, the request code and the chosen items. */
package com.melrivel.pickmedialib.result;

import com.melrivel.pickmedialib.model.MediaModel;

import java.util.ArrayList;

public class MediaPickerResult {
    private final boolean picker;
    private final int requestCode;
    private final ArrayList<MediaModel> data;

    public MediaPickerResult(boolean picker, int requestCode, ArrayList<MediaModel> data) {
        this.picker = picker;
        this.requestCode = requestCode;
        this.data = data;
    }

    public boolean isPicker() {
        return picker;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getData() {
        return data;
    }
}
