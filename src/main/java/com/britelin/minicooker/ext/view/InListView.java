/*
 * Makes a ListView grow to the full height of all its rows, so an enclosing scroll container does
 * the scrolling instead.
 */
package com.britelin.minicooker.ext.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView inside a ScrollView: measures all its rows, so it does not scroll itself.
 */
public class InListView extends ListView {

    public InListView(Context context) {
        super(context);
    }

    public InListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge bound makes ListView measure every row and sum their heights, and
        // the value is shifted right by two because the top two bits of a measure spec hold the
        // mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
