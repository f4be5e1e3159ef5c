/*
 * Callback that receives a user's VIP record as a fastjson object.
 */
package com.britelin.minicooker.listener;

import com.alibaba.fastjson.JSONObject;

public interface GetUserVipListener {
    void getUserVipListener(JSONObject userVip);
}
