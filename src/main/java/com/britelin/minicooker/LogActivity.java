/*
 * Shows a screen with one list whose rows are the entries LogUtil.findLog returns when asked with
 * a count of 100, each drawn as a single text line.
 */
package com.britelin.minicooker;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.util.LogUtil;

/**
 * 日志页面：列出最新的日志
 */
public class LogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        ListView lvLog = findViewById(R.id.lvLog);
        // ArrayAdapter shows each element's toString() in the stock text row, and the layout must
        // contain lvLog or findViewById returns null here.
        lvLog.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LogUtil.findLog(this, 100)));
    }
}
