/*
 * Carries the fields sent when a user changes nickname and password: the login name and token that
 * identify the user, the new nickname, and the password typed twice. It only stores values.
 */
package com.britelin.minicooker.activity.userinfo_activity.vo;

/**
 * 修改昵称和密码时提交的信息
 */
public class ResetUserInfoVo {
    private String username;

    private String token;

    private String nickname;

    private String passwordText;

    /**
     * This is the second entry of the password; nothing here compares it with passwordText, so any
     * match check is left to the caller.
     */
    private String passwordText2;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPasswordText() {
        return passwordText;
    }

    public void setPasswordText(String passwordText) {
        this.passwordText = passwordText;
    }

    public String getPasswordText2() {
        return passwordText2;
    }

    public void setPasswordText2(String passwordText2) {
        this.passwordText2 = passwordText2;
    }
}
