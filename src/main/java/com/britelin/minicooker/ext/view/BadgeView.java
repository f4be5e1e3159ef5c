/*
 * Draws a small red rounded label with white count text and attaches it to another view. The
 * constructor styles it and sets default FrameLayout parameters at the top end. setBadgeCount
 * always updates text and visibility together. setTargetView moves the badge into a FrameLayout
 * over the target and wraps the target when needed. setBadgeGravity relies on the FrameLayout
 * parameters set in the constructor.
 */
package com.britelin.minicooker.ext.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Red count badge laid over a target view. The count 0 hides it unless isZeroDisplay(true), which
 * shows it as an empty dot.
 */
public class BadgeView extends TextView {

    private boolean zeroDisplay = false;
    private int badgeCount = 0;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(dip(9));
        setBackground(bg);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setMinWidth(dip(12));
        setMinHeight(dip(12));
        setPadding(dip(5), 0, dip(5), 0);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        // Runs the normal update, so a new badge starts with empty text and stays hidden unless
        // zeroDisplay is set.
        setBadgeCount(0);
    }

    private int dip(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void isZeroDisplay(boolean zeroDisplay) {
        this.zeroDisplay = zeroDisplay;
        // Re-applies the stored count so the new rule for zero takes effect at once.
        setBadgeCount(badgeCount);
    }

    public void setBadgeCount(int count) {
        badgeCount = count;
        // Zero shows no text, so with zeroDisplay the badge is an empty red dot; a negative count
        // is shown as written, e.g. "-1".
        setText(count == 0 ? "" : String.valueOf(count));
        setVisibility(count != 0 || zeroDisplay ? View.VISIBLE : View.GONE);
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeGravity(int gravity) {
        // The cast needs FrameLayout.LayoutParams, as set in the constructor; if other
        // LayoutParams were set on the badge, it throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * Puts the badge over target: into target's parent if that is a FrameLayout, else into a new
     * FrameLayout that takes target's place. Calling it again for the same target changes nothing.
     */
    public void setTargetView(View target) {
        if (target == null) {
            return;
        }
        // The target must already have a parent ViewGroup; with none, parent is null and the
        // addView calls below fail.
        ViewGroup parent = (ViewGroup) target.getParent();
        // If the badge already sits in this parent, e.g. after an earlier call for the same
        // target, nothing moves.
        if (getParent() == parent) {
            return;
        }
        // The badge leaves its previous parent first, because Android throws IllegalStateException
        // when adding a view that still has a parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        // The wrapper takes the target's index and layout params, so siblings and the target's
        // size in the original parent stay as they were, and the target then fills the wrapper.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, the badge is drawn on top of it.
        container.addView(this);
    }
}
