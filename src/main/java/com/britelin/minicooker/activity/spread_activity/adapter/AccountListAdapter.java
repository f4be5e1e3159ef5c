/*
 * Shows the signed-in user's member account records as list rows, each with its creation time and
 * an amount followed by 元. loadAdapter asks MemberAccountManager for the records for the stored
 * UserInfo. When its callback reports success, loadSuccess reads the records back from the local
 * "MEMBER_ACCOUNT" formation rather than from the callback. The adapter is then attached to the
 * ListView on the UI thread, whether the load succeeded or failed.
 */
package com.britelin.minicooker.activity.spread_activity.adapter;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.spread_activity.manager.MemberAccountManager;
import com.britelin.minicooker.activity.spread_activity.pojo.MemberAccountRecords;
import com.britelin.minicooker.adapter.RefreshAdapter;
import com.britelin.minicooker.listener.OnBackListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util2.MySimpleDateFormat;

/**
 * userInfo is set once in the constructor and is the only input loadAdapter passes to the manager
 * to pick whose records to fetch.
 */
public class AccountListAdapter extends RefreshAdapter<MemberAccountRecords>{
    UserInfo userInfo;
    public AccountListAdapter(SQLiteDatabase db, Activity context, ListView listView, UserInfo userInfo) {
        super(db, context, listView);
        this.userInfo = userInfo;
    }

    @Override
    protected View getSuccessView(int position) {
        // A fresh row view is inflated for every position; no recycled view is reused.
        View view = layoutInflater.inflate(R.layout.list_item_account,null);
        MemberAccountRecords memberAccountRecords = dataList.get(position);
        TextView textView ;
        textView = (TextView) view.findViewById(R.id.createDate);
        textView.setText(MySimpleDateFormat.formatDateTime(memberAccountRecords.getCreateDate()));
        textView = (TextView) view.findViewById(R.id.number);
        textView.setText(memberAccountRecords.amount() +"元");
        return view;
    }

    @Override
    public void loadAdapter() {
        // The callback only carries a success flag, so the data itself must be read from the
        // database in loadSuccess.
        MemberAccountManager.getMemberAccountListByUserId(userInfo, new OnBackListener() {
            @Override
            public void listener(boolean b) {
                if(b){
                    loadSuccess();
                }else {
                    loadError();
                }
                // setAdapter is posted through runOnUiThread so the ListView is touched on the
                // main thread, whichever thread the callback runs on.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(that);
                    }
                });
            }
        },context,true);
    }

    @Override
    protected void loadSuccess() {
        this.loadError = false;
        // The formation value is a JSON array string that fastjson turns into the list that
        // getSuccessView indexes by position.
        Formation MEMBER_ACCOUNT = FormationManager.getFormation("MEMBER_ACCOUNT",db);
        dataList = JSON.parseArray(MEMBER_ACCOUNT.value, MemberAccountRecords.class);
    }
}
