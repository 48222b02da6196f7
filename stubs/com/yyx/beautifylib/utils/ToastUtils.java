/*
 * Stand-in for the BeautifyLib library's ToastUtils: a short toast.
 */
package com.yyx.beautifylib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
