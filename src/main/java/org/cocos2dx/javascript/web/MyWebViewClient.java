/*
 * Steers page navigation and load errors for the embedded WebView. When a course list page
 * finishes loading, its URL is saved on WebViewManager so loadListUrl can later return to it. An
 * HTTP error on a favicon request is reported to AppActivity as a lost connection. Payment URLs
 * with the weixin scheme are handed to an outside app instead of loading in the view.
 */
package org.cocos2dx.javascript.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.cocos2dx.javascript.AppActivity;

public class MyWebViewClient extends WebViewClient {

    private Context mContext;
    private String TAG = getClass().getName();

    public MyWebViewClient(Context context) {
        mContext = context;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Only URLs that contain "/course_list.html" are saved, so a later goHomePage returns to
        // the last such page rather than to the current page.
        if (url.indexOf("/course_list.html") != -1) {
            WebViewManager.getInstance().mListUrl = url;
        }

    }

    @Override
    public void onReceivedError(WebView view, final WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Log.e(TAG, "onReceivedHttpError: " + request.getUrl() + " " + errorResponse.getEncoding());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String url = request.getUrl().toString();
            // Matching uses indexOf on the exact substring here, space included; any other failing
            // resource is only logged.
            if (url.indexOf("favicon.ico ") != -1) {
                AppActivity.connectLost();
            }
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // invalid certificates are rejected
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.e(TAG, "shouldOverrideUrlLoading: " + url);
        // Returning true stops the WebView from loading this URL itself; the ACTION_VIEW intent
        // asks the system to open it in whichever app handles the scheme.
        if (url.startsWith("weixin://wap/pay?")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            mContext.startActivity(intent);
            return true;
        }
        // Every other URL uses the default behaviour, so it loads inside this WebView.
        return super.shouldOverrideUrlLoading(view, url);
    }


}
