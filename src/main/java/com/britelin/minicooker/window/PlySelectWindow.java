/*
 * Popup for the pay-selection layout: the constructor builds it at full width and screen height,
 * focusable and animated with pop_anim, and show() places it at the screen width and height
 * offsets from the top-left corner.
 */
package com.britelin.minicooker.window;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.britelin.minicooker.R;
import com.britelin.minicooker.util.AndroidTools;

/**
 * 支付选择的弹窗
 */
public class PlySelectWindow {
    Context context;
    PopupWindow mPopWindow;
    View contentView;

    public PlySelectWindow(Context context){
        this.context = context;
        int[] s = AndroidTools.getDisplayWidthAndHeight(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.window_pay_select, null);
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, s[1], true);
        mPopWindow.setAnimationStyle(R.style.pop_anim);
    }


    /**
     * 显示窗口
     */
    public void show() {

        int[] s = AndroidTools.getDisplayWidthAndHeight(context);
        //在指定坐标位置显示，坐标以左上角为原点
        View rootview = LayoutInflater.from(context).inflate(R.layout.activity_order, null);
        // The inflated activity_order view is used only as the parent argument to showAtLocation.
        mPopWindow.showAtLocation(rootview, Gravity.NO_GRAVITY, s[0], s[1]);
    }
}
