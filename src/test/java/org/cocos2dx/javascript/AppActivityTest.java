package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.cocos2dx.javascript.service.WxService;
import org.cocos2dx.javascript.web.WebViewManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** Starts the app as Android does and opens a page over the game, as the game does. */
    public static WebView startWithPage(ActivityController<AppActivity> controller, String url) throws InterruptedException {
        controller.setup();
        WebViewManager.android_showWebView(url, true);
        return shownPage();
    }

    /** Waits for the page that the game asked for: WebViewManager adds it from another thread. */
    public static WebView shownPage() throws InterruptedException {
        while (WebViewManager.webView == null) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return WebViewManager.webView;
    }

    @After
    public void closePage() {
        WebViewManager.webView = null;
    }

    @Test
    public void startInitsServicesAndForwardsEventsToThePage() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);
        WebView page = startWithPage(controller, "https://example.com/");
        assertNotNull(WxService.api);

        controller.pause();
        assertEquals("javascript:appStatusChange(0)", shadowOf(page).getLastLoadedUrl());
        controller.resume();
        assertEquals("javascript:appStatusChange(1)", shadowOf(page).getLastLoadedUrl());

        AppActivity activity = controller.get();
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", AppActivity.headSetStatus);
        assertEquals("javascript:onHeadSetStatusChange(1)", shadowOf(page).getLastLoadedUrl());

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:onBackPressed()", shadowOf(page).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("javascript:ifRecordPermission(false)", shadowOf(page).getLastLoadedUrl());

        AppActivity.connectLost();
        assertEquals(null, WebViewManager.webView);
        assertEquals("网络连接已断开，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
