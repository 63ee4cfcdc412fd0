package org.cocos2dx.javascript.service;

import android.content.Context;

/**
 * A service that AppActivity inits with itself and tells of resume and pause.
 */
public class SDKClass {

    public void init(Context context) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
