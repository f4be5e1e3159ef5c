/*
 * Callback receiving a guide view and the motion event touching its mask.
 */
package com.britelin.minicooker.listener;

import android.view.MotionEvent;

import com.britelin.minicooker.ext.view.GuideView;

/**
 * 指导视图手指遮罩层监听
 */
public interface GuideViewHViewOnClickListener {
    void onClick(GuideView guideView, MotionEvent event);

}
