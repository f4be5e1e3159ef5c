/*
 * Lists the current member's cash-out records, using the member id parsed from the MEMBER_INFO
 * formation. CashOutRecordAdapter loads and shows the entries. Tapping a row serializes that
 * record to JSON and opens CashOutResultActivity with the same "json" extra that CashOutActivity
 * sends after a submit.
 */
package com.britelin.minicooker.activity.spread_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.FilterLoginActivity;
import com.britelin.minicooker.activity.spread_activity.adapter.CashOutRecordAdapter;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.CashOutRecord;
import com.britelin.minicooker.pojo.Member;

public class CashOutRecordActivity extends FilterLoginActivity {
    ListView listView;
    CashOutRecordActivity that;
    CashOutRecordAdapter cashOutRecordAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_out_record);
        listView = findViewById(R.id.listView);
        that = this;
        //获取成员信息
        String json = FormationManager.getFormation("MEMBER_INFO", db).value;
        Member member = JSON.parseObject(json,Member.class);
        // The adapter is given the member id, so it lists only that member's records.
        cashOutRecordAdapter = new CashOutRecordAdapter(db,this,listView,userInfo,member.getId());
        cashOutRecordAdapter.loadAdapter();
        //点击后弹出提现的记录
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(that,CashOutResultActivity.class);
                // The record comes from the adapter at the tapped position, so it matches the row
                // shown.
                CashOutRecord cashOutRecord = cashOutRecordAdapter.getItem(position);
                // The record is sent as JSON text, the same form CashOutResultActivity receives
                // after a submit.
                intent.putExtra("json",JSON.toJSONString(cashOutRecord));
                startActivity(intent);
            }
        });
    }
}
