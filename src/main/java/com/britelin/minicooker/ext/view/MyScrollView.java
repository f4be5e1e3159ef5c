/*
 * Lets a ScrollView's touch scrolling be turned on and off at run time through one flag that both
 * touch hooks read.
 */
package com.britelin.minicooker.ext.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose user scrolling can be switched off (setScroll(false)); code can still scroll it.
 */
public class MyScrollView extends ScrollView {

    private boolean scroll = true;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off the view never intercepts, so touches go straight to its children.
        return scroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrolling is off, returning false leaves touches unhandled here, while scrollTo and
        // smoothScrollTo still move the content.
        return scroll && super.onTouchEvent(ev);
    }
}
