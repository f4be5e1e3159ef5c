/*
 * Shows the shopping-cart recipes whose codes arrive in the "codes" extra, with a price equal to
 * the number of items, and pays for them by either of two methods. onCreate loads the carts,
 * prepares the shared Pay object with the joined recipe codes, and attaches the pay click handler.
 * Before paying, the handler refuses while a recipe sync runs or when the recipes already exist.
 * The payment method comes back from PaySelectActivity through setPayStyle, and onStart repaints
 * it. The static isPayFinish flag closes this screen after a payment.
 */
package com.britelin.minicooker.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.base.ShowSyncStatusActivity;
import com.britelin.minicooker.adapter.OrderListViewAdapter;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.manager.ShoppingCartManager;
import com.britelin.minicooker.pojo.ShoppingCart;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.wxapi.Pay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderActivity extends ShowSyncStatusActivity implements PayStyle {

    Pay pay;

    UserInfo userInfo;

    String[] codes;

    ShoppingCartManager shoppingCartManager;

    FormulaManager formulaManager;

    List<ShoppingCart> shoppingCarts;

    ImageView payStyleImg;

    Button payStyleBut;

    PayStyleOption payStyleOption = PayStyleOption.WEIXIN;

    OrderActivity that;

    /**
     * Written outside this class; cleared in onStart here and in OpenVipActivity.onStart, so only
     * the first screen to start sees it.
     */
    public static boolean isPayFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);


        this.shoppingCartManager = new ShoppingCartManager(DBHelper.getInstance(this));
        this.formulaManager = new FormulaManager(DBHelper.getInstance(this));
        this.payStyleBut = (Button) this.findViewById(R.id.payStyleBut);

        this.payStyleBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(that, PaySelectActivity.class);
                // Must be assigned before PaySelectActivity starts, since that screen reads and
                // writes the option through it.
                PaySelectActivity.PAY_STYLE = that;
                startActivity(i);
            }
        });

        this.payStyleImg = (ImageView) this.findViewById(R.id.payStyleImg);

        this.userInfo = IncludeActivity.getUserInfo(this);
        this.codes = getIntent().getStringArrayExtra("codes");
        this.that = this;
        // Runs after userInfo, codes and that are assigned, because it uses all three.
        initFormulaPay();
    }

    @Override
    protected void onStart() {
        //设置支付方式
        this.selectedPayStyle();
        // A finished payment clears the flag and closes this screen before anything else is shown.
        if (this.isPayFinish){
            this.isPayFinish = false;
            this.finish();
        }
        super.onStart();
    }

    private void selectedPayStyle() {
        switch (this.payStyleOption) {
            case WEIXIN:
                this.payStyleImg.setImageResource(R.mipmap.weixin);
                this.payStyleBut.setText("微信支付 >");
                break;
            case ACCOUNT:
                this.payStyleImg.setImageResource(R.mipmap.account);
                this.payStyleBut.setText("收益支付 >");
                break;
            default:
                break;
        }
    }

    public void initFormulaPay() {

        ListView orderListView = (ListView) findViewById(R.id.orderListView);
        // Carts are looked up by the codes passed in the intent, and their size drives both the
        // count and the price.
        shoppingCarts = shoppingCartManager.findShoppingCartList(codes);
        orderListView.setAdapter(new OrderListViewAdapter(this, shoppingCarts));

        TextView countTextView = (TextView) findViewById(R.id.countTextView);
        TextView priceTextView = (TextView) findViewById(R.id.priceTextView);
        TextView priceTextView2 = (TextView) findViewById(R.id.priceTextView2);

        countTextView.setText("共" + shoppingCarts.size() + "个，小计:");
        // Each item costs one unit, so 3 recipes show "￥3" and the account path sends a price of
        // 300.
        priceTextView.setText("￥" + shoppingCarts.size() );
        priceTextView2.setText("￥" + shoppingCarts.size() );
        priceTextView2.setTag(shoppingCarts.size());

        pay = Pay.getInstance();

        String address = "https://pay-server.example/client/submit_order";
        Map<String, String> params = new HashMap<>();
        params.put("username", userInfo.getUsername());
        params.put("token", userInfo.getToken());
        params.put("f_codes", this.getCodes());
        // Pay is prepared once here, with the codes known at that moment; the WEIXIN path later
        // only calls sendReq.
        pay.init(this, address, params);

        TextView payTextView = (TextView) findViewById(R.id.pay);

        payTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click is refused while recipes are still being synced.
                if (ShowSyncStatusActivity.isSyncing()) {
                    XmjsTools.messageShow(that, "当前正在同步菜谱，请等待！", "提醒");
                    return;
                }

                // Recipes already present locally are not bought again.
                if (formulaManager.isExistFormula(codes)) {
                    XmjsTools.messageShow(that, "当前菜谱已存在", "菜谱已存在于配方列表，无需重复购买！");
                    return;
                }

                switch (payStyleOption) {
                    case WEIXIN:
                        pay.sendReq();
                        break;
                    case ACCOUNT:
                        Intent i = new Intent(that, AccountPayActivity.class);
                        i.putExtra("codeString", getCodes());
                        i.putExtra("price", shoppingCarts.size() * 100);
                        i.putExtra("content", "调味宝-菜谱购买");
                        startActivity(i);
                        break;
                    default:
                        break;
                }

            }
        });

    }


    /**
     * Joins the carts' formula codes with commas and no trailing comma, so codes A, B and C give
     * "A,B,C"; an empty list gives an empty string.
     */
    private String getCodes() {
        if (shoppingCarts.size() == 0) return "";
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < shoppingCarts.size(); i++) {
            sb.append(shoppingCarts.get(i).getFormulaCode());
            if (i < shoppingCarts.size() - 1) {
                sb.append(",");
            }
        }

        return sb.toString();
    }


    @Override
    public void setPayStyle(PayStyleOption payStyleOption) {
        this.payStyleOption = payStyleOption;
    }

    @Override
    public PayStyleOption getPayStyle() {
        return this.payStyleOption;
    }
}
