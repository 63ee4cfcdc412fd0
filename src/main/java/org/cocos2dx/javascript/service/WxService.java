/*
 * Shares web page links to WeChat through a singleton that keeps the static IWXAPI handle and
 * context. init stores the context and registers the app; shares and isWXAppInstalled use api and
 * mContext, so init must come first. android_shareToLine asks WebViewManager whether the app is
 * present, then either builds and sends a webpage message or shows a toast on the UI thread.
 */
package org.cocos2dx.javascript.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.rw.dodobox.R;
import com.rw.dodobox.a.BitmapUtil;
import com.rw.dodobox.a.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.web.WebViewManager;

public class WxService extends SDKClass {

    private static final String TAG = "WxService";
    private static Context mContext;
    public static IWXAPI api;
    public static void android_shareToLine(final String vtitle, final String description, final String webpageUrl, final int scene){
        Log.i(TAG, "android_shareToLine: "+scene+" 1 0");
        // The share goes ahead only when the check returns the string "0"; any other value shows
        // the toast.
        if("0".equals(WebViewManager.android_isWeixinAvilible())){
            WxService.getInstance().shareToLine(vtitle,description,webpageUrl,scene);
        }else{
            ((AppActivity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show("请先安装微信", Toast.LENGTH_SHORT);
                }
            });

        }

    }

    private static class InstanceHolder {
        private static final WxService INSTANCE = new WxService();
    }

    public static WxService getInstance() {
        return WxService.InstanceHolder.INSTANCE;
    }


    /**
     * api is assigned only in regToWx, which init calls, so this depends on init having run.
     */
    public static boolean isWXAppInstalled(){
        return api.isWXAppInstalled();
    }

    private void regToWx() {
        final String WX_APPID = "WX_APP_ID_PLACEHOLDER";
        api = WXAPIFactory.createWXAPI(mContext, WX_APPID, true);
        api.registerApp(WX_APPID);
    }

    // SendMessageToWX的req.scene成员，可选0（微信好友列表）1（朋友圈）2（收藏）
    private void shareToLine(final String vtitle, final String description, final String webpageUrl, final int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        final WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = vtitle;
        message.description = description;

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction ID, so a reply can
        // be matched to its request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;

        // The thumbnail is decoded from a bundled drawable on every share.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.send_music_thumb);
        Log.e(TAG, "shareToLine: "+bitmap );
        // Setting thumbData after req.message is set still reaches the request, because req holds
        // a reference to the same message object.
        message.thumbData = BitmapUtil.toByteArray(bitmap, true);
        api.sendReq(req);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mContext = context;
        regToWx();
    }
}
