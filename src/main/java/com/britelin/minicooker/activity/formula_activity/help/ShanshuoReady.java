/*
 * Alternates the background of a set of view groups between changeColors[0] and changeColors[1]
 * every speed milliseconds until stop, then restores the saved colors or transparent.
 * setViewGroupList must come before start, and changeColors needs two entries.
 */
package com.britelin.minicooker.activity.formula_activity.help;

import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;

public class ShanshuoReady implements Runnable {
    public boolean state;
    Handler mHandler = new Handler();
    ViewGroup[] viewGroupList;
    int[] oldColorList = null;
    public int speed;
    int[] changeColors;
    public ShanshuoReady(int speed, int[] changeColors) {
        this.changeColors = changeColors;
        this.speed = speed;
    }
    public void setViewGroupList(ViewGroup[] viewGroupList) {
        this.viewGroupList = viewGroupList;
    }
    public void setOldColorList(int[] oldColorList) {
        this.oldColorList = oldColorList;
    }
    public void start() {
        mHandler.postDelayed(this, speed);
    }
    public void run() {
        // state starts false, so the first tick applies changeColors[1]; the repost is
        // unconditional, so only stop ends the loop.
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
        if (viewGroupList != null) {
            for(int i = 0; i < viewGroupList.length ; i++) {
                // oldColorList is read by position, so it must be at least as long as
                // viewGroupList.
                if (oldColorList == null) {
                    viewGroupList[i].setBackgroundColor(Color.TRANSPARENT);
                } else {
                    viewGroupList[i].setBackgroundColor(oldColorList[i]);
                }
            }
        }
    }
}
