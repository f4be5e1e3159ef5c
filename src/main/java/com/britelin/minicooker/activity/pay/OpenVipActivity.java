/*
 * Shows the signed-in user's membership status and recipe count, and lets them buy a membership
 * for a chosen number of months by either of two payment methods. Setup runs in a fixed order:
 * views are found, listeners are attached, then initData builds the managers and checks the first
 * months option. Checking that option fires the months listener, which asks the server for a price
 * and stores it in the amount view's tag. The pay button reads that tag or hands the months
 * straight to the shared Pay object. The payment method lives in payStyleOption, which
 * PaySelectActivity writes back through the PayStyle methods.
 */
package com.britelin.minicooker.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.FilterLoginActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.manager.OrderManager;
import com.britelin.minicooker.manager.UserInfoManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.wxapi.Pay;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OpenVipActivity extends FilterLoginActivity implements ActivityConstrains, PayStyle {

    TextView usernameTextView = null;

    TextView lastDateTextView = null;

    TextView countTextView = null;

    RadioGroup monthsRadioGroup;

    TextView amountTextView = null;

    FormationManager formationManager = null;

    UserInfoManager userInfoManager = null;

    FormulaManager formulaManager = null;

    Button payButton;

    Pay pay;

    OrderManager orderManager;

    RadioButton firstRadioButton;

    Button payStyleBut;

    ImageView payStyleImg;

    /**
     * Starts as WEIXIN; only setPayStyle changes it, and both the pay button and selectedPayStyle
     * read it.
     */
    PayStyleOption payStyleOption = PayStyleOption.WEIXIN;

    /**
     * Assigned in initData and then used as the Context for dialogs and intents, and as the
     * PayStyle handed to PaySelectActivity.
     */
    OpenVipActivity that;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vip);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.findViews();
        this.setListeners();

        // initData reads the nickname, username and token from the inherited userInfo, so it only
        // runs when that is present.
        if (userInfo != null) {
            this.initData();
        }

    }

    @Override
    protected void onStart() {
        //设置支付方式
        this.selectedPayStyle();
        // OrderActivity.onStart also reads and clears this static flag, so whichever screen starts
        // first after a payment consumes it; here the dialog closes this screen once it is
        // dismissed.
        if (OrderActivity.isPayFinish){
            OrderActivity.isPayFinish = false;
            XmjsTools.messageShow(that, "提示", "开通月卡成功!", dialog -> finish());
        }

        super.onStart();
    }

    @Override
    public void findViews() {

        this.usernameTextView = (TextView) findViewById(R.id.usernameTextView);
        this.lastDateTextView = (TextView) findViewById(R.id.lastDateTextView);
        this.countTextView = (TextView) findViewById(R.id.countTextView);
        this.payButton = (Button) findViewById(R.id.payButton);
        this.monthsRadioGroup = (RadioGroup) findViewById(R.id.monthsRadioGroup);
        this.firstRadioButton = (RadioButton) findViewById(R.id.firstRadioButton);
        this.amountTextView = (TextView) findViewById(R.id.amountTextView);
        this.payStyleBut = (Button) this.findViewById(R.id.payStyleBut);
        this.payStyleImg = (ImageView) this.findViewById(R.id.payStyleImg);
    }

    /**
     * Builds the membership order parameters, with vipType fixed at "4" and months taken from the
     * chosen option's tag, then hands them to the shared Pay object and sends the request.
     */
    public void sendPay(Integer months) {
        String address = "https://pay-server.example/client/submit_vip_order";
        Map<String, String> params = new HashMap<>();
        params.put("username", userInfo.getUsername());
        params.put("token", userInfo.getToken());
        params.put("vipType", "4");
        params.put("months", months.toString());
        pay.init(that, address, params);
        pay.sendReq();
    }

    @Override
    public void setListeners() {

        //支付方式选择
        this.payStyleBut.setOnClickListener(v->{
            Intent i = new Intent(that, PaySelectActivity.class);
            // Set before the activity starts, so the selection screen can read this screen's
            // current option and write the new one back.
            PaySelectActivity.PAY_STYLE = that;
            startActivity(i);
        });

        //确认购买
        this.payButton.setOnClickListener(v -> {

            // A checked id of -1 means no months option is checked.
            if (this.monthsRadioGroup.getCheckedRadioButtonId() != -1) {
                RadioButton radioButton = findViewById(this.monthsRadioGroup.getCheckedRadioButtonId());

                switch (this.payStyleOption) {
                    case WEIXIN:
                        this.sendPay(Integer.parseInt(radioButton.getTag().toString()));
                        break;
                    case ACCOUNT:
                        // Without a price for the months chosen (not answered yet, failed or "0")
                        // nothing is paid.
                        if (amountTextView.getTag() == null) {
                            XmjsTools.messageShow(that, "当前没有获取到价格！", "请重新选择包月时间！");
                            break;
                        }
                        Intent i = new Intent(that, AccountPayActivity.class);
                        i.putExtra("isVipOrder", true);
                        i.putExtra("content", "调味宝-月卡(" + radioButton.getTag() + "个月)");
                        // The tag holds the price string from the server, so a tag of "30" with a
                        // 3-month option sends a price of 3000 and months "3".
                        i.putExtra("price", Integer.valueOf(amountTextView.getTag().toString()) * 100);
                        i.putExtra("months", radioButton.getTag().toString());
                        startActivity(i);
                        break;
                    default:
                        break;
                }

            } else {
                XmjsTools.messageShow(that, "当前没有选择包月时间！", "请选择包月时间！");
            }

        });

        //选择
        this.monthsRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Each option's tag holds its number of months, and that value is sent to the server
            // for pricing.
            RadioButton radioButton = findViewById(group.getCheckedRadioButtonId());
            String months = radioButton.getTag().toString();
            // The earlier months' price is dropped, so a failed or "0" answer leaves no price.
            amountTextView.setTag(null);
            amountTextView.setText("");

            // The callbacks change views only through runOnUiThread, so they may run on any
            // thread.
            orderManager.computesOpenVipPrice(userInfo, months, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure the tag stays null, so the account path keeps refusing
                    // to pay.
                    runOnUiThread(() -> amountTextView.setText("网络故障！请重新进入"));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // A response that is not successful sets nothing, so the amount stays
                        // blank with no tag.
                        String res = response.body().string();
                        // A body of "0" leaves the amount text and tag empty.
                        if (!res.equals("0")) {
                            runOnUiThread(() -> {
                                amountTextView.setTag(res);
                                amountTextView.setText(res + "元");
                            });

                        }
                    }
                }
            });


        });

    }

    @Override
    public void initData() {
        // Created before firstRadioButton is checked below, because checking it starts a price
        // request through this manager.
        this.orderManager = new OrderManager();

        this.formulaManager = new FormulaManager(DBHelper.getInstance(this));
        this.formationManager = new FormationManager(DBHelper.getInstance(this));
        this.userInfoManager = new UserInfoManager(DBHelper.getInstance(this));

        //填写账号数据
        this.usernameTextView.setText(userInfo.getNickname());

        // A locally stored "vip_info" entry is used first; only when it is absent is the status
        // fetched through userInfoManager.
        Formation formation = formationManager.getFormation("vip_info");

        if (formation != null) {
            JSONObject jsonObject = JSONObject.parseObject(formation.value);
            initUserVip(jsonObject);
        } else {
            //获取用户是否是VIP
            userInfoManager.getUserIsVip(userInfo, jsonObject1 -> {
                initUserVip(jsonObject1);
            });
        }


        String count = formulaManager.getCount() + "道";
        this.countTextView.setText(count);

        pay = Pay.getInstance();

        that = this;

        // Done last because it fires the months listener, which needs orderManager and the
        // listeners already in place.
        firstRadioButton.setChecked(true);
    }


    /**
     * May be called from the userInfoManager callback, so every view change is posted with
     * runOnUiThread.
     */
    public void initUserVip(JSONObject jsonObject){

        String vipGroup = jsonObject.getString("vipGroup");
        final TextView vipGroupTextView = (TextView) findViewById(R.id.vipGroup);

        switch (vipGroup) {
            case "temp":
                // A "temp" group shows the name under vipType and the lastDate followed by the
                // expiry word; the other known groups clear the date.
                String vipName = jsonObject.getJSONObject("vipType").getString("vipName");
                runOnUiThread(() -> {
                    vipGroupTextView.setText(vipName);
                    lastDateTextView.setText(jsonObject.getString("lastDate") + "到期");
                });
                break;
            case "pay":
                runOnUiThread(() -> {
                    vipGroupTextView.setText("永久VIP");
                    lastDateTextView.setText("");
                });
                break;
            case "normal":
                runOnUiThread(() -> {
                    vipGroupTextView.setText("普通用户");
                    lastDateTextView.setText("");
                });
                break;
            // An unrecognized group leaves both views as they were.
            default:
                break;
        }

    }

    @Override
    public void setPayStyle(PayStyleOption payStyleOption) {
        this.payStyleOption = payStyleOption;
    }

    @Override
    public PayStyleOption getPayStyle() {
        return this.payStyleOption;
    }

    //设置支付图标
    private void selectedPayStyle(){

        // Maps the current option to its icon and button label; any other value changes nothing.
        switch (this.payStyleOption){
            case WEIXIN:
                this.payStyleImg.setImageResource(R.mipmap.weixin);
                this.payStyleBut.setText(" 微信支付 >");
                break;
            case ACCOUNT:
                this.payStyleImg.setImageResource(R.mipmap.account);
                this.payStyleBut.setText(" 收益支付 >");
                break;
            default:
                break;
        }

    }
}
