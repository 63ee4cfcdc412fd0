package org.cocos2dx.javascript.web;

import android.webkit.WebSettings;

public class MyWebSettings {

    public static void init(WebSettings settings) {
        // the page calls injectedObject
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // the file chooser hands the page a file:// WAV
        settings.setAllowFileAccess(true);
    }
}
