/*
 * Counts a recipe's total cooking time down one second at a time on a Handler, showing the
 * remainder in a TextView, beeping when a new step begins and sounding a longer alert at zero.
 * initCookingTimer must run first: it builds the cumulative step offsets in times, the total in
 * initialTime and surplusTime, the Handler, and the ShanShuoCooking runnable that is started and
 * stopped with the countdown. start posts run, and run reposts itself every second.
 * continueOrSuspend only flips state, and stop removes pending ticks. getNowCookingItemIndex turns
 * elapsed seconds into a step index, and the wall-clock fields let reStart resynchronise the
 * count.
 */
package com.britelin.minicooker.activity.formula_activity.help;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.pojo.Cooking;
import com.britelin.minicooker.util.LogUtil;
import com.britelin.minicooker.util.XmjsRemind;
import com.britelin.minicooker.util.XmjsTime;
import com.britelin.minicooker.util.XmjsTools;

import java.util.List;

public class CookingTimer implements Runnable {

    public XmjsTime[] xmjsTimes;
    /**
     * Fills the wall-clock end time of each step from index i onward as startSysTime plus that
     * step's cumulative offset, so start time 0 with times {60,180} gives ends at +60 s and +180
     * s; entries below i stay null, and startSysTime and endSysTime must already be set.
     */
    public void setXmjsTimes(int i) {


        xmjsTimes = new XmjsTime[times.length];
        for (; i<times.length; i++){
            xmjsTimes[i] = XmjsTime.secondToTime(XmjsTime.timeToSecond(startSysTime)+times[i]);

            Log.e("(第"+(i+1)+"步)的结束时间",xmjsTimes[i].toString());

        }
        Log.e("结束时间",endSysTime.toString());

    }
    /**
     * Cumulative offsets: times[i] is the sum of the cooking times of steps 0 through i, so the
     * last entry equals initialTime.
     */
    public int[] times;

    public Integer initialTime;
    private boolean state;
    private boolean isStart;
    public Integer surplusTime = 0;
    private boolean isInitial;


    private LayoutInflater layoutInflater;
    public XmjsTime startSysTime;
    public XmjsTime endSysTime;

    private TextView displayView;
    private ShanShuoCooking shanShuoRunnable;

    public View getMainLayout() {
        return mainLayout;
    }

    private View mainLayout;

    public ShanShuoCooking getShanShuoRunnable() {
        return shanShuoRunnable;
    }

    public boolean initCookingTimer(List<Cooking> cookingList, TextView displayView, View mainLayout, Context context){

        // An empty list leaves the timer uninitialised and reports false.
        if(cookingList.size()==0)
            return false;

        // With step times 60, 120 and 30, the inner loop gives times {60,180,210} and surplusTime
        // adds up to 210.
        times = new int[cookingList.size()];
        for(int i=0; i<cookingList.size(); i++){
            Cooking cooking = cookingList.get(i);
            for(int j=i; j>=0; j--){
                times[i] += cookingList.get(j).getCookingTime();
            }
            surplusTime += cooking.getCookingTime();
        }

        initialTime = surplusTime;
        this.displayView = displayView;
        this.mainLayout = mainLayout;
        this.layoutInflater = LayoutInflater.from(context);


        displayView.setText(XmjsTools.timeToTimeString(initialTime));

        this.shanShuoRunnable = new ShanShuoCooking(this);
        this.isInitial = true;
        mHandler = new Handler();
        return true;
    }

    Handler mHandler;


    /*
    开始
     */
    public void start(){
        if(!isStart){
            // A total of zero seconds never starts, so no tick and no alert happen.
            if(initialTime<1){
                return;
            }

            isStart=true;
            state = true;
            surplusTime = initialTime;
            startSysTime = new XmjsTime();
            endSysTime = XmjsTime.addSecond(startSysTime, initialTime);
            setXmjsTimes(0);
            // The first decrement comes one second after start; each run schedules the next.
            mHandler.postDelayed(this,1000);
            shanShuoRunnable.start();
        }

    }

    /**
     * Starts at 0, so being in the first step never triggers beeps; only a change of step index
     * does.
     */
    int oldIndex = 0;
    @Override
    public void run() {

        // While paused, run still reposts itself as long as surplusTime is above zero but skips
        // the decrement, so resuming needs no new post.
        if(state){
            surplusTime--;
            displayView.setText(XmjsTools.timeToTimeString(surplusTime));

            int index = this.getNowCookingItemIndex();
            if(oldIndex != index){
                oldIndex = index;
                // Entering step index n beeps n times, with a one-second sleep after each beep,
                // on its own thread so the ticks keep their one-second pace.
                new Thread(() -> {
                for(int i=0; i < index; i++){
                    XmjsRemind.soundRingRes(layoutInflater.getContext(), R.raw.didi200ms, 3, 200);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                }).start();
            }
        }

        if(surplusTime>0)
            mHandler.postDelayed(this,1000);
        else {
            // Stopping first removes pending ticks. remind() then rings for about ten seconds (5
            // × 2 s) on its own thread.
            stop();
            remind();
        }
    }

    public void remind() {
        new Thread(() -> {
            for(int i=0; i<5;i++){
                XmjsRemind.soundRingRes(layoutInflater.getContext(), R.raw.didi1000ms);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void continueOrSuspend(){
        if(!isStart)
            return;
        if(state){
            state = false;
            shanShuoRunnable.stop();
        }
        else{
            // Resuming restarts the wall-clock reference from now, so endSysTime is now plus the
            // remaining seconds, and step end times are refilled from the current step onward.
            startSysTime = new XmjsTime();
            endSysTime = XmjsTime.addSecond(startSysTime, surplusTime);
            setXmjsTimes(getNowCookingItemIndex());
            state = true;
            shanShuoRunnable.start();
        }
    }
    /**
     * Returns mainLayout whether or not the timer was running.
     */
    public View stop(){
        if(this.isStart()){
            state = false;
            isStart=false;
            startSysTime = null;
            endSysTime = null;
            xmjsTimes = null;
            displayView.setText(XmjsTools.timeToTimeString(0));
            mHandler.removeCallbacks(this);

            shanShuoRunnable.stop();
        }
        return this.mainLayout;
    }

    public boolean isState() {
        return state;
    }
    public boolean isStart() {
        return isStart;
    }
    public boolean isInitial() {
        return isInitial;
    }


    /*
    重启硬件计时器，利用系统时间进行同步
     */
    public int findSurplusTimeBySysTime(){
        // Seconds from now until endSysTime, clamped so an overdue end reads 0; endSysTime is only
        // set between start and stop.
        int s = XmjsTime.subTime(endSysTime, new XmjsTime());
        if(s<=0)
            return 0;
        return s;
    }
    /**
     * Replaces the tick-counted remainder with the wall-clock remainder, correcting any drift from
     * late ticks; it does not post or remove ticks.
     */
    public void reStart(){
        LogUtil.w(layoutInflater.getContext(), getClass().getName()+"系统同步计时器");
        surplusTime = findSurplusTimeBySysTime();
        displayView.setText(XmjsTools.timeToTimeString(surplusTime));
    }

    /**
     * 根据已经过去的时间查找正在烹饪哪个流程，initialTime以及surplusTime都会影响参考数据，
     * @return
     * 返回 0~listSize - 1之间的值
     */
    public int getNowCookingItemIndex(){
        // Elapsed seconds are compared with the cumulative ends: with times {60,180,210}, elapsed
        // 0 to 60 gives 0, 61 gives 1, and anything past 210 falls through to the last index 2.
        Integer elapsedTime = initialTime-surplusTime;

        for(int i=0; i < times.length; i++){
            if(elapsedTime<=times[i])
                return i;
        }
        return times.length-1;
    }
}
