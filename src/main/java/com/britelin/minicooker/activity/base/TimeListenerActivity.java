/*
 * Times how long the page stays open. onCreate stamps the entry time and asks the subclass for its
 * threshold through getTimeLength. onDestroy compares the exit time against the entry time shifted
 * by that threshold. When the threshold is reached, it passes the elapsed whole minutes to
 * onTimeout.
 */
package com.britelin.minicooker.activity.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.util.XmjsTools;

import java.util.Date;

/*
 * 用来检查此Activity打开的时间，父类实现后，会在关闭Activity后检查时间是否达标了
 */
public abstract class TimeListenerActivity extends AppCompatActivity {

    private Date inTime;
    private int timeLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inTime = new Date();
        //子类的时间要求
        timeLength = getTimeLength();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Date outTime = new Date();

        // Date.compareTo returns -1 only when outTime is earlier. Equal or later times therefore
        // trigger onTimeout.
        if (outTime.compareTo(XmjsTools.plusDay(inTime,0,timeLength)) != -1) {
            // The difference is divided by 60000 and truncated, so 150000 becomes 2.
            onTimeout((int)(XmjsTools.dateSub(outTime,inTime)/(1000*60)));
        }
    }

    public abstract int getTimeLength();

    /**
     *  这个方法中决定超过了时间如何处理
     * @param minutes 所用时间（分钟）
     */
    public abstract void onTimeout(int minutes);
}
