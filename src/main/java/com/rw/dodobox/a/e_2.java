package com.rw.dodobox.a;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class e_2 {

    /**
     * The bitmap as PNG bytes, for WXMediaMessage.thumbData.
     */
    public static byte[] a(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }
}
