/*
 * The single call a screen needs to show a red-packet dialog for a given red-packet activity.
 */
package com.britelin.minicooker.window.redPacket;

import com.britelin.minicooker.activity.red_packet.pojo.RedPacketActivity;

/**
 * Dialog that opens one red packet of the given activity.
 */
public interface RedPacketDialog {
    void show(RedPacketActivity activity);
}
