/*
 * Blinks a set of view groups between two colors. start() posts run() after speed milliseconds,
 * and each run paints every group with changeColors[0] or changeColors[1] by state, then reposts
 * itself, so blinking goes on until stop(). stop() cancels the pending run and restores each group
 * from oldColorList, or makes it transparent when no list was set.
 */
package com.britelin.minicooker.newview;

import android.os.Handler;
import android.view.ViewGroup;

/**
 * 闪烁控件
 */
public class Shanshuo implements Runnable {
    public boolean state;

    /**
     * Delay in milliseconds between toggles, passed to postDelayed.
     */
    public int speed;// 闪烁速度
    /**
     * Must be set before start(), because run() loops over it with no null check.
     */
    ViewGroup[] viewGroupList;

    public void setViewGroupList(ViewGroup[] viewGroupList) {
        this.viewGroupList = viewGroupList;
    }

    /**
     * Matched by index to viewGroupList, so it needs at least as many entries.
     */
    int[] oldColorList = null;

    public void setOldColorList(int[] oldColorList) {
        this.oldColorList = oldColorList;
    }

    Handler mHandler = new Handler();
    /**
     * Needs at least two entries; index 0 and index 1 alternate.
     */
    int[] changeColors;

    public Shanshuo(int speed, int[] changeColors) {
        this.changeColors = changeColors;
        this.speed = speed;
    }

    public void start() {
        mHandler.postDelayed(this, speed);
    }

    public void run() {
        if (state) {
            state = false;
            for (ViewGroup viewGroup : viewGroupList) {
                viewGroup.setBackgroundColor(changeColors[0]);
            }
        } else {
            state = true;
            for (ViewGroup viewGroup : viewGroupList) {
                viewGroup.setBackgroundColor(changeColors[1]);
            }
        }
        start();
    }

    public void stop() {
        mHandler.removeCallbacks(this);
        for (int i = 0; viewGroupList != null && i < viewGroupList.length; i++) {
            if (oldColorList == null) {
                viewGroupList[i].setBackgroundColor(0x00000000);
            } else {
                viewGroupList[i].setBackgroundColor(oldColorList[i]);
            }
        }

    }
}
