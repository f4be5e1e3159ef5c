/*
 * A centered dialog, four fifths of the screen wide, that lists child members in a table. Creating
 * it triggers loadList, which sets a loading state and asks SpreadManager to sync. On the UI
 * thread, it then reads the cached "SPREAD_CHILDREN_INFO" formation, parses it and rebuilds the
 * rows under the header. One status text and progress bar show three states: loading, no data, and
 * a tap-to-retry error. Tapping the status text always reloads.
 */
package com.britelin.minicooker.activity.spread_activity;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.spread_activity.manager.SpreadManager;
import com.britelin.minicooker.ext.view.ReloadTextView;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.listener.OnBackListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.MemberChildrenCache;
import com.britelin.minicooker.pojo.OrderRecord;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;

import java.util.List;

public class ChildrenDialog extends Dialog implements ActivityConstrains{
    ProgressBar loading;
    ReloadTextView asyncTextView;
    ViewGroup viewGroup;
    LayoutInflater layoutInflater;
    private Activity context;
    SpreadManager spreadManager;
    UserInfo userInfo;
    SQLiteDatabase db;
    /**
     * Holds the most recent parsed result; loadView reads it to build the rows.
     */
    List<MemberChildrenCache> list;

    public ChildrenDialog(Activity context, UserInfo userInfo, SQLiteDatabase db) {
        super(context, R.style.LoginDialog);
        this.context = context;
        spreadManager = new SpreadManager();
        this.userInfo = userInfo;
        this.db = db;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_children);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int size[] = AndroidTools.getDisplayWidthAndHeight(context);
        // Multiplies before dividing, so integer division loses little. For example, a first size
        // entry of 1080 gives 1080*4/5 = 864.
        lp.width = size[0]*4/5;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        // Must be set before initData, because the rows that loadView builds are inflated with it.
        layoutInflater = LayoutInflater.from(context);
        findViews();
        setListeners();
        initData();
    }

    private void loadView() {
        // Appends one row per entry and removes nothing; loadList calls removeAll first so rows
        // are not duplicated.
        for (int i=0;i<list.size();i++) {
            MemberChildrenCache h = list.get(i);
            View  view = layoutInflater.inflate(R.layout.list_item_children_dialog, null);
            TextView nameTextView = (TextView) view.findViewById(R.id.name);
            TextView sortTextView = (TextView) view.findViewById(R.id.sort);
            TextView heightTextView = (TextView) view.findViewById(R.id.heigh);
            nameTextView.setText(h.getName());
            // The row's sort column takes its label from OrderRecord.getOrderType applied to
            // getHigt().
            sortTextView.setText(OrderRecord.getOrderType(h.getHigt()));
            heightTextView.setText(h.getHeight().toString());
            viewGroup.addView(view);
        }
    }

    public void loadList(final boolean show) {
        // The loading state is set before the async sync starts, so a tap during a load just
        // starts another load.
        readyLoad();
        spreadManager.syncChildren(userInfo, new OnBackListener() {
            @Override
            public void listener(final boolean success) {
                // The result is posted to the UI thread because the callback changes views, which
                // may only be changed there.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // On success, the children are read back from the local formation
                            // store rather than taken from the callback.
                            Formation f = FormationManager.getFormation("SPREAD_CHILDREN_INFO", db);
                            list = JSON.parseArray(f.value, MemberChildrenCache.class);
                            // A null parse result shows the no-data message. A list ends the
                            // loading state, clears the rows and adds its own (none when empty).
                            if (list == null) {
                                noResult();
                            } else {
                                loading.setVisibility(View.INVISIBLE);
                                asyncTextView.setText("");
                                removeAll();
                                loadView();
                            }
                        } else if (show) {
                            loadListError();
                        }
                    }
                });
            }
        }, context, true);
    }

    private void readyLoad() {
        loading.setVisibility(View.VISIBLE);
        asyncTextView.setClickLock(false);
        asyncTextView.setText("加载中...");
    }

    private void loadListError() {
        loading.setVisibility(View.INVISIBLE);
        // The error state is the only one of the three that sets the click lock to true.
        asyncTextView.setClickLock(true);
        asyncTextView.setText("点击刷新");
    }

    private void noResult() {
        loading.setVisibility(View.INVISIBLE);
        asyncTextView.setClickLock(false);
        asyncTextView.setText("没有数据");
    }

    // keeps the first child (the table header)
    public void removeAll() {
        // Walks from the last child down to index 1, so each removal leaves the lower indices in
        // place. For example, with four children it removes indices 3, 2 and 1.
        for (int i=viewGroup.getChildCount()-1;i>0;i--) {
            viewGroup.removeViewAt(i);
        }
    }

    @Override
    public void findViews() {
        viewGroup = (ViewGroup) findViewById(R.id.table);
        asyncTextView = (ReloadTextView) findViewById(R.id.message);
        loading = (ProgressBar) findViewById(R.id.loading);
    }

    @Override
    public void setListeners() {
        asyncTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads no matter which state the status text is in.
                loadList(true);
            }
        });
    }

    @Override
    public void initData() {
        // Runs from onCreate after findViews, so the status views exist when readyLoad touches
        // them.
        loadList(true);
    }

}
