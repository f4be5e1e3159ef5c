/*
 * Static helpers that each create one view (a TextView, a horizontal LinearLayout row or a
 * Button), give it LinearLayout parameters, append it to the given parent and return it so the
 * caller can configure it further.
 */
package com.britelin.minicooker.activity.formula_activity.help;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DynamicCreateView {
        /**
         * The weight only shares out spare space when the parent lays its children out along that
         * axis, as the horizontal rows from addItemLinearLayout do.
         */
        public static TextView addTextView(String s, LinearLayout parentLayout, int weight, Context context){
            TextView t1 = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        t1.setLayoutParams(params);
        t1.setText(s);
        parentLayout.addView(t1);
        return t1;
    }
    /**
     * Returns the new full-width horizontal row, ready to receive items from the other helpers.
     */
    public static LinearLayout addItemLinearLayout(LinearLayout parentLayout, Context context){
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(params);
        parentLayout.addView(linearLayout);
        return linearLayout;
    }
    /**
     * Defaults to full width and content height; the six-argument overload lets callers pick the
     * size.
     */
    public static Button addItemButton(String s, LinearLayout parentLayout, int weight, Context context){
        return addItemButton( s,  parentLayout,  weight,  context,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    public static Button addItemButton(String s, LinearLayout parentLayout, int weight, Context context,int width, int height){

        Button t1 = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, height, weight);
        t1.setLayoutParams(params);
        t1.setText(s);
        parentLayout.addView(t1);
        return t1;
    }
}
