/*
 * A TextView subclass that adds nothing: both constructors pass straight to TextView, so it
 * behaves exactly like one.
 */
package com.britelin.minicooker.newview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Plain TextView for the formula info rows.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
