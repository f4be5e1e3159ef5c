/*
 * Cash-out screen. Each onStart shows the cached balance from MEMBER_INFO, then asks
 * CashOutManager for the member's billing code. On success it reads the code from the
 * BILLINT_CODE_INFO formation, loads its image and shows that balance. On failure it offers a
 * retry through RetryBillingCodeListener. billingCode stays null until a lookup succeeds, and the
 * fill-all and submit actions depend on it. Submit converts the typed yuan to fen, checks it
 * against the balance and a 1000-fen minimum, and sends the request. A successful reply opens
 * CashOutResultActivity with the response body and closes this screen.
 */
package com.britelin.minicooker.activity.spread_activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.FilterLoginActivity;
import com.britelin.minicooker.activity.spread_activity.manager.CashOutManager;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.BillingCode;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.Member;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.TextUtil;

/**
 * 账户提现类
 */
public class CashOutActivity extends FilterLoginActivity implements ActivityConstrains {
    CashOutActivity that;
    TextView accountTextView;
    EditText accountEditText;
    TextView all_cash_out;
    Button submitButton;
    TextView historyTextView;
    TextView bindBillingCodeTextView;
    ImageView billingCodeImage;
    /**
     * Null until initBillingCode succeeds. Its account value, in fen, is the limit for cash out.
     */
    BillingCode billingCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_out);
        findViews();
        setListeners();
        initData();
    }

    @Override
    public void findViews() {
        billingCodeImage = findViewById(R.id.billingCode);
        bindBillingCodeTextView = findViewById(R.id.bindBillingCodeTextView);
        accountTextView = findViewById(R.id.accountTextView);
        accountEditText = findViewById(R.id.accountEditText);
        all_cash_out = findViewById(R.id.all_cash_out);
        submitButton = findViewById(R.id.submitButton);
        historyTextView = findViewById(R.id.historyTextView);
    }

    @Override
    public void setListeners() {
        //绑定收款码
        bindBillingCodeTextView.setOnClickListener(v -> {
            Intent intent = new Intent(that, BillingBindActivity.class);
            startActivity(intent);
        });
        //显示余额
        all_cash_out.setOnClickListener(v -> {
            // Fills in the full balance in yuan, so 2550 becomes 25.5 before formatting. It does
            // nothing while billingCode is unset or the balance is zero.
            if (billingCode != null && billingCode.getAccount() > 0) {
                accountEditText.setText(TextUtil.numberDf2w.format(billingCode.getAccount() / 100.0));
            }
        });
        //提现历史记录
        historyTextView.setOnClickListener(v -> {
            Intent intent = new Intent(that, CashOutRecordActivity.class);
            startActivity(intent);
        });
        //提现按钮
        submitButton.setOnClickListener(v -> {
            // Trimmed so that input of only spaces counts as empty.
            String priceText = accountEditText.getText().toString().trim();
            if (priceText.length() == 0) {
                XmjsTools.messageShow(that, "当前没有录入提现金额！", "");
            } else {
                // Yuan text becomes fen: "12.34" gives 1234, rounded to the nearest fen. Text that
                // is not a number throws NumberFormatException.
                Integer price = (int) Math.round(Double.valueOf(priceText) * 100);
                // Without a loaded billing code with a positive balance, the user is told to bind
                // a code.
                if (billingCode != null && billingCode.getAccount() > 0) {
                    // Integer.compareTo returns -1, 0 or 1, so 1 means the price is more than the
                    // balance. An amount equal to the balance passes.
                    if (price.compareTo(billingCode.getAccount()) == 1) {
                        XmjsTools.messageShow(that, "提现金额超过余额！", "");
                    } else if (price.compareTo(1000) == -1) {
                        XmjsTools.messageShow(that, "未达到提现下限10元!", "");
                    } else {
                        // Sends the member id as text and the price in fen. The callback reads the
                        // reply body once into res.
                        CashOutManager.submitCashOutInfo(userInfo, billingCode.getMemberId().toString(), price, (call, response) -> {
                            String res = response.body().string();
                            // An error status, or an empty or one-character body (a failure code),
                            // is shown as a failure and this screen stays.
                            if (response.isSuccessful() && res.length() > 1) {
                                //如果返回的信息是1，2，3 立即停止提现 当做是失败
                                runOnUiThread(() -> {
                                    // The raw reply body is passed as the "json" extra. finish
                                    // means Back does not return to this form.
                                    Intent intent = new Intent(that,CashOutResultActivity.class);
                                    intent.putExtra("json",res);
                                    that.startActivity(intent);
                                    finish();
                                });
                            } else {
                                // For a success status the short body is shown as the code.
                                // Otherwise the status code is shown, for example 500.
                                String code = response.isSuccessful() ? res : String.valueOf(response.code());
                                runOnUiThread(() -> XmjsTools.messageShow(that, "提现失败", "错误代码：" + code));
                            }
                        });
                    }
                } else {
                    XmjsTools.messageShow(that, "请先绑定二维码", "点击右上角！");
                }
            }

        });
    }

    @Override
    public void initData() {
        that = this;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so returning from BillingBindActivity loads
        // the new code.
        initBillingCode();
    }

    /**
     * Package-private so RetryBillingCodeListener can call it again. MEMBER_INFO must be present
     * in db.
     */
    final void initBillingCode() {
        Formation formation = FormationManager.getFormation("MEMBER_INFO", db);
        Member member = JSON.parseObject(formation.value, Member.class);
        // Shows the cached member balance right away. A successful lookup replaces it with the
        // billing code's balance.
        accountTextView.setText(TextUtil.numberDf2w.format(member.getAccount() / 100.0));
        CashOutManager.getBillingCodeInfoByMemberId(member.getId(), userInfo, (bool, message) -> {
            runOnUiThread(() -> {
                if (bool) {
                    // The success path reads the code from the stored BILLINT_CODE_INFO formation.
                    // The message argument is not used here.
                    billingCode = JSON.parseObject(FormationManager.getFormation("BILLINT_CODE_INFO", db).value, BillingCode.class);
                    // The image is fetched by appending the code's stored path to a fixed server
                    // address.
                    Glide.with(that).load("http://www.cooker-app.example/res/billingCode/" + billingCode.getBillingCodePath()).into(billingCodeImage);
                    //显示我的余额
                    accountTextView.setText(TextUtil.numberDf2w.format(billingCode.getAccount() / 100.0));
                } else {
                    // Inside the lambda, this is the activity, so the retry listener can call
                    // initBillingCode on it again.
                    XmjsTools.showAlterDialog(that, "单击重试！", message, "重试", "取消", new RetryBillingCodeListener(this));
                }
            });
        }, that);
    }

}
