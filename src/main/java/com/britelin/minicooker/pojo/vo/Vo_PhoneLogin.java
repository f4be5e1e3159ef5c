/*
 * Holds the fields returned for a phone login: user id, username, token, nickname, phone and a
 * newUser flag. Each setter returns this, so setters can be chained.
 */
package com.britelin.minicooker.pojo.vo;

public class Vo_PhoneLogin {

    private Integer id;
    // 昵称
    private String nickname;

    private String token;

    private String username;

    /**
     * Kept as a primitive int, so the no-argument constructor leaves it at 0, while the other
     * fields start as null.
     */
    private int newUser;

    private String phone;

    /**
     * Parameter order differs from field order. Username, token, nickname and phone are all
     * Strings, so the compiler will not catch them passed in the wrong order.
     */
    public Vo_PhoneLogin(Integer id, String username, String token, String nickname, String phone, int newUser) {
        this.id = id;
        this.username = username;
        this.token = token;
        this.nickname = nickname;
        this.phone = phone;
        this.newUser = newUser;
    }

    public int getNewUser() {
        return newUser;
    }

    /**
     * Returns this so setters chain, e.g. new Vo_PhoneLogin().setId(5).setNewUser(1).
     */
    public Vo_PhoneLogin setNewUser(int newUser) {
        this.newUser = newUser;
        return this;
    }

    public Vo_PhoneLogin() {
    }

    public Integer getId() {
        return id;
    }

    public Vo_PhoneLogin setId(Integer id) {
        this.id = id;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public Vo_PhoneLogin setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getToken() {
        return token;
    }

    public Vo_PhoneLogin setToken(String token) {
        this.token = token;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public Vo_PhoneLogin setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public Vo_PhoneLogin setPhone(String phone) {
        this.phone = phone;
        return this;
    }
}
