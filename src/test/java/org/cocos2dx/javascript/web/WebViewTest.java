package org.cocos2dx.javascript.web;

import static org.cocos2dx.javascript.AppActivityTest.shownPage;
import static org.cocos2dx.javascript.AppActivityTest.startWithPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;

import com.rw.dodobox.a.GameScript;

import java.util.List;
import java.util.concurrent.FutureTask;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private final ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);

    /**
     * The stub bridge logs every script under this tag, so the last entry is the latest script
     * sent to the game, and the result is null when nothing was logged.
     */
    public static String lastGameScript() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private MyJavascriptInterface injectedObject(WebView page) {
        return (MyJavascriptInterface) shadowOf(page).getJavascriptInterface("injectedObject");
    }

    @After
    public void closePage() {
        WebViewManager.webView = null;
    }

    @Test
    public void pageOpensOverTheGameAndTheBackButtonClosesIt() throws Exception {
        WebView page = startWithPage(controller, "https://example.com/course.html");
        ShadowWebView shadow = shadowOf(page);
        assertEquals("https://example.com/course.html", shadow.getLastLoadedUrl());
        assertTrue(shadow.getWebViewClient() instanceof MyWebViewClient);
        assertTrue(shadow.getWebChromeClient() instanceof MyWebChromeClient);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(page.getSettings().getDomStorageEnabled());
        assertTrue(page.getSettings().getAllowFileAccess());
        // The same root view means the page sits in the activity's own window.
        assertSame(controller.get().getWindow().getDecorView().getRootView(), page.getRootView());

        // Child 0 of the WebView is the back button; a width above 0 is a fixed pixel size, since
        // MATCH_PARENT is -1 and WRAP_CONTENT is -2.
        Button back = (Button) page.getChildAt(0);
        assertTrue(back.getLayoutParams().width > 0);
        back.performClick();
        // Closing clears the static reference, detaches the page and tells the game.
        assertNull(WebViewManager.webView);
        assertNull(page.getParent());
        assertEquals(GameScript.WEB_VIEW_CLOSED, lastGameScript());
    }

    @Test
    public void gameAndPageTurnTheScreen() throws Exception {
        WebView page = startWithPage(controller, "https://example.com/");
        // Both the game's static calls and the page's bridge set the orientation: portrait is
        // PORTRAIT and landscape is SENSOR_LANDSCAPE.
        WebViewManager.android_PORTRAIT();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
        MyJavascriptInterface.chanageScreenDirectionToLANDSCAPE();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, controller.get().getRequestedOrientation());
        MyJavascriptInterface.chanageScreenDirectionToPORTRAIT();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
        WebViewManager.android_LANDSCAPE();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, controller.get().getRequestedOrientation());
    }

    @Test
    public void pageReadsAndCopies() throws Exception {
        // android_showWebView is called directly here, so the activity is set up first.
        controller.setup();
        WebViewManager.android_showWebView("https://example.com/pay.html", "order", "12", true);
        WebView page = shownPage();
        MyJavascriptInterface bridge = injectedObject(page);

        bridge.copyToClipboard("teacher01");
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("teacher01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("班主任微信号已复制，请进入微信粘贴。", ShadowToast.getTextOfLatestToast());

        assertEquals(AppActivity.headSetStatus, bridge.getHeadSetStatus());
        JSONObject payInfo = new JSONObject(bridge.getPayInfo());
        // The product id given as the string "12" comes back as the number 12.
        assertEquals(12, payInfo.getInt("product_id"));
        assertEquals(1, payInfo.getInt("wechat_status"));

        bridge.hideBackButton();
        // INVISIBLE, not GONE, so the button keeps its space.
        assertEquals(View.INVISIBLE, page.getChildAt(0).getVisibility());
        // Only checked not to throw.
        bridge.showSource("<html></html>");
    }

    @Test
    public void goHomePageLoadsTheCourseListOrClosesAnOrder() throws Exception {
        WebView page = startWithPage(controller, "https://example.com/lesson.html");
        // A separate client instance sees the finished course_list URL, yet goHomePage loads it
        // below, so the URL is kept outside that instance.
        new MyWebViewClient(controller.get()).onPageFinished(page, "https://example.com/course_list.html?id=3");
        WebViewManager.android_PORTRAIT();
        injectedObject(page).goHomePage();
        assertEquals("https://example.com/course_list.html?id=3", shadowOf(page).getLastLoadedUrl());
        // goHomePage also turns the screen back from the portrait set just before.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, controller.get().getRequestedOrientation());

        // Calls the entry point from a worker thread, and get waits for it to return; the page
        // swap is then run on the main looper below.
        FutureTask<Void> bridgeCall = new FutureTask<>(() -> WebViewManager.android_showWebView("https://example.com/order.html", "order", true), null);
        new Thread(bridgeCall).start();
        bridgeCall.get();
        // This loop has no bound and hangs if the posted swap never replaces the page.
        while (WebViewManager.webView == page) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(page.getParent());
        // On the order page, goHomePage closes the page and tells the game.
        injectedObject(shownPage()).goHomePage();
        assertNull(WebViewManager.webView);
        assertEquals(GameScript.WEB_VIEW_CLOSED, lastGameScript());
    }

    @Test
    public void goLoginPageAndLoadFailureCloseThePage() throws Exception {
        WebView page = startWithPage(controller, "https://example.com/");
        WebViewManager.android_PORTRAIT();
        injectedObject(page).goLoginPage();
        assertNull(WebViewManager.webView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, controller.get().getRequestedOrientation());
        // goLoginPage closes the page, restores landscape and sends the game GO_LOGIN_PAGE rather
        // than WEB_VIEW_CLOSED.
        assertEquals(GameScript.GO_LOGIN_PAGE, lastGameScript());

        WebViewManager.android_showWebView("https://example.com/");
        page = shownPage();
        MyJavascriptInterface.webviewLoadFail();
        assertNull(WebViewManager.webView);
        // The closed page's bridge can still send WEB_VIEW_CLOSED.
        injectedObject(page).backToHome();
        assertEquals(GameScript.WEB_VIEW_CLOSED, lastGameScript());
    }

    @Test
    public void pageDialogs() throws Exception {
        WebView page = startWithPage(controller, "https://example.com/");
        MyWebChromeClient chrome = (MyWebChromeClient) shadowOf(page).getWebChromeClient();
        final boolean[] confirmed = new boolean[2];

        // Each JsResult is built with a receiver that is told the outcome; an alert shows the
        // message as a toast and confirms at once.
        assertTrue(chrome.onJsAlert(page, "", "saved", new JsResult(r -> confirmed[0] = r.getResult())));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertTrue(confirmed[0]);

        JsResult answer = new JsResult(r -> confirmed[1] = r.getResult());
        assertTrue(chrome.onJsConfirm(page, "", "delete?", answer));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Pressing the negative button answers false.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(confirmed[1]);

        assertTrue(chrome.onJsPrompt(page, "", "name?", "", new JsPromptResult(r -> { })));
        // A prompt returns true without opening a new dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestDialog());
        final Uri[][] chosen = new Uri[1][];
        assertTrue(chrome.onShowFileChooser(page, uris -> chosen[0] = uris, null));
        // The file chooser returns true but has passed no uris to the callback by the time it
        // returns.
        assertNull(chosen[0]);
    }

    @Test
    public void weixinPayUrlOpensWeChat() throws Exception {
        WebView page = startWithPage(controller, "https://example.com/pay.html");
        MyWebViewClient client = (MyWebViewClient) shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=42"));
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("weixin://wap/pay?prepayid=42", intent.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(page, "https://example.com/next.html"));
    }
}
