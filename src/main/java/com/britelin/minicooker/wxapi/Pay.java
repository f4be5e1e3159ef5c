/*
 * Keeps one shared Pay whose init must run before sendReq, because sendReq reads the Activity,
 * address and params stored there. sendReq posts params to address. On a reply with status 1 it
 * keeps the raw body in the static json and builds a PayReq from its fields. Any other reply shows
 * the server's message, or a default one, in a dialog on the UI thread.
 */
package com.britelin.minicooker.wxapi;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.XmjsTools;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * WeChat pay: sendReq posts the prepared order to the server and hands the prepay reply to the
 * WeChat app; the result comes back to WXPayEntryActivity, which reads the order number from json.
 */
public class Pay {
    /** WeChat app id of this app, shared by pay, share and login */
    public static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String TAG = "Pay";
    /** the last prepay reply of the server (holds "orderNo") */
    public static String json;
    private static Pay instance;

    private Activity ctx;
    private String address;
    private Map<String, String> params;

    public static Pay getInstance() {
        if (instance == null) {
            instance = new Pay();
        }
        return instance;
    }

    public void init(Activity ctx, String address, Map<String, String> params) {
        this.ctx = ctx;
        this.address = address;
        this.params = params;
    }

    public void sendReq() {
        // Captured in a local, so a later init does not change which screen this reply uses.
        final Activity activity = ctx;
        AndroidTools.getDataAsync(address, (call, response) -> {
            String body = response.body().string();
            JSONObject reply = JSONObject.parseObject(body);
            // A body that parses to null counts as a failed order.
            if (reply == null || reply.getIntValue("status") != 1) {
                String message = reply == null ? "下单失败！" : reply.getString("message");
                activity.runOnUiThread(() -> XmjsTools.messageShow(activity, "提示", message));
                return;
            }
            // Set only on success, so after a failed order it still holds the previous order's
            // reply.
            json = body;
            PayReq req = new PayReq();
            req.appId = reply.getString("appid");
            req.partnerId = reply.getString("partnerid");
            req.prepayId = reply.getString("prepayid");
            req.packageValue = reply.getString("package");
            req.nonceStr = reply.getString("noncestr");
            req.timeStamp = reply.getString("timestamp");
            req.sign = reply.getString("sign");
            // extData carries only the order number, which goes along with the payment request.
            req.extData = new JSONObject().fluentPut("orderNo", reply.getString("orderNo")).toJSONString();
            // Created and registered on each request, with the same APP_ID that share and sign-in
            // use.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
            api.registerApp(APP_ID);
            Log.e(TAG, "sendReq: " + api.sendReq(req));
        }, params);
    }
}
