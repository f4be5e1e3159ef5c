/*
 * Shows the shopping cart through ShopingCartAdapter, with two select-all checkboxes kept in step,
 * a button that toggles the rows' delete icons, and checkout. The adapter is given both checkboxes
 * and the sum price view, and this activity reads and writes the adapter's checkedArray directly.
 * Checkout takes the stored user info; without it a login prompt appears, and with it submit asks
 * the server whether the login still holds. If the server answers "1" and rows are selected,
 * OrderActivity opens with the selected codes; otherwise a message or the login prompt is shown.
 */
package com.britelin.minicooker.activity.formula_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.pay.OrderActivity;
import com.britelin.minicooker.activity.userinfo_activity.MainLoginActivity;
import com.britelin.minicooker.adapter.ShopingCartAdapter;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.XmjsTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ShoppingCarActivity extends AppCompatActivity implements ActivityConstrains{
    /**
     * Lets the listeners, dialogs and HTTP callback use the activity as their context.
     */
    ShoppingCarActivity that;
    ListView listView;
    CheckBox allSelectCheckBox1,allSelectCheckBox2;
    Button deleteBut,resultBut;
    ShopingCartAdapter cartAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_car);
        findViews();
        setListeners();
        initData();
    }

    @Override
    public void findViews() {
        listView = findViewById(R.id.listView);
        allSelectCheckBox1 = findViewById(R.id.allSelected);
        allSelectCheckBox2 = findViewById(R.id.allSelected2);
        deleteBut = findViewById(R.id.deleteBut);
        resultBut = findViewById(R.id.resultBut);
    }

    @Override
    public void setListeners() {
        allSelectCheckBox1.setOnCheckedChangeListener(allSelectedListener);
        allSelectCheckBox2.setOnCheckedChangeListener(allSelectedListener);
        deleteBut.setOnClickListener(deleteButListener);
        resultBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = IncludeActivity.getUserInfo(that);
                if(userInfo == null){
                    //提示登录
                    showDialogTip();
                }else
                    submit(userInfo);
            }
        });
    }

    @Override
    public void initData() {
        that = this;
        CheckBox[] checkBoxes = {allSelectCheckBox1,allSelectCheckBox2};
        // The adapter gets both select-all checkboxes and the sum price text view.
        cartAdapter = new ShopingCartAdapter(this,checkBoxes, (TextView) findViewById(R.id.sumPrice));
        listView.setAdapter(cartAdapter);
    }

    /**
     * 管理按钮的单击处理，切换删除图标的显示
     */
    View.OnClickListener deleteButListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the delete icons, then swaps the label between 管理 and 退出; any other label is
            // left as it is.
            cartAdapter.deleteImgShow();
            if(((Button)v).getText().equals("管理")){
                ((Button)v).setText("退出");
            }else if(((Button)v).getText().equals("退出")){
                ((Button)v).setText("管理");
            }
        }
    };

    CompoundButton.OnCheckedChangeListener allSelectedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // setChecked on the other box fires this listener again, and this guard ends the loop.
            // When box 1 is checked, the boxes differ, so both are set true; box 2's own change
            // then finds them equal and returns.
            if(allSelectCheckBox1.isChecked()==allSelectCheckBox2.isChecked()){
                return;
            }
            allSelectCheckBox1.setChecked(isChecked);
            allSelectCheckBox2.setChecked(isChecked);
            // Checking selects every row. Unchecking clears rows only if all were selected, so a
            // partial row selection is kept.
            if(isChecked){
                for (int i =0; i<cartAdapter.checkedArray.length;i++ ){
                    cartAdapter.checkedArray[i] = isChecked;
                }
            }else{
                if(ShopingCartAdapter.isAllChecked(cartAdapter.checkedArray)){
                    for (int i =0; i<cartAdapter.checkedArray.length;i++ ){
                        cartAdapter.checkedArray[i] = isChecked;
                    }
                }
            }
            cartAdapter.notifyDataSetChanged();
        }
    };

    public void showDialogTip(){
        // The user's choice is reported to onDialogSelectedListener.
        XmjsTools.showAlterDialog(that,"请重新登录","未登录，或已经过期。","现在登录","不登录",onDialogSelectedListener);
    }
    OnDialogSelectedListener onDialogSelectedListener = new OnDialogSelectedListener() {
        @Override
        public void selectedListener(boolean status) {
            // status true opens the login screen; false closes the prompt with nothing else done.
            if(status){
                //跳转登录页面
                Intent i = new Intent(that, MainLoginActivity.class);
                startActivity(i);
            }
        }
    };

    /**
     * Sends the username and token to the login check; the callback reaches the UI through
     * runOnUiThread for its dialogs.
     */
    private void submit(UserInfo userInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("username", userInfo.getUsername());
        map.put("token", userInfo.getToken());
        AndroidTools.getDataAsync("https://service.example/client/checkLogin", new OkHttpResponseListener() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A reply of 1 means the login is valid; any other body, an error page too, asks
                // for the login again.
                String res = response.body().string();
                if(res.equals("1")){
                    // A null or empty selection shows a message instead of opening the order
                    // screen.
                    if(cartAdapter.getCheckCodes()==null ||cartAdapter.getCheckCodes().length<=0){
                        runOnUiThread(() -> XmjsTools.messageShow(that, "提示！", "请先选择要提交的菜谱！"));
                    }else{
                        Intent i = new Intent(that, OrderActivity.class);
                        // OrderActivity receives the selected codes array under the key "codes".
                        i.putExtra("codes",cartAdapter.getCheckCodes());
                        startActivity(i);
                    }
                }else{
                    runOnUiThread(() -> showDialogTip());
                }
            }
        },map);
    }


}
