/*
 * Sends the user to a target screen only after the server confirms the stored login. A caller puts
 * the target class in a static field and starts this activity. On each start, the activity reads
 * the locally stored user and sends its username and token to the login-check service. It opens
 * the target only when the reply body is exactly "1". In every other case, a dialog offers to go
 * to the login screen or to close this page.
 */
package com.britelin.minicooker.activity.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.userinfo_activity.MainLoginActivity;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.XmjsTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 这是个筛选用户登录的页面，也可以用来做一些其他事情，总之不能直接给别人看
 */
public class FilterActivity extends AppCompatActivity {

    /**
     * Static, so every instance shares it. It is never cleared here, so a later start without
     * setActivity reuses the previous target. When it is null, the page just closes.
     */
    private static Class toActivity;

    /**
     * 在启动这个Activity前必须调用这个方法，不然FilterActivity不知道启动哪里
     * @param cla 登录检查通过后要启动的Activity
     */
    public static void setActivity(Class cla){
        toActivity = cla;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
    }

    @Override
    protected void onStart() {
        // onStart runs again each time the page comes back to the front, so the login check is
        // repeated and the target can be opened more than once.
        super.onStart();

        //如果没有设定要跳转的Activity就关闭这个Activity
        if (toActivity == null) {
            finish();
            return;
        }
        Intent i = new Intent(this,toActivity);
        // 跳转动作在检查登录代码里执行
        chechLogin(i);
    }

    /**
     * 检查登录
     * @param i 登录有效就跳转到这里，否则提示重新登录
     */
    private void chechLogin(final Intent i){
        Map<String, String> map = new HashMap<>();
        // No stored user means there is nothing to send, so the re-login dialog is shown at once
        // without a network request.
        UserInfo userInfo = IncludeActivity.getUserInfo(FilterActivity.this);
        if (userInfo == null) {
            showDialogTip();
            return;
        }
        map.put("username", userInfo.getUsername());
        map.put("token", userInfo.getToken());
        AndroidTools.getDataAsync("https://service.example/app/client/checkLogin", new OkHttpResponseListener() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in a local variable for the
                // comparison.
                String s = response.body().string();
                // Only a body of 1 counts as a valid login; any other, an error page included,
                // asks the user to log in again.
                if (s.equals("1")) {
                    startActivity(i);
                }else{
                    // Only the dialog branch goes through runOnUiThread, because the dialog
                    // touches views from inside the response callback.
                    runOnUiThread(() -> showDialogTip());
                }
            }
        }, map);
    }

    /**
     * Choosing to log in opens the login screen and leaves this page underneath it. Declining
     * closes this page without ever opening the target.
     */
    OnDialogSelectedListener onDialogSelectedListener = new OnDialogSelectedListener() {
        @Override
        public void selectedListener(boolean status) {
            if (status) {
                Intent i = new Intent(FilterActivity.this,MainLoginActivity.class);
                startActivity(i);
            }else{
                finish();
            }
        }
    };
    public void showDialogTip(){
        XmjsTools.showAlterDialog(FilterActivity.this,"请重新登录","未登录，或已经过期。","现在登录","不登录",onDialogSelectedListener);
    }
}
