/*
 * Settings screen that sends taps on seven views to other screens. onCreate gives every view one
 * shared listener, which switches on the tag string ("1" to "7") set on each view in the layout.
 * Tag 1 opens MainActivity in beginner mode, tag 7 opens a web page in place of an activity, and
 * the rest each open one activity.
 */
package com.britelin.minicooker.activity.config_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.LogActivity;
import com.britelin.minicooker.MainActivity;
import com.britelin.minicooker.R;
import com.britelin.minicooker.util.AndroidTools;

/**
 * <p>Description: 设置页面</p>
 */
public class ConfigActivity extends AppCompatActivity {

    /**
     * Every view given this listener needs a tag in the layout, since getTag().toString() is
     * called on it; a tag not in the switch leaves i null and nothing happens.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Intent i = null;
            switch (view.getTag().toString()) {
                case "1":
                    i = new Intent(ConfigActivity.this, MainActivity.class);
                    // MainActivity is given this extra only when it is opened from here.
                    i.putExtra("isBeginnerModel", true);
                    break;
                case "2":
                    i = new Intent(ConfigActivity.this, LogActivity.class);
                    break;
                case "3":
                    i = new Intent(ConfigActivity.this, PurchasingActivity.class);
                    break;
                case "4":
                    i = new Intent(ConfigActivity.this, ContactActivity.class);
                    break;
                case "5":
                    i = new Intent(ConfigActivity.this, StyleSetActivity.class);
                    break;
                case "6":
                    i = new Intent(ConfigActivity.this, IAPBluetoothActivity.class);
                    break;
                case "7":
                    // This case opens a page through AndroidTools and leaves i null, so no
                    // activity is started.
                    AndroidTools.openURL("https://www.cooker-vendor.example/services.html", ConfigActivity.this);
                    break;
            }
            if (i != null) {
                startActivity(i);
            }
        }
    };

    /**
     * <p>Description: 创建</p>
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置页面初始化
        setContentView(R.layout.activity_config);

        // Only these two are cast to Button; the other five views need nothing beyond View to take
        // a click listener.
        Button bt1 = (Button) findViewById(R.id.purchasing);
        Button bt2 = (Button) findViewById(R.id.contact);
        bt1.setOnClickListener(onClickListener);
        bt2.setOnClickListener(onClickListener);

        findViewById(R.id.log).setOnClickListener(onClickListener);
        findViewById(R.id.styleSet).setOnClickListener(onClickListener);
        findViewById(R.id.beginnerModel).setOnClickListener(onClickListener);
        findViewById(R.id.IAPBluetooth).setOnClickListener(onClickListener);
        findViewById(R.id.servicesAndPrivacy).setOnClickListener(onClickListener);

    }
}
