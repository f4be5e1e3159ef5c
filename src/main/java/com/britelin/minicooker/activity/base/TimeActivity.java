/*
 * Records when the screen is created and, on destroy, calls onTimeout with the elapsed whole
 * minutes if the subclass's time length has passed since then.
 */
package com.britelin.minicooker.activity.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.util.XmjsTools;

import java.util.Date;

public abstract class TimeActivity extends AppCompatActivity {

    private Date inTime;
    private int timeLength;

    public abstract int getTimeLength();

    public abstract void onTimeout(int minutes);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inTime = new Date();
        timeLength = getTimeLength();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Date outTime = new Date();
        // Date.compareTo returns -1 only when outTime is before the deadline, so an equal or later
        // time fires the callback.
        if (outTime.compareTo(XmjsTools.plusDay(inTime, 0, timeLength)) != -1) {
            onTimeout((int)(XmjsTools.dateSub(outTime, inTime)/60000));
        }
    }
}
