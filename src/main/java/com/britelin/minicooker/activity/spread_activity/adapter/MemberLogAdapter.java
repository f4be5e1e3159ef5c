/*
 * Shows activity log entries for the current user's child members, each row giving a name, a
 * formatted creation time and an action. loadAdapter looks up the user from the context at load
 * time and asks MemberLogManager for the child logs. On success, loadSuccess parses the list from
 * the "MEMBER_LOG_CHILDREN_INFO" formation in the local database. The adapter is then set on the
 * ListView from the UI thread in both the success and the error case.
 */
package com.britelin.minicooker.activity.spread_activity.adapter;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.spread_activity.manager.MemberLogManager;
import com.britelin.minicooker.activity.spread_activity.pojo.MemberLog;
import com.britelin.minicooker.adapter.RefreshAdapter;
import com.britelin.minicooker.listener.OnBackListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util2.MySimpleDateFormat;

/**
 * Unlike the other adapters, this one takes no UserInfo in its constructor; it reads it on each
 * load.
 */
public class MemberLogAdapter extends RefreshAdapter<MemberLog>{
    public MemberLogAdapter(SQLiteDatabase db, Activity context, ListView listView) {
        super(db, context, listView);
    }

    @Override
    protected View getSuccessView(int position) {
        // Each call inflates a new row and fills it from the dataList entry at the same position.
        View view = layoutInflater.inflate(R.layout.list_item_member_log,null);

        MemberLog memberLog = dataList.get(position);

        TextView name = (TextView) view.findViewById(R.id.name);
        TextView createDate = (TextView) view.findViewById(R.id.createDate);
        TextView action = (TextView) view.findViewById(R.id.action);

        name.setText(memberLog.getName());
        createDate.setText(MySimpleDateFormat.formatDateTime(memberLog.getCreateDate()));
        action.setText(memberLog.getAction());

        return view;
    }

    @Override
    public void loadAdapter() {
        // Because the user is fetched here, every reload uses whoever is signed in at that moment.
        UserInfo userInfo = IncludeActivity.getUserInfo(context);
        //加载下级
        MemberLogManager.getChildrenMemberLog(userInfo, new OnBackListener() {
            @Override
            public void listener(boolean b) {
                // A true flag means the children's logs can be read from the local formation;
                // false switches the adapter into its error state.
                if(b){
                    loadSuccess();
                }else {
                    loadError();
                }
                // setAdapter runs after both branches, so the list shows either the data rows or
                // the error view.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(that);
                    }
                });
            }
        }, context,true);
    }

    @Override
    protected void loadSuccess() {
        this.loadError = false;
        // The value of this formation must be a JSON array of MemberLog objects for parseArray to
        // fill dataList.
        Formation formationMemberLog = FormationManager.getFormation("MEMBER_LOG_CHILDREN_INFO",db);
        dataList = JSON.parseArray(formationMemberLog.value, MemberLog.class);
    }
}
