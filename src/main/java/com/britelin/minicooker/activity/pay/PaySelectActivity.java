/*
 * Lets the user choose between the WEIXIN and ACCOUNT payment methods for whichever screen stored
 * itself in the static PAY_STYLE before starting this one. initData checks the radio that matches
 * that screen's current option. Tapping either row or its radio writes the option back and closes
 * this screen, so the caller's onStart can show the choice.
 */
package com.britelin.minicooker.activity.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.R;
import com.britelin.minicooker.listener.ActivityConstrains;

public class PaySelectActivity extends AppCompatActivity implements ActivityConstrains {

    RadioButton weixinRadio;

    RadioButton accountRadio;

    LinearLayout accountLayout;

    LinearLayout weixinLayout;

    /**
     * Must be set by the launching screen before this activity starts; every handler and initData
     * call through it.
     */
    public static PayStyle PAY_STYLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_select);

        this.findViews();
        this.setListeners();
        this.initData();
    }

    /**
     * Clears both radios so only the newly tapped one stays checked.
     */
    private void resetRadio() {
        this.weixinRadio.setChecked(false);
        this.accountRadio.setChecked(false);
    }

    @Override
    public void findViews() {
        this.weixinRadio = (RadioButton) this.findViewById(R.id.weixinRadio);
        this.accountRadio = (RadioButton) this.findViewById(R.id.accountRadio);
        this.accountLayout = (LinearLayout) this.findViewById(R.id.accountlayout);
        this.weixinLayout = (LinearLayout) this.findViewById(R.id.weixinLayout);

    }

    @Override
    public void setListeners() {

        // The row and its radio are wired alike, so a tap anywhere on the row chooses that method.
        this.accountLayout.setOnClickListener(v -> {
            resetRadio();
            this.accountRadio.setChecked(true);
            PAY_STYLE.setPayStyle(PayStyleOption.ACCOUNT);
            finish();
        });

        this.accountRadio.setOnClickListener(v -> {
            resetRadio();
            this.accountRadio.setChecked(true);
            PAY_STYLE.setPayStyle(PayStyleOption.ACCOUNT);
            finish();
        });

        this.weixinLayout.setOnClickListener(v -> {
            resetRadio();
            this.weixinRadio.setChecked(true);
            PAY_STYLE.setPayStyle(PayStyleOption.WEIXIN);
            finish();
        });

        this.weixinRadio.setOnClickListener(v -> {
            resetRadio();
            this.weixinRadio.setChecked(true);
            PAY_STYLE.setPayStyle(PayStyleOption.WEIXIN);
            finish();
        });

    }

    @Override
    public void initData() {
        // Only the current option's radio is checked, so the screen opens showing the caller's
        // choice.
        PayStyleOption payStyleOption = PAY_STYLE.getPayStyle();
        switch (payStyleOption){
            case ACCOUNT:
                this.accountRadio.setChecked(true);
                break;
            case WEIXIN:
                this.weixinRadio.setChecked(true);
                break;
            default:break;
        }
    }
}
