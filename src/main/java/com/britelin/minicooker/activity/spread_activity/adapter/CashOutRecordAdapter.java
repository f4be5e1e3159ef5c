/*
 * Lists a member's cash-out requests, each row showing status, amount, date and remaining balance.
 * loadAdapter requests the records for the given UserInfo and memberId and keeps the raw response
 * body in res. A body of exactly "0" is treated as an error; any other body is parsed as a JSON
 * array by loadSuccess. After either outcome the adapter is attached to the ListView on the UI
 * thread.
 */
package com.britelin.minicooker.activity.spread_activity.adapter;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.spread_activity.manager.CashOutManager;
import com.britelin.minicooker.adapter.RefreshAdapter;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.pojo.CashOutRecord;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util2.MySimpleDateFormat;
import com.britelin.minicooker.util2.TextUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class CashOutRecordAdapter extends RefreshAdapter<CashOutRecord>{
    UserInfo userInfo;
    Integer memberId ;
    /**
     * res is shared state: onResponse writes it and loadSuccess reads it, so loadSuccess must run
     * after the body has been stored.
     */
    String res;
    public CashOutRecordAdapter(SQLiteDatabase db, Activity context, ListView listView, UserInfo userInfo, Integer memberId) {
        super(db, context, listView);
        this.userInfo = userInfo;
        this.memberId = memberId;
    }

    @Override
    protected View getSuccessView(int position) {
        View view = layoutInflater.inflate(R.layout.list_item_cash_out_record,null);
        CashOutRecord cashOutRecord = dataList.get(position);
        TextView textView ;
        textView = (TextView) view.findViewById(R.id.stateTextView);
        // The status comes from getSuccess: null means still processing, 1 means paid out, 0 means
        // failed. Any other value leaves the text view with whatever the layout set.
        if(cashOutRecord.getSuccess() == null){
            textView.setText("提现已提交（处理中）");
        }else if(cashOutRecord.getSuccess() == 1){
            textView.setText("提现已到账");
        }else if(cashOutRecord.getSuccess() == 0){
            textView.setText("提现失败");
        }

        textView = (TextView) view.findViewById(R.id.priceTextView);
        // Price is stored in hundredths and divided by 100.0 before formatting, so a stored 12345
        // becomes 123.45.
        textView.setText(TextUtil.numberDf2w.format(cashOutRecord.getPrice()/100.0));

        textView = (TextView) view.findViewById(R.id.createDateTextView);
        textView.setText(MySimpleDateFormat.formatDateTime(cashOutRecord.getCreateDate()));

        textView = (TextView) view.findViewById(R.id.currentBalanceTextView);
        Integer balance ;
        // A missing balance is shown as 0, so null never reaches the division below.
        if(cashOutRecord.getCurrentBalance() ==null){
            balance = 0;
        }else {
            balance = cashOutRecord.getCurrentBalance();
        }
        textView.setText("余额 "+TextUtil.numberDf2w.format(balance/100.0));
        return view;
    }

    @Override
    public void loadAdapter() {
        CashOutManager.getCashOutRecord(userInfo, memberId, new OkHttpResponseListener() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can be read only once, so it is kept in res for loadSuccess.
                res = response.body().string();
                // The server reports failure with the literal body "0", which is compared before
                // any JSON parsing is tried.
                if(!res.equals("0")){
                    loadSuccess();
                }else {
                    loadError();
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(that);
                    }
                });
            }
        });
    }

    @Override
    protected void loadSuccess() {
        this.loadError = false;
        dataList = JSON.parseArray(res, CashOutRecord.class);
    }
}
