/* What the media picker shows (pictures or videos) and the request code it echoes back. */
package com.melrivel.pickmedialib.model;

public class MediaPickerParameter {
    private int type = 1;
    private int requestCode;

    public MediaPickerParameter image() {
        type = 1;
        return this;
    }

    public MediaPickerParameter video() {
        type = 2;
        return this;
    }

    public MediaPickerParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public int getType() {
        return type;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
