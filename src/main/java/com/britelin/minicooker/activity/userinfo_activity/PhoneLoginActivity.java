/*
 * Runs a phone-number login in two steps: it sends a verification code, then logs in with the
 * phone, the code and the id the send step returned. A valid number disables the send button and
 * posts to the send endpoint. A successful reply stores vid, sets surplusTime to 20 and posts this
 * activity as a Runnable, so run() ticks once a second until it re-enables the button. The login
 * button posts vid, phone and the typed code, and a good reply goes to XmjsTools.loginSuccessInit
 * with onBackListener. The login step reuses the phone and vid saved by the last successful send,
 * so it depends on a send having happened first.
 */
package com.britelin.minicooker.activity.userinfo_activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.britelin.minicooker.R;
import com.britelin.minicooker.context.BaseResult;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.listener.OnLoginSucesslistener;
import com.britelin.minicooker.pojo.vo.Vo_PhoneLogin;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.CheckUtil;
import com.britelin.minicooker.util.XmjsTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PhoneLoginActivity extends AppCompatActivity implements ActivityConstrains,Runnable{
    Button sendButton,loginButton;
    EditText phoneEditText,vcode;
    TextView passwordLogin;
    /**
     * Set on each send click and reused by login(), so editing the phone field after sending does
     * not change the number used to log in.
     */
    String phone;
    /**
     * Seconds left before a resend is allowed: set to 20 by a successful send and lowered by one
     * in each run() tick.
     */
    Integer surplusTime;
    /**
     * Verification id from the send reply, echoed back by login(); because it is static, every
     * instance of this class shares it.
     */
    static String vid;
    /**
     * Assigned in initData and used inside the anonymous classes and lambdas, where this refers to
     * the inner object rather than the activity.
     */
    PhoneLoginActivity that;
    /**
     * countdownHandler is built with the activity itself and so is bound to the thread that
     * constructs it; handler is only built later, in initData.
     */
    Handler handler=null,countdownHandler=new Handler();
    /**
     * Set when the login reply marks a new user, so onBack opens ResetUserInfoActivity instead of
     * setting MainLoginActivity.STATE.
     */
    private boolean isReInfo=false;
    View.OnClickListener timeButtonListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            phone = phoneEditText.getText().toString().trim();
            Map<String, String> map = new HashMap<>();
            map.put("phone", phone);
            // An invalid number never reaches the network and leaves the button enabled.
            if (CheckUtil.isPhone(phone)) {
                // The button stays disabled until a failed send re-enables it or the countdown
                // reaches zero.
                view.setEnabled(false);
                AndroidTools.getDataAsync("https://www.cooker-server.example/app/user/sendPhoneCheckCode",
                        sendPhoneCheckCodeCallback, map);
            } else {
                XmjsTools.messageShow(that, "请输入正确的手机号！", "");
            }
        }
    };
    /**
     * Each UI change from this callback goes through runOnUiThread, showErrorMessage or
     * countdownHandler.
     */
    Callback sendPhoneCheckCodeCallback=new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            showErrorMessage("网络连接失败");
        }
        @Override
        public void onResponse(Call call,
                               Response response) throws IOException {
            // On a non-success HTTP status the button is re-enabled and the status code is shown.
            if (!response.isSuccessful()) {
                Log.e("status", "" + response.code());
                runOnUiThread(() -> {
                    sendButton.setEnabled(true);
                    XmjsTools.messageShow(that,"服务器故障！","错误代码"+response.code());
                });
                return;
            }
            String resultJson=response.body().string();
            BaseResult result=JSON.parseObject(resultJson,BaseResult.class);
            // The first tick runs 1000 ms after this, and the button stays disabled until the
            // count reaches zero.
            if (result.isOk()){
                vid=result.getData().getString("vId");
                surplusTime=20;
                countdownHandler.postDelayed(that,1000);
                runOnUiThread(() -> XmjsTools.messageShow(that,"发送成功！",""));
            }else{
                // A failure reported by the server re-enables the button through showErrorMessage
                // so the user can retry.
                showErrorMessage(result.getMsg());
            }
        }
    };
    OnLoginSucesslistener onBackListener = new OnLoginSucesslistener() {
        @Override
        public void onBack(String username, String token, Integer status,
                           String message) {
            // Status 0 finishes this screen; every status still posts its message to the message
            // view.
            if (status == 0) {
                finish();
                if(isReInfo){
                    startActivity(new Intent(that, ResetUserInfoActivity.class));
                    overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
                }else{
                    MainLoginActivity.STATE="close";
                }
            }
            // The message travels through a static field to runnableUi, so a second onBack before
            // that post runs would overwrite it.
            PhoneLoginActivity.message=message;
            handler.post(runnableUi);
        }
    };
    static String message;
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            TextView tv = findViewById(R.id.message);
            tv.setText(PhoneLoginActivity.message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        // findViews must run before setListeners, because the listeners are attached to the views
        // it looks up.
        findViews();
        setListeners();
        initData();
    }

    @Override
    public void findViews() {
        sendButton=(Button)findViewById(R.id.sendButton);
        phoneEditText=(EditText)findViewById(R.id.phone);
        vcode=(EditText)findViewById(R.id.vcode);
        loginButton=(Button)findViewById(R.id.loginButton);
        passwordLogin=(TextView)findViewById(R.id.passwordLogin);
    }

    @Override
    public void setListeners() {
        sendButton.setOnClickListener(timeButtonListener);
        loginButton.setOnClickListener(view->{
            login();
        });
        passwordLogin.setOnClickListener(view->{
            finish();
            startActivity(new Intent(that,SimpleLoginActivity.class));
            overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
        });
    }

    @Override
    public void initData() {
        // These are assigned after setListeners, but they are first read only when a click or a
        // network reply arrives, which is after onCreate returns.
        that=this;
        handler=new Handler();
    }
    /**
     * Can be called from any thread; the work runs on the UI thread and re-enables the send
     * button.
     */
    private void showErrorMessage(String error){
        that.runOnUiThread(()->{
            sendButton.setEnabled(true);
            XmjsTools.messageShow(that,error,"");
        });
    }
    @Override
    public void run() {
        surplusTime--;
        if(surplusTime==0){
            sendButton.setText("再次发送");
            sendButton.setEnabled(true);
            sendButton.setOnClickListener(timeButtonListener);
            return;
        }else{
            sendButton.setText(surplusTime.toString());
            countdownHandler.postDelayed(this,1000);
        }
    }
    /**
     * Only checks that a code was typed; the phone and vid come from the last successful send.
     */
    private void login(){
        String vcodeVal=vcode.getText().toString();
        if(!CheckUtil.notNull(vcodeVal)){
            XmjsTools.messageShow(that,"请输入验证码！","请输入验证码！");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("vid",vid);
        map.put("phone",phone);
        map.put("vcode",vcodeVal);
        // The reply body is parsed as a BaseResult and passed to checkPhoneLoginResult on the
        // network callback's thread.
        AndroidTools.getDataAsync("https://www.cooker-server.example/app/user/phoneLogin", (call,responses)->{
            String resultJson=responses.body().string();
            BaseResult result=JSON.parseObject(resultJson,BaseResult.class);
            checkPhoneLoginResult(result);
        }, map);
    }
    private  void checkPhoneLoginResult(BaseResult result){
        // isReInfo is set before loginSuccessInit is called, so that onBack, which gets
        // onBackListener, already sees the new-user flag.
        if(result.isOk()){
            runOnUiThread(()->{
                Vo_PhoneLogin vo=result.getData().toJavaObject(Vo_PhoneLogin.class);
                if(vo.getNewUser()==1){
                    isReInfo=true;
                }
                XmjsTools.loginSuccessInit(that,vo.getId(),vo.getUsername(),vo.getNickname()
                        ,vo.getToken(),vo.getPhone(),onBackListener);
            });
        }else{
            // The server message is passed as both arguments of messageShow.
            runOnUiThread(() -> XmjsTools.messageShow(that,result.getMsg(),result.getMsg()));
        }
    }
}
