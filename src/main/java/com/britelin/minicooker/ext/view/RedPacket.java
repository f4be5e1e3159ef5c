/*
 * Mutable state of one falling packet, updated in place by RedPacketView on every frame and
 * hit-tested when the user taps.
 */
package com.britelin.minicooker.ext.view;

/**
 * One falling red packet of RedPacketView: position, size and falling speed (pixels per frame).
 */
public class RedPacket {
    public float x;
    public float y;
    public float speed;
    public int width;
    public int height;

    public RedPacket(float x, float y, float speed, int width, int height) {
        this.x = x;
        this.y = y;
        this.speed = speed;
        this.width = width;
        this.height = height;
    }

    /**
     * Edges count as hits; e.g. with x 10 and width 50, px from 10 to 60 inclusive is accepted.
     */
    public boolean isHit(float px, float py) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }
}
