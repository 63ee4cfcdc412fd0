/*
 * Exposes native actions to the page loaded in the WebView and pushes native events back into that
 * page by loading javascript: URLs. The constructor writes the context and WebView into static
 * fields, so every method works on the view of the most recently built instance.
 * WebViewManager.removeWebView later nulls that view, after which the event-pushing methods other
 * than test return early. Calls from JavaScript arrive off the UI thread, so methods that touch
 * views or the activity wrap their work in runOnUiThread.
 */
package org.cocos2dx.javascript.web;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.rw.dodobox.a.GameScript;
import com.rw.dodobox.a.ToastUtil;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.service.AudioRecorder;
import org.cocos2dx.javascript.service.WxService;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJavascriptInterface {

    private static Context context;
    public static WebView webView;

    //定义JS需要调用的方法
    //被JS调用的方法必须加入@JavascriptInterface注解
    public MyJavascriptInterface(Context context, WebView webView) {
        MyJavascriptInterface.context = context;
        MyJavascriptInterface.webView = webView;
    }

    @JavascriptInterface
    public static void chanageScreenDirectionToLANDSCAPE() {
        WebViewManager.android_LANDSCAPE();
    }

    @JavascriptInterface
    public static void chanageScreenDirectionToPORTRAIT() {
        WebViewManager.android_PORTRAIT();
    }

    @JavascriptInterface
    public static void copyToClipboard( final String text) {
        // The copied text comes from the page, but the toast below always shows the same fixed
        // message whatever was copied.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        cmb.setPrimaryClip(clip);

        ToastUtil.show("班主任微信号已复制，请进入微信粘贴。", Toast.LENGTH_SHORT);
    }

    @JavascriptInterface
    public static String getHeadSetStatus(){
        // Returns AppActivity's shared status string exactly as stored, so the page sees whatever
        // value AppActivity last wrote.
        return AppActivity.headSetStatus;
    }

    @JavascriptInterface
    public static String getPayInfo() throws JSONException {
        // The single-quoted text is accepted by the lenient JSONObject parser, and toString
        // re-emits it as standard JSON; values are spliced in unquoted, so product id 12 with
        // status "1" becomes {"product_id":12,"wechat_status":1}.
        String data = "{'product_id':" + WebViewManager.getInstance().product_id +",'wechat_status':"+ WebViewManager.android_isWeixinAvilible()+"}";
        JSONObject jsonObject = new JSONObject(data);
        return jsonObject.toString();
    }

    @JavascriptInterface
    public static void hideBackButton(){
        WebViewManager.getInstance().hideBackBtn();
    }

    public static void onAppStatus(String status) {
        if (webView == null) {
            return;
        }
        // status is inserted raw into the script, so callers must pass a valid JavaScript
        // expression, such as a number or an already quoted string.
        webView.loadUrl("javascript:appStatusChange(" + status + ")");
    }

    public static void onHeadSetStatusChange(String status) {
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:onHeadSetStatusChange(" + status + ")");
    }

    public static boolean onKeyPressed(int keycode) {
        Log.i("MyJavaSctipt", "onKeyPressed: " + keycode);
        if(webView == null){
            // With no page showing this returns true; when a page exists it returns false below,
            // whether or not the key was the back key.
            return true;
        }
        // Only the back key is forwarded, as a call to the page's onBackPressed function, posted
        // to the UI thread because loadUrl must run there.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            ((AppActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:onBackPressed()");
                }
            });
        }
        return false;
    }

    public static void onPermissionResult(String data) {
        if (webView == null) {
            return;
        }
        // data is spliced in unquoted, just as in onAppStatus.
        webView.loadUrl("javascript:ifRecordPermission(" + data + ")");
    }

    public static void test(){
        webView.loadUrl("javascript:test()");
    }

    @JavascriptInterface
    public static void webviewLoadFail(){
        AppActivity.connectLost();
    }

    @JavascriptInterface
    public void backToHome() {
        ((AppActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewManager.removeWebView();
            }
        });
    }



    @JavascriptInterface
    public void goHomePage() {
        ((AppActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewManager.android_LANDSCAPE();
                Log.e("TAG", "goHomePage: "+WebViewManager.getInstance().mSource );
                // A page opened with source "order" is closed entirely; any other source reloads
                // the course list URL recorded by MyWebViewClient, which does nothing if no list
                // page has finished loading yet.
                if ("order".equals(WebViewManager.getInstance().mSource)) {
                    WebViewManager.removeWebView();
                }else{
                    WebViewManager.getInstance().loadListUrl();
                }
            }
        });


    }

    @JavascriptInterface
    public void goLoginPage() {
        ((AppActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is removed first, and removeWebView also runs the web-view-closed
                // script; only then is the orientation restored and the login script run.
                WebViewManager.removeWebView();
                WebViewManager.android_LANDSCAPE();
                GameScript.run(GameScript.GO_LOGIN_PAGE, (AppActivity) context);
            }
        });
    }

    @JavascriptInterface
    public void shareLinkToWeChat(String url, String title, String content, int scene) {
        Log.e("shareLinkToWeChat", "----有参方法: " + url + ":::" + title + ":::" + content + ":::" + scene);
        // The arguments are passed to WxService in a different order from this method's
        // parameters: title, content, url, scene.
        WxService.android_shareToLine(title, content, url, scene);
    }

    @JavascriptInterface
    public void showSource(String html) {
        Log.e("showSourceCode", html);
    }


    @JavascriptInterface
    public String startRecording(){
        return AudioRecorder.getInstance().prepareAndStartRecord();
    }

    @JavascriptInterface
    public void stopRecording(final String functionName){
       // Recording stops on the JavaScript bridge thread; only the callback into the page is
       // posted to the UI thread.
       AudioRecorder.getInstance().stopRecord();
        ((AppActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // functionName is called with no arguments, so the page must define a global
                // function with exactly that name.
                webView.loadUrl("javascript:" + functionName+"()");
            }
        });

    }
}
