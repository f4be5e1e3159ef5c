/*
 * Holds a user's id, username, nickname, phone and token, built by setters or by the four-argument
 * constructor, with no validation of any field.
 */
package com.britelin.minicooker.pojo;

public class UserInfo {

    private Integer id;
    private String username;
    private String nickname;
    private String phone;
    private String token;

    public UserInfo() {
    }

    /**
     * Sets every field except phone, which stays null until setPhone is called; a phone from
     * CheckUtil.isPhone checks must be added afterwards.
     */
    public UserInfo(Integer id, String username, String nickname, String token) {
        this.id = id;
        this.username = username;
        this.nickname = nickname;
        this.token = token;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
