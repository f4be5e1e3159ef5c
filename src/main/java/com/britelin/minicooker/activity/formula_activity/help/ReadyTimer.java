/*
 * Runs a one-shot countdown in whole seconds, showing the remaining time in a TextView and playing
 * a sound while it runs. initReadyTimer must come first, because it sets the Handler and view that
 * the other methods use. start then posts the object itself to the Handler once a second, and run
 * lowers the shared surplusTime only while counting; at zero, run fires the alert and stops.
 * continueOrSuspend pauses and resumes the count, and reStart recomputes the remainder from the
 * wall-clock end time.
 */
package com.britelin.minicooker.activity.formula_activity.help;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.util.LogUtil;
import com.britelin.minicooker.util.XmjsRemind;
import com.britelin.minicooker.util.XmjsTime;
import com.britelin.minicooker.util.XmjsTools;

public class ReadyTimer implements Runnable  {
    public TextView displayView;
    public XmjsTime startSysTime;
    public XmjsTime endSysTime;
    public Integer surplusTime;
    public Integer initialTime;

    public LayoutInflater layoutInflater;

    Handler mHandler = null;
    MediaPlayer mPlayer = null;

    /**
     * isStart marks a countdown in progress, paused or not; state marks it as actually counting,
     * so a paused timer has isStart true and state false.
     */
    private boolean isStart;
    private boolean state;
    public void initReadyTimer(Integer surplusTime, TextView displayView, Context context) {
        this.surplusTime = surplusTime;
        this.initialTime = surplusTime;
        this.displayView = displayView;
        this.layoutInflater = LayoutInflater.from(context);
        displayView.setText(XmjsTools.timeToTimeString(initialTime));
        // The no-argument Handler binds to the calling thread's Looper, so initialisation belongs
        // on the main thread, where displayView may be updated.
        mHandler = new Handler();
    }
    public void start() {
        if(!isStart) {
            // A zero or negative initial time never starts, so no sound plays and no tick is
            // posted.
            if(initialTime < 1) {
                return;
            }
            isStart = true;
            state = true;
            startSysTime = new XmjsTime();
            endSysTime = XmjsTime.addSecond(startSysTime, initialTime);
            surplusTime = initialTime;
            LogUtil.w(layoutInflater.getContext(), "开始播放音乐");
            mPlayer = XmjsRemind.soundRingRes(layoutInflater.getContext(), R.raw.jy);
            LogUtil.w(layoutInflater.getContext(), "开始计时");
            mHandler.postDelayed(this, 1000);
        }
    }
    public void run() {
        // While paused the tick still reposts every second but leaves surplusTime alone, so
        // resuming continues from the same value. Example with initialTime 3: ticks at about 1, 2
        // and 3 seconds show 2, 1 and 0, and the third tick rings and stops.
        if (state) {
            surplusTime--;
            displayView.setText(XmjsTools.timeToTimeString(surplusTime));
            XmjsRemind.resetRinges(mPlayer);
        }
        if (surplusTime > 0) {
            mHandler.postDelayed(this, 1000);
        } else {
            LogUtil.w(layoutInflater.getContext(), "run:stop");
            remind();
            stop();
        }
    }
    public void remind() {
        // The alert runs on its own thread so its sleeps don't hold up the Handler; it plays the
        // short sound four times, two seconds apart.
        new Thread(() -> {
            for(int i=0; i < 4; i++) {
                XmjsRemind.soundRingRes(layoutInflater.getContext(), R.raw.didi1000ms);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    public void continueOrSuspend() {
        if(isStart) {
            if(state) {
                state = false;
            } else {
                // On resume the finish time moves to now plus what is left, so the pause doesn't
                // count against the clock.
                startSysTime = new XmjsTime();
                endSysTime = XmjsTime.addSecond(startSysTime, surplusTime);
                state = true;
            }
        }
    }
    public void stop() {
        if(isStart()) {
            state = false;
            isStart = false;
            displayView.setText(XmjsTools.timeToTimeString(0));
            surplusTime = 0;
            // Removing the callback ends the repost loop; stop also releases the player, while
            // reset only stops it.
            mHandler.removeCallbacks(this);
            mPlayer.stop();
            mPlayer.release();
        }
    }
    public void reset() {
        if(isStart()) {
            state = false;
            isStart = false;
            displayView.setText(XmjsTools.timeToTimeString(initialTime));
            surplusTime = initialTime;
            mHandler.removeCallbacks(this);
            mPlayer.stop();
        }
    }

    public boolean isState() {
        return state;
    }

    public boolean isStart() {
        return isStart;
    }
    public int findSurplusTimeBySysTime() {
        // endSysTime is set only by start and by resume, so this needs a started timer; a finish
        // time already passed is clamped to 0.
        int s = XmjsTime.subTime(endSysTime, new XmjsTime());
        if (s <= 0) { return 0; } else { return s; }
    }
    public void reStart() {
        surplusTime = findSurplusTimeBySysTime();
        displayView.setText(XmjsTools.timeToTimeString(surplusTime));
    }
}
