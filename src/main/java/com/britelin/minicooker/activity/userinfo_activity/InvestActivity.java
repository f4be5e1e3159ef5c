/*
 * Lets a signed-in user pick a number of months and builds a VIP order request for it. onCreate
 * binds the views, attaches the pay button's click handler and then loads the user, the shared Pay
 * instance and a default selection, in that order. The click handler reads fields that initData
 * sets. A click reads the checked radio button's tag as the month count and passes a request map
 * to Pay.init together with this activity. When the screen returns to the foreground with
 * OrderActivity.isPayFinish set, it clears the flag and closes.
 */
package com.britelin.minicooker.activity.userinfo_activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.XmjsActivity;
import com.britelin.minicooker.activity.pay.OrderActivity;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.wxapi.Pay;

import java.util.HashMap;
import java.util.Map;

public class InvestActivity extends AppCompatActivity implements ActivityConstrains {
    Button payButton;
    RadioGroup monthsRadioGroup;
    RadioButton firstRadioButton;
    Pay pay;
    InvestActivity that;
    UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invest);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViews();
        setListeners();
        initData();
    }

    @Override
    protected void onStart() {
        // The flag is static and also read and cleared by OpenVipActivity, so clearing it here
        // stops a later onStart from reacting to the same payment.
        if (OrderActivity.isPayFinish) {
            OrderActivity.isPayFinish = false;
            finish();
        }
        super.onStart();
    }

    /**
     * months comes from the chosen button's tag, e.g. a tag of "3" puts months=3 in the map;
     * username and token come from userInfo, which initData sets.
     */
    public void sendPay(Integer months) {
        String address = "https://www.shop.example/app/client/submit_vip_order";
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", userInfo.getUsername());
        map.put("token", userInfo.getToken());
        map.put("vipType","2");
        map.put("months", months.toString());
        pay.init(that, address, map);
        XmjsTools.messageShow(this, "months", months.toString());
    }

    @Override
    public void findViews() {
        payButton = (Button) findViewById(R.id.payButton);
        monthsRadioGroup = (RadioGroup) findViewById(R.id.monthsRadioGroup);
        firstRadioButton = (RadioButton) findViewById(R.id.firstRadioButton);
    }

    @Override
    public void setListeners() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCheckedRadioButtonId returns -1 when nothing is checked; initData checks the
                // first button, so a selection normally exists.
                if (monthsRadioGroup.getCheckedRadioButtonId() != -1) {
                    RadioButton radioButton = (RadioButton) findViewById(monthsRadioGroup.getCheckedRadioButtonId());
                    // The tag must hold a plain integer string, otherwise parseInt throws
                    // NumberFormatException.
                    sendPay(Integer.parseInt(radioButton.getTag().toString()));
                }else {
                    XmjsTools.messageShow(that, "当前没有选择包月时间！", "请选择包月时间！");
                }
            }
        });
    }

    @Override
    public void initData() {
        userInfo = XmjsActivity.getUserInfo(this);
        pay = Pay.getInstance();
        that = this;
        // Gives the group a default selection before the user taps pay.
        firstRadioButton.setChecked(true);
    }
}
