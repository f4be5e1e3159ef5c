/*
 * Shows the activity_over layout, setting the content view before IncludeActivity's onCreate runs.
 */
package com.britelin.minicooker.activity.formula_activity;

import android.os.Bundle;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;

public class OverActivity extends IncludeActivity {
    public static String TAG = OverActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_over);
        super.onCreate(savedInstanceState);
    }
}
