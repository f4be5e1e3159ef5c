/*
 * Builds a WeChat share request from a fixed text, plus an optional photo, and sends it through an
 * api registered in the constructor. Build it with the Activity that starts the share; send needs
 * no other setup.
 */
package com.britelin.minicooker.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * Shares to WeChat: scene 0 = a friend, 1 = moments. With photos the first one is sent as a
 * picture, else a text. The answer comes back to WXEntryActivity.
 */
public class WXShare {
    private static final String TAG = "WXShare";
    private final IWXAPI api;

    public WXShare(Activity activity) {
        api = WXAPIFactory.createWXAPI(activity, Pay.APP_ID, true);
        api.registerApp(Pay.APP_ID);
    }

    public void send(int scene) {
        send(scene, null);
    }

    public void send(int scene, List<String> photoPathList) {
        WXMediaMessage msg = new WXMediaMessage();
        String text = "让朋友看看你的厨艺！";
        Bitmap bitmap = null;
        if (photoPathList != null && !photoPathList.isEmpty()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Halves width and height, so the photo carries a quarter of the pixels.
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(photoPathList.get(0), options);
        }
        // A photo that cannot be decoded falls back to the text message.
        if (bitmap != null) {
            msg.mediaObject = new WXImageObject(bitmap);
            // The thumbnail is forced to 150x150 without keeping the aspect ratio.
            msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150, true));
        } else {
            msg.mediaObject = new WXTextObject(text);
        }
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time makes the transaction differ on each send.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = msg;
        // Any scene other than 1 goes to a friend.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        Log.e(TAG, "sendReq: " + api.sendReq(req));
    }
}
