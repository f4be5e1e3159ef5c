/*
 * Order screen for buying recipe formulas. It loads the shopping-cart entries whose codes arrive
 * in the intent, lists them and shows their count. It prepares a payment request carrying the
 * user's name, token and the comma-joined formula codes. Tapping pay is refused while a recipe
 * sync runs or when the formulas already exist locally; otherwise the request is sent. When the
 * payment screen's finish flag is set, the next onStart clears it and closes this screen.
 */
package com.britelin.minicooker.activity.formula_activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.BaseActivity;
import com.britelin.minicooker.activity.base.XmjsActivity;
import com.britelin.minicooker.adapter.OrderListViewAdapter;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.manager.ShoppingCartManager;
import com.britelin.minicooker.pojo.ShoppingCart;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.window.PlySelectWindow;
import com.britelin.minicooker.wxapi.Pay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配方订单
 */
public class OrderActivity extends BaseActivity {

    public static boolean isPayFinish=false;
    ShoppingCartManager shoppingCartManager;
    FormulaManager formulaManager;
    List<ShoppingCart> shoppingCarts;
    UserInfo userInfo;
    Pay pay;
    String[] codes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        shoppingCartManager=new ShoppingCartManager(DBHelper.getInstance(this));
        formulaManager=new FormulaManager(DBHelper.getInstance(this));
        Button paySelectBut=findViewById(R.id.paySelectBut);
        paySelectBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlySelectWindow window=new PlySelectWindow(OrderActivity.this);
                window.show();
            }
        });
        userInfo=XmjsActivity.getUserInfo(this);
        // Null when the extra is absent; it is used both for the cart lookup and for the
        // existing-formula check on pay.
        codes=getIntent().getStringArrayExtra("codes");
        // Needs userInfo and codes set first, since the payment parameters are built from them.
        initFormulaPay();
    }

    @Override
    protected void onStart() {
        if(com.britelin.minicooker.activity.pay.OrderActivity.isPayFinish){
            // Cleared before finishing, so a later order screen does not close itself on start.
            com.britelin.minicooker.activity.pay.OrderActivity.isPayFinish=false;
            finish();
        }
        super.onStart();
    }

    public void initFormulaPay(){
        ListView orderListView=findViewById(R.id.orderListView);
        shoppingCarts=shoppingCartManager.findShoppingCartList(codes);
        orderListView.setAdapter(new OrderListViewAdapter(this,shoppingCarts));
        TextView countTextView=findViewById(R.id.countTextView);
        TextView priceTextView=findViewById(R.id.priceTextView);
        TextView priceTextView2=findViewById(R.id.priceTextView2);
        // The count and both price labels come from the number of carts, and priceTextView2 also
        // keeps that number as an Integer tag.
        countTextView.setText("共"+shoppingCarts.size()+"个，小计:");
        priceTextView.setText("￥"+shoppingCarts.size());
        priceTextView2.setText("￥"+shoppingCarts.size());
        priceTextView2.setTag(shoppingCarts.size());
        pay=Pay.getInstance();
        String address="https://www.cooker.example/app/client/submit_order";
        Map<String,String> map=new HashMap<>();
        map.put("username",userInfo.getUsername());
        map.put("token",userInfo.getToken());
        // getCodes reads shoppingCarts, so it must run after the lookup above.
        map.put("f_codes",getCodes());
        pay.init(this,address,map);
        TextView payTextView=findViewById(R.id.pay);
        payTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an active sync blocks first, then existing formulas, so
                // only new formulas reach the payment request.
                if(BaseActivity.isSyncing()){
                  XmjsTools.messageShow(OrderActivity.this,"当前正在同步菜谱，请等待！","提醒");
                }else if(formulaManager.isExistFormula(codes)){
                    XmjsTools.messageShow(OrderActivity.this,"当前菜谱已存在","菜谱已存在于配方列表，无需重复购买！");
                }else{
                    pay.sendReq();
                }
            }
        });
    }

    private String getCodes(){
        // An empty cart list yields an empty string rather than null.
        if(shoppingCarts.size()==0){
            return "";
        }
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<shoppingCarts.size();i++){
            sb.append(shoppingCarts.get(i).getFormulaCode());
            // Example: codes A1 and B2 join as "A1,B2" with no trailing comma.
            if(i<shoppingCarts.size()-1){
                sb.append(",");
            }
        }
        return sb.toString();
    }

}
