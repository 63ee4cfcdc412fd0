package com.rw.dodobox.a;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Tells the game something by running a script in it.
 */
public class GameScript {

    // the game goes to its login page
    public static final String GO_LOGIN_PAGE = "goLoginPage()";
    // the web view closed and the game is in front again
    public static final String WEB_VIEW_CLOSED = "onWebViewClosed()";
    // the player's avatar changed
    public static final String AVATAR_CHANGED = "onAvatarChanged()";

    public static void run(final String script, AppActivity activity) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
