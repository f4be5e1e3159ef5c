/*
 * Swaps a button's background on touch: pressing sets the down drawable, and lifting or cancelling
 * restores the normal drawable. The caller must set both drawables; until then the background set
 * elsewhere stays.
 */
package com.britelin.minicooker.ext.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Button that shows the BG drawable normally and the down drawable while it is pressed.
 */
public class MyButton extends Button {

    private Drawable bgDrawable;
    private Drawable downDrawable;

    public MyButton(Context context) {
        super(context);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBGDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public Drawable getBGDrawable() {
        return bgDrawable;
    }

    public void setDownDrawable(Drawable downDrawable) {
        this.downDrawable = downDrawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A null drawable leaves the current background unchanged, so setting only one of
                // the two still works.
                if (downDrawable != null) setBackground(downDrawable);
                break;
            case MotionEvent.ACTION_UP:
            // A cancel, e.g. when a parent takes over the gesture, also restores the normal
            // background so the button is not left looking pressed.
            case MotionEvent.ACTION_CANCEL:
                if (bgDrawable != null) setBackground(bgDrawable);
                break;
        }
        // Calling super keeps normal clicks and the pressed state working.
        return super.onTouchEvent(event);
    }
}
