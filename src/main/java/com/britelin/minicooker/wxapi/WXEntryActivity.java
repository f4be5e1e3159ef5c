/*
 * Receives the callbacks of the WeChat SDK: handleIntent dispatches the launching intent to onReq
 * or onResp. Only a successful SendAuth answer whose state equals MainLoginActivity.STATE goes on
 * to the server sign-in. Every other request or answer closes the screen at once. TARGET and
 * loginDate are static, so they are shared with whichever code set TARGET before starting the
 * sign-in.
 */
package com.britelin.minicooker.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.britelin.minicooker.activity.userinfo_activity.MainLoginActivity;
import com.britelin.minicooker.util.XmjsTools;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers of the WeChat app: a sign-in code is sent to the server (loginSource "1"); on success the
 * user is stored, loginDate set and TARGET opened. Share answers just close this screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    /** screen to open after a WeChat sign-in */
    public static Class TARGET;
    /** time of the last WeChat sign-in */
    public static Date loginDate;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Pay.APP_ID, true);
        // An intent the SDK cannot handle closes the screen.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent, so getIntent returns the newest one when the activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "onResp type " + resp.getType() + " errCode " + resp.errCode);
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK
                || !MainLoginActivity.STATE.equals(((SendAuth.Resp) resp).state)) {
            finish();
            return;
        }
        Map<String, String> extData = new HashMap<>();
        extData.put("code", ((SendAuth.Resp) resp).code);
        XmjsTools.login(this, "", "", "", "1", extData, (username, token, status, message) -> runOnUiThread(() -> {
            // status is compared as a boxed value, and null counts as failure.
            if (status != null && status == 0) {
                loginDate = new Date();
                if (TARGET != null) {
                    startActivity(new Intent(this, TARGET));
                    // Cleared after use, so a later sign-in does not reopen the same screen.
                    TARGET = null;
                }
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
            // The screen closes in both cases, once the server has replied.
            finish();
        }));
    }
}
