package com.rw.dodobox.a;

import android.widget.Toast;

import org.cocos2dx.javascript.AppActivity;

/**
 * Shows a toast on the main thread, from any thread.
 */
public class ToastUtil {

    public static void show(final String text, final int duration) {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.app, text, duration).show();
            }
        });
    }
}
