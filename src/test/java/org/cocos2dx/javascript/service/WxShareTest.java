/*
 * Tests that a web link reaches WeChat both from the game's static call and from the page's
 * bridge. Before each test the activity opens a page, its bridge object is taken, and
 * WxService.api is replaced by a dynamic proxy that records the sendReq request in sent. Each test
 * either registers a com.tencent.mm package first and checks the recorded request, or leaves it
 * out and expects no request and a toast.
 */
package org.cocos2dx.javascript.service;

import static org.cocos2dx.javascript.AppActivityTest.startWithPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.web.MyJavascriptInterface;
import org.cocos2dx.javascript.web.WebViewManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WxShareTest {

    private final ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);
    private SendMessageToWX.Req sent;
    private MyJavascriptInterface page;

    /** Stands in for the WeChat app: the app's own api is swapped for one that keeps the request. */
    @Before
    public void startWithWeChat() throws Exception {
        page = (MyJavascriptInterface) shadowOf(startWithPage(controller, "https://example.com/"))
                .getJavascriptInterface("injectedObject");
        // Every IWXAPI method lands here: sendReq stores its request, boolean methods answer true
        // only for sendReq, and other return types get null.
        WxService.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent = (SendMessageToWX.Req) args[0];
                    }
                    return method.getReturnType() == boolean.class ? method.getName().equals("sendReq") : null;
                });
    }

    @After
    public void closePage() {
        // webView is static, so clearing it keeps this page out of the next test.
        WebViewManager.webView = null;
    }

    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Robolectric's package manager then reports com.tencent.mm as installed.
        shadowOf(controller.get().getPackageManager()).installPackage(weChat);
    }

    private void assertShared(String title, String description, String url, int scene) {
        assertEquals(title, sent.message.title);
        assertEquals(description, sent.message.description);
        // The cast fails if the message carries any media other than a web page.
        assertEquals(url, ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
        assertEquals(scene, sent.scene);
        assertTrue(sent.message.thumbData.length > 0);
    }

    @Test
    public void gameSharesALink() {
        installWeChat();
        // The game's argument order is title, description, url, scene, while the page bridge below
        // takes the url first.
        WxService.android_shareToLine("Lesson 3", "Learn with us", "https://example.com/l3", 1);
        assertShared("Lesson 3", "Learn with us", "https://example.com/l3", 1);
    }

    @Test
    public void pageSharesALink() {
        installWeChat();
        page.shareLinkToWeChat("https://example.com/l4", "Lesson 4", "Come and see", 0);
        assertShared("Lesson 4", "Come and see", "https://example.com/l4", 0);
    }

    @Test
    public void withoutWeChatTheUserIsAskedToInstallIt() {
        page.shareLinkToWeChat("https://example.com/l4", "Lesson 4", "Come and see", 0);
        assertNull(sent);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }
}
