/*
 * Acts as a login gate in front of the activity set with setActivity. On each onStart it reads the
 * local user and, without one, shows a re-login dialog. Otherwise it sends the username and token
 * to the login check, and on success opens the stored target and finishes itself. The dialog
 * either opens MainLoginActivity or closes the gate. Because the check lives in onStart, returning
 * from the login screen runs it again.
 */
package com.britelin.minicooker.activity.config_activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.XmjsActivity;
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

public class FilterActivity extends AppCompatActivity {

    /**
     * Static, so setActivity must be called before this screen starts. The value is not cleared
     * after use, so later launches reuse it.
     */
    private static Class toActivity;

    public static void setActivity(Class activity) {
        toActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With no target there is nothing to open, so the gate closes at once.
        Class toActivity = FilterActivity.toActivity;
        if (toActivity == null) {
            finish();
            return;
        }
        Intent i = new Intent(this, toActivity);

        chechLogin(i);
    }

    private void chechLogin(final Intent i) {
        Map<String, String> map = new HashMap<>();
        // The server is asked only when a local user record exists; without one the dialog appears
        // right away.
        UserInfo userInfo = XmjsActivity.getUserInfo(this);
        if (userInfo == null) {
            showDialogTip();
            return;
        }
        map.put("username", userInfo.getUsername());
        map.put("token", userInfo.getToken());
        AndroidTools.getDataAsync("https://service.example/client/checkLogin", new OkHttpResponseListener() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the body "1" means the token is valid; any other body, an error page
                // included, asks for a new login. The gate closes once the target is open.
                if ("1".equals(response.body().string())) {
                    startActivity(i);
                    finish();
                } else {
                    // The dialog is built on the UI thread because this network callback may run
                    // off it.
                    runOnUiThread(() -> showDialogTip());
                }

            }
        }, map);
    }

    OnDialogSelectedListener onDialogSelectedListener = new OnDialogSelectedListener() {
        @Override
        public void selectedListener(boolean status) {
            if (status) {
                Intent i = new Intent(FilterActivity.this, MainLoginActivity.class);
                startActivity(i);
            } else {
                finish();
            }
        }
    };

    public void showDialogTip() {
        XmjsTools.showAlterDialog(this, "请重新登录", "未登录，或已经过期。", "现在登录", "不登录", onDialogSelectedListener);
    }
}
