package org.cocos2dx.javascript;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rw.dodobox.a.ToastUtil;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.javascript.icon.ClipImageLayout;
import org.cocos2dx.javascript.service.AudioEngine;
import org.cocos2dx.javascript.service.AudioRecorder;
import org.cocos2dx.javascript.service.SDKClass;
import org.cocos2dx.javascript.service.WxService;
import org.cocos2dx.javascript.web.MyJavascriptInterface;
import org.cocos2dx.javascript.web.WebViewManager;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    private static final String TAG = "AppActivity";
    private static final int PICK_AVATAR = 1;

    public static AppActivity app;
    public static String headSetStatus = "0";
    private static String avatarToken;

    private final SDKClass[] services = {WebViewManager.getInstance(), WxService.getInstance(),
            AudioEngine.getInstance(), AudioRecorder.getInstance()};

    private final BroadcastReceiver headSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            headSetStatus = intent.getIntExtra("state", 0) == 1 ? "1" : "0";
            MyJavascriptInterface.onHeadSetStatusChange(headSetStatus);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        for (SDKClass service : services) {
            service.init(this);
        }
        registerReceiver(headSetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (SDKClass service : services) {
            service.onResume();
        }
        MyJavascriptInterface.onAppStatus("1");
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (SDKClass service : services) {
            service.onPause();
        }
        MyJavascriptInterface.onAppStatus("0");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(headSetReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // false: the page took the back key
        if (keyCode == KeyEvent.KEYCODE_BACK && !MyJavascriptInterface.onKeyPressed(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                MyJavascriptInterface.onPermissionResult(
                        grantResults[i] == PackageManager.PERMISSION_GRANTED ? "true" : "false");
            }
        }
    }

    public static void connectLost() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewManager.removeWebView();
                ToastUtil.show("网络连接已断开，请检查网络", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * The game asks for a new avatar with the player's session token.
     */
    public static void android_chooseAvatar(String token) {
        avatarToken = token;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        app.startActivityForResult(intent, PICK_AVATAR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_AVATAR || resultCode != RESULT_OK) {
            return;
        }
        try (InputStream input = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            ClipImageLayout layout = new ClipImageLayout(this, avatarToken, metrics.widthPixels, metrics.heightPixels);
            layout.setImageBitmap(bitmap);
            addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (IOException e) {
            Log.e(TAG, "onActivityResult: " + e);
        }
    }
}
