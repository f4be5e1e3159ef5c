/*
 * Flashes the row of the cooking item that the CookingTimer reports as current, switching its
 * background between the shared static color and transparent every 400 ms. Each run reposts itself
 * only while the timer's isState() is true, so the blinking ends once the timer stops running and
 * needs start() again.
 */
package com.britelin.minicooker.activity.formula_activity.help;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

public class ShanShuoCooking implements Runnable {
    public static int color = Color.WHITE;
    public boolean state;
    Handler mHandler2 = new Handler();
    CookingTimer cookingTimer;
    /**
     * changeStatus holds the child index last flashed, one past the item index; starting at 1
     * matches item 0.
     */
    int changeStatus = 1;

    public ShanShuoCooking(CookingTimer cookingTimer) {
        this.cookingTimer = cookingTimer;
    }

    public void start() {
        mHandler2.postDelayed(this, 400);
    }

    public void run() {
        if (cookingTimer.isState()) {
            LinearLayout l;
            if (state) {
                state = false;
                l = (LinearLayout) getNowTimeCookingItemView((LinearLayout) cookingTimer.getMainLayout());
                l.setBackgroundColor(color);
            } else {
                state = true;
                l = (LinearLayout) getNowTimeCookingItemView((LinearLayout) cookingTimer.getMainLayout());
                l.setBackgroundColor(Color.TRANSPARENT);
            }
            start();
        }
    }

    public void stop() {
        cookingTimer.getMainLayout().setBackgroundColor(Color.TRANSPARENT);
        mHandler2.removeCallbacks(this);
    }

    /**
     * 获取一个正在变色的View
     */
    public View getNowTimeCookingItemView(LinearLayout mainLayout) {
        int i = cookingTimer.getNowCookingItemIndex();
        i = i + 1;
        // When the item moves on, for example from index 0 to 1, child 1 is cleared to transparent
        // and child 2 becomes the flashing one.
        if (changeStatus != i) {
            int old = changeStatus;
            changeStatus = i;
            shanShuoChange(mainLayout.getChildAt(old), mainLayout.getChildAt(changeStatus));
        }
        return mainLayout.getChildAt(i);
    }
    public void shanShuoChange(View oldView, View newView) {
        oldView.setBackgroundColor(Color.TRANSPARENT);
    }
}
