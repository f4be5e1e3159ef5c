/*
 * Full-screen popup that binds a phone number to the logged-in account through a two-step SMS
 * check. The send-code button validates the number and requests a code; on success the server's
 * vid is kept, a 50-second countdown runs on the button and the bind button becomes active.
 * Binding sends the vid and the typed code. A reply carrying the phone and a pay flag saves the
 * phone locally, drops in-use formulas if unpaid, broadcasts a formula sync and closes the popup.
 * Network callbacks post their UI work to the hosting Activity, so the context must be an
 * Activity.
 */
package com.britelin.minicooker.window;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.XmjsActivity;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.manager.UserInfoManager;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.CheckUtil;
import com.britelin.minicooker.util.DBUtil;
import com.britelin.minicooker.util.XmjsTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Implements Runnable for the one-second countdown tick posted on h.
 */
public class BandPhoneWindow implements Runnable {
    Context context;
    PopupWindow mPopWindow;
    View contentView;
    Button timeButton;
    Button bandPhoneButton;
    /**
     * Static, so the vid from the latest code request is shared across instances; bandPhone sends
     * it back with the typed code.
     */
    static String vid;
    LinearLayout viewLayout;
    LinearLayout bandLayout;
    LinearLayout checkLayout;
    UserInfoManager userInfoManager;
    UserInfo userInfo;

    View.OnClickListener timeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText phoneText = contentView.findViewById(R.id.phone);
            String phone = phoneText.getText().toString();

            //定义请求参数
            Map<String,String> map = new HashMap<>();
            UserInfo userInfo = XmjsActivity.getUserInfo(context);
            map.put("username",userInfo.getUsername());
            map.put("token",userInfo.getToken());
            map.put("phone",phone);

            //检查手机号码是否正确
            boolean flag = CheckUtil.isPhone(phone);
            if(flag){
                // The button stays disabled until the request fails, the server refuses it, or the
                // countdown ends.
                v.setEnabled(false);
                AndroidTools.getDataAsync("https://www.cooker-server.example/app/client/sendPhoneCheckCode",sendPhoneCheckCodeCallback,map);
            }else{
                XmjsTools.messageShow(context,"请输入正确的手机号！","Action");
            }
        }
    };

    public BandPhoneWindow(Context context) {
        this.context = context;
        userInfoManager = new UserInfoManager(DBHelper.getInstance(context));
        int[] s = AndroidTools.getDisplayWidthAndHeight(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.window_band_phone, null);
        // Full width, screen height, and focusable so the popup receives touch and key input.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, s[1], true);
        mPopWindow.setAnimationStyle(R.style.pop_anim);
        //初始化需要用到的按钮
        bandPhoneButton = contentView.findViewById(R.id.bandPhone);
        viewLayout = contentView.findViewById(R.id.viewLayout);
        bandLayout = contentView.findViewById(R.id.bandLayout);
        checkLayout = contentView.findViewById(R.id.checkLayout);
        Button rebandButton = contentView.findViewById(R.id.reband);

        UserInfo userInfo = XmjsActivity.getUserInfo(context);
        // With a phone already bound, the number is shown and the bind and check rows are made
        // INVISIBLE, still taking space, until rebind is pressed; otherwise the display row is
        // removed with GONE.
        if(CheckUtil.notNull(userInfo.getPhone())){
            TextView phoneTextView = contentView.findViewById(R.id.phoneView);
            phoneTextView.setText(userInfo.getPhone());
            bandLayout.setVisibility(View.INVISIBLE);
            checkLayout.setVisibility(View.INVISIBLE);
        }else{
            viewLayout.setVisibility(View.GONE);
        }

        rebandButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                bandLayout.setVisibility(View.VISIBLE);
                checkLayout.setVisibility(View.VISIBLE);
            }
        });


        init();
    }

    /**
     * 初始化窗口中的控件
     */
    public void init(){
        //初始化发送验证码按钮
        timeButton = contentView.findViewById(R.id.time);
        timeButton.setOnClickListener(timeButtonListener);
    }



    //获取短信验证码后的后服务器返回结果
    Handler h = new Handler();
    Callback sendPhoneCheckCodeCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            showErrorMessage("网络连接失败");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (!response.isSuccessful()) {
                Log.e("BandPhoneWindow", "https://www.cooker-server.example/app/client/sendPhoneCheckCode");
                Log.e("status",""+response.code());
                // This callback runs off the UI thread, so the message is shown on the UI thread.
                ((Activity) context).runOnUiThread(() -> {
                    timeButton.setEnabled(true);
                    XmjsTools.messageShow(context,"服务器故障！","错误代码"+response.code());
                });
                return;
            }

            String result = response.body().string();
            JSONObject jsonObject = JSONObject.parseObject(result);
            Integer sendStatus = jsonObject.getInteger("sendStatus");
            String message = jsonObject.getString("message");
            // sendStatus 0 carries the server's refusal message; 1 means a code was sent and
            // includes its vid.
            switch (sendStatus){

                case 0:
                    //显示错误信息
                    showErrorMessage(message);
                    break;
                case 1:
                    //开始倒计时
                    vid = jsonObject.getString("vid");
                    surplusTime = 50;
                    // h was created with the constructing thread's Looper, so run() executes on
                    // that thread rather than on this callback's thread.
                    h.postDelayed(BandPhoneWindow.this, 1000);
                    // The bind button has no handler until a code has been sent, so binding cannot
                    // be tried without a vid.
                    bandPhoneButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            bandPhone();
                        }
                    });
                    //提示服务器返回的信息
                    ((Activity) context).runOnUiThread(() -> XmjsTools.messageShow(context,message,""));
                    break;
            }
        }
    };

    /**
     * 在UI线程显示错误信息
     * @param message 错误信息
     */
    private void showErrorMessage(String message){
        Activity activity = (Activity)context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeButton.setEnabled(true);
                XmjsTools.messageShow(context,message,"");
            }
        });
    }


    //绑定手机
    private void bandPhone(){
        EditText vcodeText = contentView.findViewById(R.id.vcodeText);
        String vcode = vcodeText.getText().toString();
        //检查验证码是否填写
        if(!CheckUtil.notNull(vcode)){
            XmjsTools.messageShow(context,"请输入验证码！","请输入验证码！");
            return;
        }
        //定义请求参数
        Map<String,String> map = new HashMap<>();
        // userInfo is kept in the field because checkPhoneVcodeResult later reads its username.
        userInfo = XmjsActivity.getUserInfo(context);
        map.put("username",userInfo.getUsername());
        map.put("token",userInfo.getToken());
        map.put("vid",vid);
        map.put("vcode",vcode);
        //发送请求
        AndroidTools.getDataAsync("https://www.cooker-server.example/app/client/checkPhoneVcode", new OkHttpResponseListener() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                checkPhoneVcodeResult(result);
            }
        },map);
    }

    //解析绑定手机的返回结果
    private void checkPhoneVcodeResult(String result){
        // Any reply longer than three characters counts as success in the form "phone,flag": the
        // first part is saved as the bound phone and the second is parsed as an int and turned
        // into the pay flag. Shorter replies mean the code was wrong.
        if(result.length() > 3){
            String[] strings = result.split(",");
            // The database update runs on the callback thread before the UI work is posted.
            userInfoManager.updatePhone(userInfo.getUsername(),strings[0]);
            boolean isPay = DBUtil.intToBool(Integer.valueOf(strings[1]));
            Activity activity = (Activity)context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XmjsTools.messageShow(context,"手机绑定成功！","手机绑定成功！");
                    bandSuccess(isPay);
                    mPopWindow.dismiss();
                }
            });
        }else{
            ((Activity) context).runOnUiThread(() -> XmjsTools.messageShow(context,"验证码输入错误！","验证码输入错误！"));
        }
    }

    //在绑定手机成功后，进行后续操作
    private void bandSuccess(boolean isPay){
        //如果未缴费，删除使用中的配方
        if(!isPay){
            // Unpaid accounts lose their in-use formulas before the sync broadcast goes out.
            userInfoManager.deleteUseFormula();
        }

        //发送同步消息
        Intent i = new Intent("com.britelin.minicooker.register.FormulaSyncReceiver.SYNC_FORMULA");
        // The explicit component limits delivery to FormulaSyncReceiver in this package.
        i.setComponent(new ComponentName(
                "com.britelin.minicooker",
                "com.britelin.minicooker.register.FormulaSyncReceiver"));
        context.sendBroadcast(i);
        Log.e("发送广播","发送同步的广播");
    }


    //手机验证码发送后的倒计时
    Integer surplusTime;
    @Override
    public void run() {
        // Decrements before checking: from 50 the button shows 49 down to 1, and on the 50th tick,
        // about 50 seconds after the code was sent, it shows "再次发送", is re-enabled and gets the
        // send listener again.
        surplusTime--;
        if(surplusTime == 0){
            timeButton.setText("再次发送");
            timeButton.setEnabled(true);
            timeButton.setOnClickListener(timeButtonListener);
            return;
        }else{
            timeButton.setText(surplusTime.toString());
            h.postDelayed(this,1000);
        }
    }


    /**
     * 显示窗口
     */
    public void show() {
        int[] s = AndroidTools.getDisplayWidthAndHeight(context);
        //以左上角为坐标原点
        View rootview = LayoutInflater.from(context).inflate(R.layout.activity_order, null);
        // Screen width and height are passed as x and y offsets from the top-left origin; the
        // freshly inflated layout only serves as the parent argument.
        mPopWindow.showAtLocation(rootview, Gravity.NO_GRAVITY, s[0], s[1]);
    }


}
