/*
 * Button that, while setSpicy(true) is in effect, draws over its normal rendering a red outlined
 * circle near its right edge with the character 辣 inside, sized from half its text size. onDraw
 * reads the flag on each draw, and setSpicy does not request a redraw.
 */
package com.britelin.minicooker.ext.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class FormulaButton extends Button {

    private boolean isSpicy = false;

    public FormulaButton(Context context) {
        super(context);
    }

    public FormulaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormulaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FormulaButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setSpicy(boolean spicy) {
        isSpicy = spicy;
    }

    // shared by all buttons, created on first use
    private static Paint mPaint;

    /**
     * The text size comes from whichever button builds the shared paint first; later buttons reuse
     * that size for the glyph, while the circle radius and offsets still follow each button's own
     * text size.
     */
    private Paint mPaint() {
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setTextSize(getCTextSize());
            mPaint.setColor(Color.RED);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
        }
        return mPaint;
    }

    private int getCTextSize() {
        return (int)(getTextSize() * 0.5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSpicy) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            // Example: width 300 and text size 40 give cx = 252 and a circle radius of 20; the
            // glyph is drawn at x = 242 with its baseline 10 below cy, which centers it roughly in
            // the circle.
            int cx = w - (int)(getTextSize() * 1.2);
            int cy = h / 2;
            canvas.drawText("辣", cx - getCTextSize() / 2, cy + getCTextSize() / 2, mPaint());
            canvas.drawCircle(cx, cy, getCTextSize(), mPaint());
        }
    }
}
