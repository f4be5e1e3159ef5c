/*
 * Callback delivering mobile, sex, status and token after a login.
 */
package com.britelin.minicooker.listener;

public interface OnLoginSucesslistener {
     void onBack(String mobile, String sex, Integer statu,String token);
}
