/*
 * Login entry screen offering WeChat authorization, phone login and a link to the service terms.
 * It registers the WeChat API with Pay.APP_ID. A WeChat login stores a timestamp in the static
 * STATE and sends it as the auth request's state. onStart closes the screen when STATE has been
 * set to "close", or when XmjsTime.subTime finds WXEntryActivity.loginDate on the same day as now.
 */
package com.britelin.minicooker.activity.userinfo_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.britelin.minicooker.R;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.XmjsTime;
import com.britelin.minicooker.wxapi.Pay;
import com.britelin.minicooker.wxapi.WXEntryActivity;

import java.util.Date;

public class MainLoginActivity extends AppCompatActivity{
    private IWXAPI wxapi;
    /**
     * Static and public, so other classes can read and write it: it holds the pending auth state,
     * or "close" as a request to finish this screen, and onStart resets it to empty after reading
     * "close".
     */
    public static String STATE="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);

        wxapi = WXAPIFactory.createWXAPI(this, Pay.APP_ID,true);
        Intent i = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        sendBroadcast(i);

        initLoginButton();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked in onStart, so the close request is seen each time the screen comes back to the
        // foreground.
        if(STATE.equals("close")){
            STATE = "";
            finish();
        }

        if(WXEntryActivity.loginDate != null){
            //判断是否是今天！
            XmjsTime nowTime = new XmjsTime(new Date());
            XmjsTime wxLoginTime = new XmjsTime(WXEntryActivity.loginDate);

            if(XmjsTime.subTime(nowTime, wxLoginTime) == 0){
                finish();
            }
        }
    }

    public void initLoginButton(){
        //微信登录
        initWeChatLogin();

        Button phoneLoginButton = (Button)findViewById(R.id.phoneLogin);
        phoneLoginButton.setOnClickListener((v)-> {
            Intent i = new Intent(MainLoginActivity.this, PhoneLoginActivity.class);
            startActivity(i);
        });

        findViewById(R.id.servicesAndPrivacy).setOnClickListener((v)->{
            AndroidTools.openURL("https://www.service.example/services.html", MainLoginActivity.this);
        });
    }

    private void initWeChatLogin(){
        Button button = (Button)findViewById(R.id.weChatLogin);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickWeixinLogin();
            }
        });
    }

    private void clickWeixinLogin(){
        STATE = String.valueOf(System.currentTimeMillis());
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks WeChat for a code that allows reading the user's profile, and the
        // state value is returned unchanged with the response.
        req.scope = "snsapi_userinfo";
        req.state = STATE;
        wxapi.sendReq(req);
    }

}
