package com.britelin.minicooker.activity.pay;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.FilterLoginActivity;
import com.britelin.minicooker.activity.pay.manager.AccountPayManager;
import com.britelin.minicooker.activity.spread_activity.help.MemberLoadHelp;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.ProgressDialogPlus;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.manager.ShoppingCartManager;
import com.britelin.minicooker.manager.UserInfoManager;
import com.britelin.minicooker.pojo.Member;
import com.britelin.minicooker.util.DBUtil;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.TextUtil;

/**
 * Pays either a cart order or a VIP purchase from the member's earnings balance. Amounts are in
 * hundredths and divided by 100 for display.
 */
public class AccountPayActivity extends FilterLoginActivity implements ActivityConstrains {
    TextView quitTextView, contentTextView, priceTextView, accountTextView;
    Button payButton;
    String content, codeString;
    /**
     * Price is in hundredths. For example, 1990 is formatted from 19.9.
     */
    Integer price;
    Member member;
    ShoppingCartManager shoppingCartManager;
    ProgressDialogPlus progressDialogPlus;

    //是否为购买vip的订单，以及购买vip的月数
    boolean isVipOrder;
    /**
     * The number of VIP months, passed unchanged as text to the VIP payment call.
     */
    String months;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_pay);
        findViews();
        setListeners();
        initData();
    }

    @Override
    public void findViews() {
        quitTextView = (TextView) findViewById(R.id.quitTextView);
        contentTextView = (TextView) findViewById(R.id.contentTextView);
        priceTextView = (TextView) findViewById(R.id.priceTextView);
        accountTextView = (TextView) findViewById(R.id.accountTextView);
        payButton = (Button) findViewById(R.id.payButton);
    }

    @Override
    public void setListeners() {
        quitTextView.setOnClickListener(v -> {
            finish();
        });
        payButton.setOnClickListener(v -> {
            // Only a true leftOrRight from the confirm dialog submits the payment.
            XmjsTools.showAlterDialog(this, "提示", "确定使用收益余额支付？", "确定", "取消", new OnDialogSelectedListener() {
                @Override
                public void selectedListener(boolean leftOrRight) {
                    if(leftOrRight) {
                        submitPay();
                    }
                }
            });
        });
    }

    /**
     * member stays null until loadMember succeeds. Tapping before that, or after a failed load,
     * shows the no-account message.
     */
    final void submitPay() {
        if (member != null ) {
            // Balance and price use the same hundredths. A balance exactly equal to the price is
            // enough.
            if (member.getAccount() >= price) {
                // The dialog opens before the asynchronous call and is dismissed in its callback.
                progressDialogPlus.show();
                if(isVipOrder){
                    submitVipAccountPay();
                } else {
                    submitAccountPay();
                }
            } else {
                XmjsTools.messageShow(this, "提示", "余额不足请选择其他支付方式！", dialog -> {
                    finish();
                });
            }
        } else {
            fallMessage();
        }
    }

    private void submitVipAccountPay() {
        AccountPayManager.submitVipAccountPay(months, price, member.getId(), userInfo, (status, jsonObject) -> {
            // The callback may run off the main thread, so the result dialogs are posted with
            // runOnUiThread.
            String message = jsonObject.getString("message");
            progressDialogPlus.dismiss();
            //提交支付后的解析结果
            runOnUiThread(() -> {
                if (status) {
                    //支付成功后对应的业务逻辑
                    XmjsTools.messageShow(this, "提示", message, dialog -> paySuccess());
                } else {
                    XmjsTools.messageShow(this, "提示", message);
                }
            });
        });
    }

    private void submitAccountPay() {
        AccountPayManager.submitAccountPay(codeString, price, member.getId(), userInfo, (status, jsonObject) -> {
            // Same flow as the VIP path, but the order codes are sent instead of months.
            String message = jsonObject.getString("message");
            progressDialogPlus.dismiss();
            //提交支付后的解析结果
            runOnUiThread(() -> {
                if (status) {
                    //支付成功后对应的业务逻辑
                    XmjsTools.messageShow(this, "提示", message, dialog -> paySuccess());
                } else {
                    XmjsTools.messageShow(this, "提示", message);
                }
            });
        });
    }

    public void paySuccess() {
        if(!isVipOrder) {
            // codeString holds comma-separated codes. They are converted into an IN list so the
            // paid cart rows are removed.
            shoppingCartManager.deleteShoppingCart(DBUtil.stringConvertIn(codeString, ","));
        } else {
            // VIP purchases touch no cart rows; they refresh the stored VIP status instead.
            UserInfoManager.getUserIsVip(userInfo, null, dbHelper);
        }
        // A static flag that OrderActivity reads to learn the payment has finished.
        OrderActivity.isPayFinish = true;

        Intent i = new Intent("com.britelin.minicooker.register.FormulaSyncReceiver.SYNC_FORMULA");
        // An explicit component makes the broadcast reach FormulaSyncReceiver even where implicit
        // broadcasts to manifest receivers are not delivered.
        i.setComponent(new ComponentName("com.britelin.minicooker","com.britelin.minicooker.register.FormulaSyncReceiver"));
        sendBroadcast(i);
        Log.e("发送广播","发送广播");

        finish();
    }

    @Override
    public void initData() {
        content = getIntent().getStringExtra("content");
        // The caller must pass price. Without it, price is -1.
        price = getIntent().getIntExtra("price", -1);
        codeString = getIntent().getStringExtra("codeString");

        isVipOrder = getIntent().getBooleanExtra("isVipOrder", false);
        months = getIntent().getStringExtra("months");

        contentTextView.setText(content);
        priceTextView.setText(TextUtil.numberDf2w.format(price / 100d));
        shoppingCartManager = new ShoppingCartManager(DBHelper.getInstance(this));
        progressDialogPlus = new ProgressDialogPlus(this, "支付中...", "", true, 10);
        loadMember();
    }

    public void loadMember() {
        new MemberLoadHelp(this, db, userInfo) {
            @Override
            protected void setMemberInfo(String json) {
                // Assigning member here is what enables submitPay to proceed.
                member = JSON.parseObject(json, Member.class);
                accountTextView.setText(TextUtil.numberDf2w.format(member.getAccount() / 100d));
            }

            @Override
            protected void loadAsyncTextViewError() {
                // The load error may arrive off the main thread, so the dialog is posted to it.
                runOnUiThread(() -> {
                    fallMessage();
                });
            }
        }.loadMemberInfo();
    }

    private void fallMessage() {
        // Closing this dialog finishes the activity, whether it came from a load failure or a tap
        // without a member.
        XmjsTools.messageShow(this, "您当前没有收益账户", "需要在我的信息界面参与推广有礼\n请选择其他支付方式", dialog -> {
            finish();
        });
    }
}
