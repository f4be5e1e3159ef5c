/*
 * A TextView that installs its own click handler in each constructor and passes clicks on to a
 * caller-supplied listener only while the flag set through setClickLock is true, so
 * setOnClickListener just records that listener.
 */
package com.britelin.minicooker.ext.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ReloadTextView extends TextView {
    View.OnClickListener onClickListener;
    private boolean clickLock = false;
    Context context;

    public ReloadTextView(Context context) {
        super(context);
        initOnClickListener();
        this.context = context;
    }

    public ReloadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOnClickListener();
    }

    public ReloadTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOnClickListener();
    }

    private void initOnClickListener() {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive while the flag is false are dropped and never reach the
                // stored listener.
                if (clickLock) {
                    onClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Overridden so the handler installed at construction is never replaced; the given listener is
     * only stored for forwarding.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.onClickListener = l;
    }

    public void setClickLock(boolean clickLock) {
        this.clickLock = clickLock;
    }
}
