/*
 * A single-method callback, so a caller can pass a lambda taking the flag, the activity and the
 * parsed reply.
 */
package com.britelin.minicooker.window.redPacket;

import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.activity.red_packet.pojo.RedPacketActivity;

/**
 * Result of the "alive red-packet activity" query: the activity and the whole server reply, or
 * (false, null, null).
 */
public interface SuccessCallBack {
    void success(boolean success, RedPacketActivity activity, JSONObject json);
}
