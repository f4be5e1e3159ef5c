/*
 * Callback delivering a red packet activity object with a boolean result.
 */
package com.britelin.minicooker.listener;

import com.britelin.minicooker.activity.red_packet.pojo.RedPacketActivity;

public interface RedPacketActivityListener {
    void redPacketActivityResult(boolean result, RedPacketActivity redPacketActivity);
}
