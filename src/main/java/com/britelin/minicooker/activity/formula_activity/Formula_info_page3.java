/*
 * Static builders that create a view, give it LinearLayout params and append it to the given
 * parent. Each returns the view so the caller can wire it up. A typical row is made with
 * addItemLinearLayout and then filled with weighted text views or buttons.
 */
package com.britelin.minicooker.activity.formula_activity;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.minicooker.newview.MyTextView;

public class Formula_info_page3 {

    public static TextView addTextView(String text, LinearLayout pLayout, int weight, Context context){
        TextView t1 = new TextView(context);
        LinearLayout.LayoutParams t1Param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,weight);
        t1.setLayoutParams(t1Param);
        t1.setText(text);
        pLayout.addView(t1);
        return t1;
    }

    /**
     * Same as addTextView, but builds a MyTextView.
     */
    public static MyTextView addMyTextView(String text, LinearLayout pLayout, int weight, Context context){
        MyTextView t1 = new MyTextView(context);
        LinearLayout.LayoutParams t1Param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,weight);
        t1.setLayoutParams(t1Param);
        t1.setText(text);
        pLayout.addView(t1);
        return t1;
    }

    public static LinearLayout addItemLinearLayout(LinearLayout pLayout, Context context){
        LinearLayout linearLayout = new LinearLayout(context);
        // Rows take no weight and lay out their children one after another horizontally.
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(linearLayoutParam);
        // The row is attached before any children are added, so it is already in the parent when
        // they are filled in.
        pLayout.addView(linearLayout);
        return linearLayout;
    }

    public static Button addItemButton(String text, LinearLayout pLayout, int weight, Context context){
        // Defaults to full width and wrapped height; the overload below takes explicit w and h,
        // either sizes or the LayoutParams constants.
        return addItemButton(text,pLayout,weight,context,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static Button addItemButton(String text, LinearLayout pLayout, int weight, Context context, int w, int h){
        Button t1 = new Button(context);
        LinearLayout.LayoutParams t1Param = new LinearLayout.LayoutParams(w,h,weight);
        t1.setLayoutParams(t1Param);
        t1.setText(text);
        pLayout.addView(t1);
        return t1;
    }
}
