/*
 * Shows the signed-in user's nickname, VIP status and a count from FormulaManager, prices a chosen
 * number of months and starts a VIP payment for it. initData builds the managers, then fills the
 * VIP status either from a stored "vip_info" JSON row or through UserInfoManager; both paths feed
 * the same getUserVipListener. Changing the month selection asks OrderManager for a price through
 * an OkHttp callback and posts the result to amountTextView. The pay button sends the selected
 * months through Pay.init and Pay.sendReq. When the activity starts with OrderActivity.isPayFinish
 * set, it clears the flag and asks whether to stay.
 */
package com.britelin.minicooker.activity.userinfo_activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.XmjsActivity;
import com.britelin.minicooker.activity.pay.OrderActivity;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.listener.GetUserVipListener;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.manager.OrderManager;
import com.britelin.minicooker.manager.UserInfoManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.wxapi.Pay;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OpenVipActivity extends AppCompatActivity implements ActivityConstrains {
    Button payButton;
    RadioGroup monthsRadioGroup;
    RadioButton firstRadioButton;
    Pay pay; // 请求微信支付回调
    OpenVipActivity that;
    Button investButton = null;
    TextView usernameTextView = null; // 显示当前用户名称
    TextView lastDateTextView = null; // 显示当前VIP用户到期时间
    TextView countTextView = null;
    TextView amountTextView = null;
    UserInfo userInfo = null;
    FormationManager formationManager = null;
    UserInfoManager userInfoManager = null;
    FormulaManager formulaManager = null;
    OrderManager orderManager;
    /**
     * Maps vipGroup to display text. "temp" shows vipType.vipName and lastDate with a suffix.
     * "pay" and "normal" show fixed labels and clear the date. Any other value leaves both views
     * unchanged. Every view update goes through runOnUiThread, so the listener can be called from
     * any thread.
     */
    GetUserVipListener getUserVipListener = new GetUserVipListener() {
        @Override
        public void getUserVipListener(JSONObject jsonObject) {
            String vipGroup = jsonObject.getString("vipGroup");
            // Declared final so the runnables below can capture it.
            final TextView vipGroupTextView = (TextView) findViewById(R.id.vipGroup);
            switch (vipGroup) {
                case "temp": {
                    final String vipName = jsonObject.getJSONObject("vipType").getString("vipName");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vipGroupTextView.setText(vipName);
                            lastDateTextView.setText(jsonObject.getString("lastDate") + "到期");
                        }
                    });
                    break;
                }

                case "pay": {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vipGroupTextView.setText("永久VIP");
                            lastDateTextView.setText("");
                        }
                    });
                    break;
                }

                case "normal": {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vipGroupTextView.setText("普通用户");
                            lastDateTextView.setText("");
                        }
                    });
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vip);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViews();
        setListeners();
        initData();
    }

    @Override
    protected void onStart() {
        // This static flag is shared with InvestActivity; clearing it before showing the dialog
        // keeps the dialog from appearing again on the next onStart.
        if (OrderActivity.isPayFinish) {
            OrderActivity.isPayFinish = false;
            XmjsTools.showAlterDialog(that, "购买成功！", "是否留在本页", "留在本页", "返回上页", new OnDialogSelectedListener() {
                @Override
                public void selectedListener(boolean leftOrRight) {
                    // A false selection closes the activity; true leaves it open.
                    if (leftOrRight == false) {
                        finish();
                    }
                }
            });
        }

        super.onStart();
    }

    /**
     * Builds the same order fields as InvestActivity but with vipType "4". It then calls Pay.init
     * with this activity and the map, and after that calls sendReq.
     */
    public void sendPay(Integer months) {
        String address = "https://www.shop.example/app/client/submit_vip_order";
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", userInfo.getUsername());
        map.put("token", userInfo.getToken());
        map.put("vipType","4");
        map.put("months", months.toString());
        pay.init(that, address, map);
        pay.sendReq();
    }

    @Override
    public void findViews() {
        usernameTextView = (TextView) findViewById(R.id.usernameTextView);
        lastDateTextView = (TextView) findViewById(R.id.lastDateTextView);
        countTextView = (TextView) findViewById(R.id.countTextView);
        payButton = (Button) findViewById(R.id.payButton);
        monthsRadioGroup = (RadioGroup) findViewById(R.id.monthsRadioGroup);
        firstRadioButton = (RadioButton) findViewById(R.id.firstRadioButton);
        amountTextView = (TextView) findViewById(R.id.amountTextView);
    }

    @Override
    public void setListeners() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (monthsRadioGroup.getCheckedRadioButtonId() != -1) {
                    RadioButton radioButton = (RadioButton) findViewById(monthsRadioGroup.getCheckedRadioButtonId());
                    sendPay(Integer.parseInt(radioButton.getTag().toString()));
                }else {
                    XmjsTools.messageShow(that, "当前没有选择包月时间！", "请选择包月时间！");
                }
            }
        });
        monthsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The tag of the newly checked button is passed on unchanged as the month string.
                RadioButton radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                String months = radioButton.getTag().toString();
                // OkHttp delivers Callback methods on a background thread, so each view change is
                // posted with runOnUiThread.
                orderManager.computesOpenVipPrice(userInfo, months, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                amountTextView.setText("网络故障！请重新进入");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // An OkHttp body can be read only once, so its text is kept in res for
                            // the runnable.
                            final String res = response.body().string();
                            // A body of "0" or an unsuccessful response leaves the previous amount
                            // on screen; a body of "30" shows "30元".
                            if (!res.equals("0")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        amountTextView.setText(res + "元");
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        orderManager = new OrderManager();
        formulaManager = new FormulaManager(DBHelper.getInstance(this));
        formationManager = new FormationManager(DBHelper.getInstance(this));
        userInfoManager = new UserInfoManager(DBHelper.getInstance(this));
        // userInfo must be set before the name, the VIP lookup and any price request use it.
        userInfo = XmjsActivity.getUserInfo(this);

        usernameTextView.setText(userInfo.getNickname());
        Formation formation = formationManager.getFormation("vip_info");

        // A stored "vip_info" row is used without asking UserInfoManager; only a missing row
        // triggers getUserIsVip.
        if (formation != null) {
            JSONObject jsonObject = JSONObject.parseObject(formation.value);
            getUserVipListener.getUserVipListener(jsonObject);
        } else {
            userInfoManager.getUserIsVip(userInfo, getUserVipListener);
        }

        // The count gets the "道" suffix, e.g. 12 becomes "12道".
        String count = formulaManager.getCount() + "道";
        countTextView.setText(count);
        userInfo = XmjsActivity.getUserInfo(this);
        pay = Pay.getInstance();
        that = this;
        // If the button was not already checked, this fires the change listener from setListeners,
        // so the default price is requested at once. That request needs setListeners to have run
        // and orderManager and userInfo to be set, which the earlier steps do.
        firstRadioButton.setChecked(true);
    }
}
