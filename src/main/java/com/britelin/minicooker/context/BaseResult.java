/*
 * Holds one server reply, made of a success flag, a message and a JSON data object, with a no-arg
 * constructor and setters so a JSON library can fill it.
 */
package com.britelin.minicooker.context;

import com.alibaba.fastjson.JSONObject;

/**
 * Server reply {ok, msg, data}.
 */
public class BaseResult {

    /**
     * A primitive boolean defaults to false when the reply lacks the field.
     */
    private boolean ok;
    private String msg;
    private JSONObject data;

    public BaseResult() {
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
