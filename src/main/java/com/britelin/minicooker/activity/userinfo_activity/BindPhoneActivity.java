/*
 * Lets a logged-in user bind a phone number with an SMS code. A first request sends the code and
 * returns a vid. A second request posts the vid and the typed code, and on success the number is
 * stored locally and a formula sync starts. Without stored user info the activity opens
 * MainLoginActivity instead. The send button stays disabled while a request or the 50-second
 * countdown runs, and run() is the countdown tick. Network callbacks arrive off the UI thread, so
 * their view changes are posted with runOnUiThread or the main-thread handler.
 */
package com.britelin.minicooker.activity.userinfo_activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.base.ShowSyncStatusActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.manager.UserInfoManager;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.register.support.SyncHaveFormula;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.CheckUtil;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.window.ShootMessageDialog;
import com.britelin.minicooker.wxapi.WXEntryActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Implements Runnable so the activity itself can be posted to the handler as the countdown tick.
 */
public class BindPhoneActivity extends ShowSyncStatusActivity implements Runnable {
    Bundle savedInstanceState;
    Button bandPhoneButton;
    Button timeButton;
    /**
     * Seconds left in the resend countdown; set to 50 when a code is sent and counted down by
     * run().
     */
    Integer surplusTime;
    /**
     * Created with the activity on the main thread, so ticks posted from the OkHttp callback
     * thread still run on the main thread, where run() may touch timeButton.
     */
    Handler handler = new Handler();
    /**
     * Verification id from the send-code reply; static, so all instances share it and it outlives
     * the activity. bandPhone sends it back together with the code.
     */
    static String vid;
    BindPhoneActivity that;
    UserInfoManager userInfoManager;
    /**
     * Filled in bandPhone, not in onCreate, whose lookup goes into a local variable;
     * checkPhoneVcodeResult and bandSuccess read this field after the bind reply.
     */
    UserInfo userInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_bind_phone);
        that=this;
        userInfoManager = new UserInfoManager(DBHelper.getInstance(that));
        bandPhoneButton = (Button)findViewById(R.id.bandPhone);
        viewLayout = (LinearLayout)findViewById(R.id.viewLayout);
        bandLayout = (LinearLayout)findViewById(R.id.bandLayout);
        checkLayout = (LinearLayout)findViewById(R.id.checkLayout);
        Button rebandButton = (Button)findViewById(R.id.reband);


        UserInfo userInfo = IncludeActivity.getUserInfo(that);

        // With no stored login, WXEntryActivity.TARGET records this class before the login screen
        // opens, and the return keeps the rest of setup from running on a finished activity.
        if(userInfo == null){
            WXEntryActivity.TARGET = that.getClass();
            Intent intent = new Intent(that, MainLoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // A bound number shows only the view panel; otherwise only the bind and check panels are
        // shown.
        if(CheckUtil.notNull(userInfo.getPhone())){
            TextView phoneTextView = (TextView)findViewById(R.id.phoneView);
            phoneTextView.setText(userInfo.getPhone());
            bandLayout.setVisibility(View.INVISIBLE);
            checkLayout.setVisibility(View.INVISIBLE);
        } else{
            viewLayout.setVisibility(View.INVISIBLE);
        }

        // Rebinding only reveals the input panels again; the view panel stays visible.
        rebandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bandLayout.setVisibility(View.VISIBLE);
                checkLayout.setVisibility(View.VISIBLE);
            }
        });

        timeButton = (Button)findViewById(R.id.time);
        timeButton.setOnClickListener(timeButtonListener);
    }

    /**
     * The request is sent only when the trimmed input passes CheckUtil.isPhone. The button is
     * disabled first so it can't fire twice. A failed request or the countdown reaching zero
     * enables it again.
     */
    View.OnClickListener timeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText phoneText = (EditText)findViewById(R.id.phone);
            String phone = phoneText.getText().toString().trim();

            Map<String, String> map = new HashMap<>();
            UserInfo userInfo = IncludeActivity.getUserInfo(that);
            map.put("username", userInfo.getUsername());
            map.put("token", userInfo.getToken());
            map.put("phone", phone);

            if(CheckUtil.isPhone(phone)){
                v.setEnabled(false);
                //向服务器申请验证码
                String url = "https://www.service.example/app/client/sendPhoneCheckCode";
                AndroidTools.getDataAsync(url, sendPhoneCheckCodeCallback, map);
            }else{
                //非 电话号码！
                XmjsTools.messageShow(that, "请输入正确的手机号！", "");
            }
        }
    };

    /**
     * Called from OkHttp callbacks, which run off the UI thread, so the button and the dialog are
     * touched inside runOnUiThread.
     */
    private void showErrorMessage(final String message) {
        that.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeButton.setEnabled(true);
                XmjsTools.messageShow(that, message, "");
            }
        });
    }

    Callback sendPhoneCheckCodeCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            showErrorMessage("网络连接失败");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // A non-2xx status re-enables the button and shows the HTTP code as the detail line.
            if (!response.isSuccessful()){
                Log.e("status", "" + response.code());
                runOnUiThread(()->{
                    timeButton.setEnabled(true);
                    XmjsTools.messageShow(that, "服务器故障！", "错误代码" + response.code());
                });

                return;
            }
            String result = response.body().string();
            // A body of exactly "0" marks an expired login rather than JSON, so it is checked
            // before parsing.
            if(result.equals("0")){
                runOnUiThread(() -> {
                    timeButton.setEnabled(true);
                    XmjsTools.messageShow(that, "请重新登录！", "当前登录状态失效！");
                });
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(result);
            Integer sendStatus = jsonObject.getInteger("sendStatus");
            String message = jsonObject.getString("message");
            // sendStatus 0 carries the server's error text, and 1 means a code was sent; other
            // values match no case and leave the button disabled.
            switch (sendStatus){
                case 0:
                    showErrorMessage(message);
                    break;
                case 1:
                    vid = jsonObject.getString("vid");
                    // The first tick comes one second later, so the button reads 49 down to 1 and
                    // is enabled again at 0, after 50 seconds.
                    surplusTime = 50;
                    handler.postDelayed(BindPhoneActivity.this, 1000);
                    //给bandPhoneButton按键绑定监听器
                    bandPhoneButton.setOnClickListener((v)-> {
                        bandPhone();
                    });

                    runOnUiThread(()->{
                        XmjsTools.messageShow(that, message, "");
                    });
                    break;
            }
        }
    };

    /**
     * Reads the typed code, refreshes the userInfo field and posts username, token, vid and code.
     * The raw reply body goes to checkPhoneVcodeResult on the callback thread.
     */
    private void bandPhone() {
        EditText vcodeText = (EditText)findViewById(R.id.vcodeText);
        String vcode = vcodeText.getText().toString();

        // When CheckUtil.notNull rejects the code, a message is shown and no request is sent.
        if(!CheckUtil.notNull(vcode)){
            XmjsTools.messageShow(that, "请输入验证码！", "请输入验证码！");
            return;
        }

        Map<String, String> map = new HashMap<>();
        userInfo = IncludeActivity.getUserInfo(that);

        map.put("username", userInfo.getUsername());
        map.put("token", userInfo.getToken());
        map.put("vid", vid);
        map.put("vcode", vcode);

        String url = "https://www.service.example/app/client/checkPhoneVcode";

        AndroidTools.getDataAsync(url, new OkHttpResponseListener() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                checkPhoneVcodeResult(result);
            }
        }, map);
    }

    private void checkPhoneVcodeResult(String result) {
        // Any reply longer than three characters counts as success, and the text before the first
        // comma is taken as the bound number; a short reply such as "0" shows the wrong-code
        // message. The database and the in-memory userInfo are updated on the callback thread
        // before the UI switches to the view panel.
        if(result.length()>3){
            //绑定成功！
            String [] parts = result.split(",");
            //更新userInfo phone字段
            userInfoManager.updatePhone(userInfo.getUsername(), parts[0]);
            userInfo.setPhone(parts[0]);

            that.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XmjsTools.messageShow(that, "手机绑定成功！", "手机绑定成功！");

                    bandSuccess();
                    TextView phoneTextView = (TextView)findViewById(R.id.phoneView);
                    phoneTextView.setText(userInfo.getPhone());
                    bandLayout.setVisibility(View.INVISIBLE);
                    checkLayout.setVisibility(View.INVISIBLE);
                    viewLayout.setVisibility(View.VISIBLE);

                    ShootMessageDialog shootMessageDialog = new ShootMessageDialog(that, userInfo.getUsername());
                    shootMessageDialog.show();
                }
            });
        }else{
            runOnUiThread(() -> XmjsTools.messageShow(that, "验证码输入错误！", "验证码输入错误！"));
        }
    }

    /**
     * Marks formula sync as pending through SyncHaveFormula.syncStatus. It then sends an explicit
     * broadcast, addressed by package and class name, to FormulaSyncReceiver, shows the sync
     * loader and requests the user's VIP status with no callback.
     */
    private void bandSuccess() {
        SyncHaveFormula.syncStatus = 1;

        Intent i = new Intent("com.britelin.minicooker.register.FormulaSyncReceiver.SYNC_FORMULA");
        ComponentName component= new ComponentName("com.britelin.minicooker", "com.britelin.minicooker.register.FormulaSyncReceiver");
        i.setComponent(component);
        sendBroadcast(i);
        Log.e("发送广播","发送广播");

        that.startLoadingSync();
        userInfoManager.getUserIsVip(userInfo, null);
    }

    LinearLayout viewLayout;
    LinearLayout bandLayout;
    LinearLayout checkLayout;

    @Override
    public void run() {
        surplusTime--;
        if(surplusTime == 0){
            timeButton.setText("再次发送");
            timeButton.setEnabled(true);
            // Sets the same listener again; during the countdown the button was disabled, not
            // unbound.
            timeButton.setOnClickListener(timeButtonListener);
        }else{
            timeButton.setText(surplusTime.toString());
            handler.postDelayed(this, 1000);
        }
    }
}
