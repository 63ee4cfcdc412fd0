package com.rw.dodobox.a;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Tells the game something by running a script in it.
 */
public class a_2 {

    // the game goes to its login page
    public static final String a = "goLoginPage()";
    // the web view closed and the game is in front again
    public static final String b = "onWebViewClosed()";
    // the player's avatar changed
    public static final String c = "onAvatarChanged()";

    public static void a(final String script, AppActivity activity) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
