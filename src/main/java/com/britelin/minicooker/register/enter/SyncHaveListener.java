/*
 * Receives the outcome of a formula sync as a success flag and a message.
 */
package com.britelin.minicooker.register.enter;

/**
 * 同步已有配方的监听接口
 */
public interface SyncHaveListener {

    void back(boolean flag,String msg);

}
