/*
 * Shows the outcome of one cash-out record that arrives as JSON in the "json" intent extra.
 * onCreate binds the views, attaches the receipt click handler and then parses the extra, so the
 * views exist before load styles them. load styles the screen by the record's success state.
 * Tapping the receipt opens an image dialog whose URL ends with the record's receipt value.
 */
package com.britelin.minicooker.activity.spread_activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.FilterLoginActivity;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.pojo.CashOutRecord;
import com.britelin.minicooker.util2.MySimpleDateFormat;
import com.britelin.minicooker.window.ImageDialog;

public class CashOutResultActivity extends FilterLoginActivity implements ActivityConstrains{
    /**
     * Set in initData and used by the click listener as the dialog's context, because `this`
     * inside the anonymous listener refers to the listener.
     */
    CashOutResultActivity that;
    ImageDialog imageDialog;

    CashOutRecord cashOutRecord;

    TextView rmbLogoTextView;
    TextView timeLabelTextView;
    TextView timeTextView;
    TextView receiptTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_out_result);
        findViews();
        setListeners();
        initData();
    }

    @Override
    public void findViews() {
        rmbLogoTextView = (TextView) findViewById(R.id.rmbLogoTextView);
        timeLabelTextView = (TextView) findViewById(R.id.timeLabelTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        receiptTextView = (TextView) findViewById(R.id.receiptTextView);
    }

    @Override
    public void setListeners() {
        receiptTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused; only its URL is set again on
                // each later tap.
                if (imageDialog == null) {
                    imageDialog = new ImageDialog(that);
                }
                // cashOutRecord is set only when the "json" extra was present, and the receipt
                // view is made visible only in state 1.
                imageDialog.setURL("http://www.vendor.example/app/billingCode/" + cashOutRecord.getReceipt());
                imageDialog.show();
            }
        });
    }

    @Override
    public void initData() {
        that = this;
        String json = getIntent().getStringExtra("json");
        if (json!=null) {
            cashOutRecord = JSON.parseObject(json, CashOutRecord.class);
            load(cashOutRecord);
        }
    }

    public void load(CashOutRecord cashOutRecord) {
        // A null success value maps to -1, which the switch sends to the default branch. For
        // example, null gives -1, which shows a gray circle and the last-update time.
        int state = cashOutRecord.getSuccess()==null?-1:cashOutRecord.getSuccess();
        switch (state) {
            // Covers every state other than 0 and 1, including -1. The break keeps it from falling
            // into case 0, which leaves the layout as inflated.
            default :
                rmbLogoTextView.setBackgroundResource(R.drawable.circle_gray);
                timeTextView.setText(MySimpleDateFormat.formatDateTime(cashOutRecord.getLastTime()));
                break;
            case 0:
                break;
            case 1:
                // State 1 switches to a blue circle, relabels the time row, shows the finish date
                // instead of the last time and reveals the receipt link.
                rmbLogoTextView.setBackgroundResource(R.drawable.circle_blue);
                timeLabelTextView.setText("已到账");
                timeLabelTextView.setTextColor(Color.parseColor("#67bbda"));
                timeTextView.setText(MySimpleDateFormat.formatDateTime(cashOutRecord.getFinishDate()));
                receiptTextView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
