/*
 * Shows a member's downline: two counts loaded through SpreadHelp, the parent name read from the
 * cached "MEMBER_INFO" formation, a dialog of children and a member log list. onCreate binds
 * views, then attaches listeners, then runs initData. initData creates spreadHelp and
 * childrenDialog, which the listeners call later. db and userInfo are not declared here and come
 * from the base activity.
 */
package com.britelin.minicooker.activity.spread_activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.FilterLoginActivity;
import com.britelin.minicooker.activity.spread_activity.adapter.MemberLogAdapter;
import com.britelin.minicooker.activity.spread_activity.help.SpreadHelp;
import com.britelin.minicooker.ext.view.ReloadTextView;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.Member;

public class ChildrenActivity extends FilterLoginActivity implements ActivityConstrains{
    ReloadTextView child_countTextView;
    ReloadTextView have_parsonTextView;
    LinearLayout child_count_layout;
    ListView memberLogListView;
    TextView parentNameTextView;

    ChildrenActivity that;
    SpreadHelp spreadHelp;
    ChildrenDialog childrenDialog;

    MemberLogAdapter memberLogAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children);
        findViews();
        setListeners();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate, so spreadHelp already exists. Each time the screen becomes
        // visible, the helper receives the current userInfo.
        spreadHelp.setUserInfo(userInfo);
    }

    @Override
    public void findViews() {
        child_countTextView = (ReloadTextView) findViewById(R.id.child_count);
        have_parsonTextView = (ReloadTextView) findViewById(R.id.have_parson);
        child_count_layout = (LinearLayout) findViewById(R.id.child_count_layout);
        memberLogListView = (ListView) findViewById(R.id.memberLogListView);
        parentNameTextView = (TextView) findViewById(R.id.parentNameTextView);
    }

    @Override
    public void setListeners() {
        child_countTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a count reloads that count into the same view. The cast holds because
                // this listener is attached only to a ReloadTextView.
                spreadHelp.loadInsideChildNodeCount((ReloadTextView) v);
            }
        });

        have_parsonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spreadHelp.loadOutsideChildNodeCount((ReloadTextView) v);
            }
        });

        child_count_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips show() while the dialog is already on screen. The dialog exists by the
                // time of any tap because initData runs during onCreate.
                if (!childrenDialog.isShowing()) {
                    childrenDialog.show();
                }
            }
        });
    }

    @Override
    public void initData() {
        that = this;
        spreadHelp = new SpreadHelp(this, db, userInfo);
        // The two counts load once at startup; afterwards they reload only through the taps above.
        spreadHelp.loadInsideChildNodeCount(child_countTextView);
        spreadHelp.loadOutsideChildNodeCount(have_parsonTextView);

        Formation f = FormationManager.getFormation("MEMBER_INFO", db);
        // Only values longer than three characters are parsed. For example, "{}" has length 2 and
        // is skipped, which leaves the parent name at its layout text.
        if (f!=null && f.value.length()>3) {
            Member member = JSON.parseObject(f.value, Member.class);
            // Both the parsed member and its parent name must be non-null before the label
            // changes.
            if (member!=null && member.getParentName()!=null) {
                parentNameTextView.setText(member.getParentName());
            }
        }

        // Built once here. The dialog loads its rows in its own onCreate, which runs the first
        // time it is shown.
        childrenDialog = new ChildrenDialog(that, userInfo, db);

        memberLogAdapter = new MemberLogAdapter(db, that, memberLogListView);
        memberLogAdapter.loadAdapter();
    }
}
