/*
 * Blinks the row of the current cooking step inside the cooking timer's main layout. start() posts
 * run() on a Handler after 400 ms. While the timer's isState() is true, each run switches the
 * current row between the static color and transparent, then posts itself again.
 * getNowTimeCookingItemView clears the previously blinked row when the step changes, and stop()
 * cancels the pending run.
 */
package com.britelin.minicooker.newview;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.britelin.minicooker.activity.formula_activity.help.CookingTimer;

/**
 * 闪烁控件
 */
public class ShanShuoCooking implements Runnable {
    /**
     * When true, the next tick paints the row with color; when false, it paints the row
     * transparent.
     */
    public boolean state;
    Handler mHandler2 = new Handler();
    CookingTimer cookingTimer;
    /**
     * Child index blinked last. It starts at 1, which is the child for step index 0 after the
     * plus-one offset.
     */
    int changeStatus = 1;// 假装对应0，初始化为1
    /**
     * Static, so every instance blinks with the same color; the default is opaque white.
     */
    public static int color = 0xffffffff;

    public ShanShuoCooking(CookingTimer cookingTimer) {
        this.cookingTimer = cookingTimer;
    }

    public void start() {
        mHandler2.postDelayed(this, 400);
    }

    public void run() {
        // Once isState() is false, run neither toggles nor reposts, so the blinking ends by
        // itself.
        if (cookingTimer.isState()) {
            if (state) {
                state = false;
                LinearLayout layout = (LinearLayout) getNowTimeCookingItemView((LinearLayout) cookingTimer.getMainLayout());
                layout.setBackgroundColor(color);
            } else {
                state = true;
                LinearLayout layout = (LinearLayout) getNowTimeCookingItemView((LinearLayout) cookingTimer.getMainLayout());
                layout.setBackgroundColor(0x00000000);
            }
            start();
        }

    }

    public void stop() {
        cookingTimer.getMainLayout().setBackgroundColor(0x00000000);
        mHandler2.removeCallbacks(this);
    }

    /**
     * 炒制闪烁
     */
    public View getNowTimeCookingItemView(LinearLayout mainLayout) {
        int index = cookingTimer.getNowCookingItemIndex();

        // Children are offset by one from step indexes: step 2 maps to child 3, and child 0 is
        // never blinked.
        index++;
        // Example: changeStatus is 1 and the step becomes 1, giving index 2, so child 1 is cleared
        // and changeStatus becomes 2.
        if (changeStatus != index) {
            int temp = changeStatus;
            changeStatus = index;
            shanShuoChange(mainLayout.getChildAt(temp), mainLayout.getChildAt(changeStatus));
        }
        return mainLayout.getChildAt(index);
    }

    public void shanShuoChange(View vOld, View vNew) {
        vOld.setBackgroundColor(0x00000000);
    }
}
