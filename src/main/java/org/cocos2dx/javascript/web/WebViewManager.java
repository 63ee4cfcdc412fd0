/*
 * Owns the one full-screen WebView that the Cocos activity overlays on the game, held as a
 * singleton whose static fields are shared with the static helpers. init must run first, because
 * every helper casts the stored context to AppActivity. showWebView tears down any existing view
 * on the UI thread, builds a new one with an optional back button, and installs the JavaScript
 * bridge and both clients. removeWebView detaches and destroys it, clears the bridge's copy of the
 * view, and signals the game. Lifecycle callbacks pause and resume the view while it exists.
 */
package org.cocos2dx.javascript.web;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.rw.dodobox.R;
import com.rw.dodobox.a.GameScript;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.service.SDKClass;
import org.cocos2dx.javascript.service.WxService;

public class WebViewManager extends SDKClass {
    private static final String TAG = "WebViewManager";
    /**
     * mSource and product_id are read back later by goHomePage and getPayInfo; only the overloads
     * that take them overwrite them, so other calls keep the previous values.
     */
    public String mSource, product_id;
    public String mListUrl;
    public static WebView webView;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private static Context mContext;

    @Override
    public void init(Context context) {
        super.init(context);
        mContext = context;
    }


    /**
     * The holder class is loaded on the first getInstance call, so the instance is created once,
     * under the JVM's class initialisation lock.
     */
    static class SingletonHolder {
        private static final WebViewManager INSTANCE = new WebViewManager();
    }

    private static Thread webViewThread;

    public static WebViewManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public static void android_LANDSCAPE() {
        // The orientation is requested only when it differs, so repeated calls from the page do
        // not re-request the same orientation.
        if (((AppActivity) mContext).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            ((AppActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);//切换成为横屏
        }
    }

    public static void android_PORTRAIT() {
        if (((AppActivity) mContext).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ((AppActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换成为竖屏
        }
    }

    public static void android_showWebView(String url) {

        WebViewManager.getInstance().showWebView(url, false);
    }

    public static void android_showWebView(String url, boolean showBackBtn) {

        WebViewManager.getInstance().showWebView(url, showBackBtn);
    }

    public static void android_showWebView(String url, String source, boolean showBackBtn) {
        WebViewManager.getInstance().mSource = source;
        WebViewManager.getInstance().showWebView(url, showBackBtn);
    }

    public static void android_showWebView(String url, String source, String productId, boolean showBackBtn) {
        WebViewManager.getInstance().product_id = productId;
        WebViewManager.getInstance().mSource = source;
        WebViewManager.getInstance().showWebView(url, showBackBtn);
    }

    /**
     * Returns "0" when the app is found and "1" when it is not. WxService is asked first, and only
     * if it says no does the code scan every installed package name, logging each one as it goes.
     */
    public static String android_isWeixinAvilible() {
        if (WxService.isWXAppInstalled()) {
            return "0";
        }
        final PackageManager packageManager = mContext.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                Log.e(TAG, "android_isWeixinAvilible: " + pn);
                if (pn.equals("com.tencent.mm")) {
                    return "0";
                }
            }
        }
        return "1";
    }

    private Button btn_back;

    public void hideBackBtn() {
        if (btn_back != null) {
            btn_back.setVisibility(View.INVISIBLE);
        }
    }

    private void showWebView(final String url, final boolean showBackBtn) {
        final AppActivity activity = (AppActivity) mContext;

        // The new thread only posts the real work to the UI thread, so all view changes happen on
        // the UI thread, after showWebView has already returned.
        webViewThread = new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            // Replacing an existing view goes through removeWebView, which also
                            // runs the web-view-closed script before the new page opens.
                            WebViewManager.removeWebView();
                        }
                        webView = new WebView(mContext);
                        webView.setId(10002);
                        activity.addContentView(webView, new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        if (showBackBtn) {
                            btn_back = new Button(mContext);
                            WindowManager wm = activity.getWindowManager();
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            wm.getDefaultDisplay().getMetrics(displayMetrics);
                            // The button is sized from the screen width in pixels, so on a
                            // 1920-pixel-wide screen it is 1920*80/1024 = 150 by 1920*65/1024 =
                            // 121 pixels, placed 30 and 20 pixels from the top-left corner.
                            FrameLayout.LayoutParams buttonLayout = new FrameLayout.LayoutParams(displayMetrics.widthPixels * 80 / 1024, displayMetrics.widthPixels * 65 / 1024);
                            btn_back.setX(30);
                            btn_back.setY(20);
                            btn_back.setLayoutParams(buttonLayout);
                            btn_back.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WebViewManager.removeWebView();
                                }
                            });
                            btn_back.setBackgroundResource(R.drawable.btn_back);
                            webView.addView(btn_back);
                        }
                        MyWebSettings.init(webView.getSettings());
                        // Pages reach the bridge as injectedObject; building it here also points
                        // MyJavascriptInterface's static view at this new WebView.
                        webView.addJavascriptInterface(new MyJavascriptInterface(mContext, webView), "injectedObject");

                        webView.setWebViewClient(new MyWebViewClient(mContext));
                        webView.setWebChromeClient(new MyWebChromeClient(mContext));

                        webView.loadUrl(url);
                    }
                });
            }
        });

        webViewThread.start();

    }


    public static void removeWebView() {
        if (webView != null) {
            // The clients are removed before the blank page loads, so teardown triggers none of
            // their callbacks, such as the list-URL capture.
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.clearCache(true);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
            MyJavascriptInterface.webView = null;
        }
        // This runs even when no view existed, so the game is told the web view closed on every
        // call.
        GameScript.run(GameScript.WEB_VIEW_CLOSED, (AppActivity) mContext);
    }

    public void loadListUrl() {
        if (webView != null && mListUrl != null) {
            webView.loadUrl(mListUrl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            // pauseTimers and resumeTimers act on JavaScript timers for every WebView in the
            // process, not just this one.
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            Log.e(TAG, "onPause: " + webView);
            webView.onPause();
            webView.pauseTimers();

        }
        super.onPause();
    }



}
