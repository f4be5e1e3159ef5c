/*
 * Asks the user for an invite code, posts it with the stored login data to the server and reports
 * the outcome through ShowInviteDialogListener. onCreate finds views, wires clicks and preloads
 * data in that order, since the listeners and initData use the views found first. The server reply
 * goes from commitInviteCode's response listener into commitCallback. There the server's message
 * is shown, and on status 1 or 2 the listener is called after a short delay and the dialog closes.
 * success is set by commitCallback and handed to the optional stop listener in onStop.
 */
package com.britelin.minicooker.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.spread_activity.NoMemberCodeActivity;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.listener.OnBackListener;
import com.britelin.minicooker.listener.ShowInviteDialogListener;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ShowInviteDialog extends Dialog implements ActivityConstrains {
    private Activity context;
    TextView addDefaultMemberButton;
    /**
     * Set only when the server accepts a code; reported to stopListener whenever the dialog stops.
     */
    boolean success = false;
    EditText inviteCodeEdit;
    private UserInfo userInfo;
    /**
     * Created with the dialog, so the delayed callbacks run on the looper of the thread that
     * builds it.
     */
    Handler handler = new Handler();
    ShowInviteDialogListener dialogListener;

    /**
     * Set through the three-argument boolean constructor; when true, initData reveals the button
     * that opens NoMemberCodeActivity.
     */
    private boolean showAddDefaultMemberButton = false;
    OnBackListener stopListener;
    /**
     * When given, initData prefills the code field with it.
     */
    private String defaultInviteCode;

    public ShowInviteDialog(Activity context, ShowInviteDialogListener dialogListener) {
        super(context, R.style.LoginDialog);
        this.context = context;
        this.dialogListener = dialogListener;
    }

    public ShowInviteDialog(Activity context, ShowInviteDialogListener dialogListener, boolean showAddDefaultMemberButton) {
        this(context, dialogListener);
        this.showAddDefaultMemberButton = showAddDefaultMemberButton;
    }

    public ShowInviteDialog(Activity context, ShowInviteDialogListener dialogListener, String defaultInviteCode) {
        this(context, dialogListener);
        this.defaultInviteCode = defaultInviteCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_show_invite);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = AndroidTools.getDisplayWidthAndHeight(context)[0] * 4 / 5;  //设置dialog 在布局中的宽度
        getWindow().setAttributes(lp);
        findViews();
        setListeners();
        initData();
    }

    @Override
    public void findViews() {
        addDefaultMemberButton = findViewById(R.id.addDefaultMemberButton);
        inviteCodeEdit = findViewById(R.id.inviteCode);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.checkInvite).setOnClickListener((v) -> {
            // The code is trimmed first, so surrounding spaces don't count toward the length check
            // in commitInviteCode.
            String inviteCode = inviteCodeEdit.getText().toString().trim();
            commitInviteCode(inviteCode);
        });

        addDefaultMemberButton.setOnClickListener((v) -> {
            Intent i = new Intent(context, NoMemberCodeActivity.class);
            context.startActivity(i);
        });
    }

    @Override
    public void initData() {
        // Read here so commitInviteCode can attach username, token, nickname and id to the
        // request.
        userInfo = IncludeActivity.getUserInfo(context);
        if (showAddDefaultMemberButton) {
            addDefaultMemberButton.setVisibility(View.VISIBLE);
        }
        if (defaultInviteCode != null) {
            inviteCodeEdit.setText(defaultInviteCode);
        }
    }

    private void commitInviteCode(String inviteCode) {
        // Codes shorter than 4 characters are rejected locally and never sent: "123" fails, "1234"
        // goes on to the server.
        if (inviteCode.length() < 4) {
            showMessage("验证码不正确！");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("inviteCodeNumber", inviteCode);
        map.put("username", userInfo.getUsername());
        map.put("token", userInfo.getToken());
        map.put("nickName", userInfo.getNickname());
        // Concatenating with an empty string turns the numeric id into text, since the map holds
        // only strings.
        map.put("userId", "" + userInfo.getId());
        AndroidTools.getDataAsync("https://www.server.example/cooker/client/useInviteCode", new OkHttpResponseListener() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp body can be read only once, so it is kept in res for both branches
                // below.
                String res = response.body().string();
                // A bare "0" body means the login data was rejected. Anything else is read by
                // commitCallback as a JSON status reply.
                if (res.equals("0")) {
                    showMessage("登录信息错误，请重新登录！");
                } else {
                    commitCallback(res, inviteCode);
                }
            }
        }, map);

    }

    private void commitCallback(String res, final String inviteCode) {
        // An error page, an empty body or a reply without a status is a server error.
        JSONObject jsonObject = res.startsWith("{") ? JSONObject.parseObject(res) : null;
        if (jsonObject == null || jsonObject.getInteger("status") == null) {
            showMessage("系统错误！");
            return;
        }
        // The null check above ensures a status is present, so unboxing to int can't throw here.
        int status = jsonObject.getInteger("status");
        // Status 0 only shows the server's message and leaves the dialog open; any status other
        // than 0, 1 or 2 does nothing at all.
        switch (status) {
            case 0:
                showMessage(jsonObject.getString("message"));
                break;
            case 1:
                success = true;
                // The success message is shown first and stays visible for one second before the
                // listener gets true and the dialog closes.
                handler.postDelayed(()->{
                    dialogListener.clickCheckInvite(true, inviteCode);
                    dismiss();
                },1000);
                showMessage(jsonObject.getString("message"));
                break;
            case 2:
                // Status 2 shows no message; after 300 ms the listener gets false with the same
                // code and the dialog closes.
                handler.postDelayed(()->{
                    dialogListener.clickCheckInvite(false, inviteCode);
                    dismiss();
                },300);
                break;
        }
    }

    public void setOnStopListener(OnBackListener stopListener) {
        this.stopListener = stopListener;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs each time the dialog stops, including after the delayed dismiss, so the listener
        // sees true only after an accepted code.
        if (this.stopListener != null) {
            stopListener.listener(success);
        }
    }

    private void showMessage(String text) {
        TextView message = (TextView) findViewById(R.id.message);
        // Responses arrive from the network callback, so the text is set through the activity's UI
        // thread, while the view is looked up on the calling thread.
        context.runOnUiThread(() -> message.setText(text));
    }
}
