/*
 * Replaces the WebView's default JavaScript dialogs and file picker. Alerts become toasts that are
 * confirmed at once, confirms become a native two-button dialog, and prompts are always cancelled.
 * The file chooser never opens a picker; it answers with the WAV file recorded under the
 * "WebViewAudio" name, if that file exists. Each handler returns true, telling the WebView that
 * the dialog or chooser request has been handled here.
 */
package org.cocos2dx.javascript.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.rw.dodobox.a.ToastUtil;

import java.io.File;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.audio.FileUtil;

public class MyWebChromeClient extends WebChromeClient {

    private Context mContext;

    public MyWebChromeClient(Context context) {
        mContext = context;
    }


    //支持js Alert弹窗提示
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        ToastUtil.show(message, Toast.LENGTH_SHORT);
        // Confirming at once lets the page's alert() return straight away instead of waiting for
        // the toast.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, final String url, final String message, final JsResult result) {

        ((AppActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The JsResult stays pending until a button is pressed: OK resolves confirm() to
                // true and Cancel resolves it to false.
                new AlertDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .show();
            }
        });

        return true;
    }

    //js prompt对话框不显示
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Cancelling makes the page's prompt() return null, with no dialog shown.
        result.cancel();
        return true;
    }

    // For Android  >= 5.0
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        try {

            String filePath = FileUtil.getWavFileAbsolutePath("WebViewAudio", mContext);
            File file = new File(filePath);
            // The callback receives a value on every path, including the catch below; a missing
            // file is passed as null, which the WebView treats as a cancelled selection.
            filePathCallback.onReceiveValue(file.exists() ? new Uri[]{Uri.fromFile(file)} : null);
        } catch (Exception e) {
            Log.e("MyWebChromeClient", "onShowFileChooser exp: " + e);
            filePathCallback.onReceiveValue(null);
        }

        return true;
    }

}
