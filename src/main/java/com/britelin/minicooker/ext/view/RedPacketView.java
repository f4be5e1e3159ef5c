/*
 * Animates packets falling down the view and lets the user tap them. startRain drives step from a
 * repeating ValueAnimator. Each step may spawn a packet, moves every packet by its speed, drops
 * those below the bottom and requests a redraw. onDraw paints the current list. A tap removes the
 * topmost packet it hits and passes it to the listener.
 */
package com.britelin.minicooker.ext.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Red-packet rain: startRain() lets packets fall until the view leaves the window; a tapped packet
 * is removed and handed to the OnRedPacketClickListener.
 */
public class RedPacketView extends View {

    public interface OnRedPacketClickListener {
        void onRedPacketClickListener(RedPacket redPacket);
    }

    private final List<RedPacket> redPackets = new ArrayList<>();
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private OnRedPacketClickListener onRedPacketClickListener;
    private int frame = 0;

    public RedPacketView(Context context) {
        super(context);
    }

    public RedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedPacketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRedPacketClickListener(OnRedPacketClickListener onRedPacketClickListener) {
        this.onRedPacketClickListener = onRedPacketClickListener;
    }

    /**
     * Any previous animator is stopped first, so repeated calls never run two loops at once.
     */
    public void startRain() {
        stopRain();
        // The values and the one-second duration serve only as a clock; the INFINITE repeat keeps
        // step firing on each animation frame until stopRain.
        animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> step());
        animator.start();
    }

    public void stopRain() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void step() {
        int w = getWidth();
        // Every 20th frame spawns one packet, and nothing spawns before layout (width 0); frame++
        // is only evaluated when the width is above 0.
        if (w > 0 && frame++ % 20 == 0) {
            // A packet is one sixth of the width and 1.4 times as tall; e.g. a width of 600 gives
            // 100×140 px.
            int size = w / 6;
            // x lies in [0, w - size) so the packet stays inside the view, y starts one packet
            // height above the top, and speed is 4 to 11 px per frame.
            redPackets.add(new RedPacket(random.nextInt(w - size), -size * 1.4f, 4 + random.nextInt(8), size, (int) (size * 1.4f)));
        }
        // The loop runs backwards so that removing an element does not skip the next one.
        for (int i = redPackets.size() - 1; i >= 0; i--) {
            RedPacket p = redPackets.get(i);
            p.y += p.speed;
            // A packet is removed once its top passes the bottom edge.
            if (p.y > getHeight()) redPackets.remove(i);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (RedPacket p : redPackets) {
            // Each packet is a red rounded rectangle with a gold circle in the centre whose radius
            // is one fifth of the width.
            paint.setColor(Color.rgb(220, 30, 30));
            canvas.drawRoundRect(new RectF(p.x, p.y, p.x + p.width, p.y + p.height), 10, 10, paint);
            paint.setColor(Color.rgb(250, 200, 60));
            canvas.drawCircle(p.x + p.width / 2f, p.y + p.height / 2f, p.width / 5f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The search starts from the end, the most recently spawned packet, so overlapping
            // packets resolve to the one drawn on top.
            for (int i = redPackets.size() - 1; i >= 0; i--) {
                RedPacket p = redPackets.get(i);
                if (p.isHit(event.getX(), event.getY())) {
                    redPackets.remove(i);
                    if (onRedPacketClickListener != null) onRedPacketClickListener.onRedPacketClickListener(p);
                    // Consuming the down event ends handling here, while a tap that misses falls
                    // through to the default handling.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach keeps the infinite animator from running on and holding the view
        // after it leaves the window.
        stopRain();
        super.onDetachedFromWindow();
    }
}
