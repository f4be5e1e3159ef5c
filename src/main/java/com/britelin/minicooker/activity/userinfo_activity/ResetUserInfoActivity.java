/*
 * Lets a logged-in user set a nickname and password, and is opened from PhoneLoginActivity for new
 * users. initData seeds vo with the username and token from the inherited userInfo and shows the
 * username. A submit click copies the three inputs into vo and runs check(); only if check()
 * passes does submit() post the username, token, nickname and password. On an ok reply the local
 * nickname is updated through userInfoManager, the screen finishes and MainLoginActivity.STATE
 * becomes "close".
 */
package com.britelin.minicooker.activity.userinfo_activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.FilterLoginActivity;
import com.britelin.minicooker.activity.userinfo_activity.vo.ResetUserInfoVo;
import com.britelin.minicooker.context.BaseResult;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.CheckUtil;

import java.util.HashMap;
import java.util.Map;

public class ResetUserInfoActivity  extends FilterLoginActivity implements ActivityConstrains {
    EditText nickname, passwordText, passwordText2;
    TextView message,phoneText;
    Button submit;
    /**
     * Holds the form state; its username and token come from userInfo, and the other fields are
     * refreshed from the inputs on each click.
     */
    ResetUserInfoVo vo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_user_info);
        findViews();
        setListeners();
        initData();
    }

    /**
     * Only passwordText is sent; passwordText2 is used only for the match check.
     */
    public void submit(){
        Map<String,String> map=new HashMap<>();
        map.put("username",vo.getUsername());
        map.put("token",vo.getToken());
        map.put("nickname",vo.getNickname());
        map.put("passwordText",vo.getPasswordText());
        AndroidTools.getDataAsync("https://www.cooker-server.example/app/client/resetUserInfo", (call, response) -> {
            // A non-success HTTP status leaves the message view unchanged.
            if (response.isSuccessful()) {
                String resultJson = response.body().string();
                BaseResult result = JSON.parseObject(resultJson, BaseResult.class);
                if (result.isOk()) {
                    runOnUiThread(() -> {
                        message.setText("修改成功！");
                        // Only the nickname is written to the stored user info; the password is
                        // kept nowhere on the device by this code.
                        userInfo.setNickname(vo.getNickname());
                        userInfoManager.updateNickName(userInfo);
                        finish();
                        MainLoginActivity.STATE="close";
                    });
                }else{
                    runOnUiThread(()->message.setText(result.getMsg()));
                }
            }
        }, map);
    }

    @Override
    public void findViews() {
        submit = (Button) findViewById(R.id.submit);
        nickname = (EditText) findViewById(R.id.nickname);
        passwordText = (EditText) findViewById(R.id.passwordText);
        passwordText2 = (EditText) findViewById(R.id.passwordText2);
        message = (TextView) findViewById(R.id.message);
        phoneText = (TextView) findViewById(R.id.phoneText);
    }

    @Override
    public void setListeners() {
        submit.setOnClickListener((e) -> {
            // The inputs are copied into vo before check(), because check() validates vo rather
            // than the views.
            vo.setNickname(nickname.getText().toString());
            vo.setPasswordText(passwordText.getText().toString());
            vo.setPasswordText2(passwordText2.getText().toString());
            if(check()){
                submit();
            }
        });
    }

    @Override
    public void initData() {
        // Runs after setListeners, but vo is first read only when submit is clicked.
        vo = new ResetUserInfoVo();
        vo.setUsername(userInfo.getUsername());
        vo.setToken(userInfo.getToken());
        phoneText.setText(vo.getUsername());
    }

    /**
     * The rules are checked in order and only the first failure is shown; for example, a nickname
     * with passwords "abc" and "abd" fails only the third rule.
     */
    private boolean check(){
        if(!CheckUtil.notNull(vo.getNickname())){
            message.setText("昵称不能为空！");
            return false;
        }
        if(!CheckUtil.notNull(vo.getPasswordText())){
            message.setText("密码不能为空！");
            return false;
        }
        if(!vo.getPasswordText().equals(vo.getPasswordText2())){
            message.setText("两次密码不一致！");
            return false;
        }
        return true;
    }
}
