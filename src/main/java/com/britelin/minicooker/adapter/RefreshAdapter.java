/*
 * Base for list adapters that load rows into dataList using an SQLite database and, if loading
 * fails, show a single tap-to-refresh row instead. Subclasses implement loadAdapter to fetch data,
 * loadSuccess for the success path and getSuccessView to draw a normal row. On failure they call
 * loadError, after which getView returns the refresh view; tapping it shows a loading indicator
 * and calls loadAdapter again.
 */
package com.britelin.minicooker.adapter;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.britelin.minicooker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类是自定义的BaseAdapter。加载出错时显示一个点击刷新的条目。
 */

public abstract class RefreshAdapter<T> extends BaseAdapter {

    protected List<T> dataList;
    protected Activity context;
    protected LayoutInflater layoutInflater;
    protected SQLiteDatabase db;
    protected ListView listView;
    /**
     * Holds this adapter so the anonymous click listener in getRefreshView can call loadAdapter.
     */
    protected RefreshAdapter that;
    protected boolean loadError = false;

    public RefreshAdapter(SQLiteDatabase db, Activity context, ListView listView) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.db = db;
        this.listView = listView;
        that = this;
    }

    @Override
    public int getCount() {
        // Before any data is loaded the list has zero rows.
        if (dataList == null) {
            return 0;
        } else {
            return dataList.size();
        }
    }

    @Override
    public T getItem(int position) {

        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View getRefreshView() {
        // The loading indicator is hidden until the message is tapped, when it is shown and the
        // text changes to the loading message.
        final View refreshView = layoutInflater.inflate(R.layout.list_item_error, null);
        refreshView.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
        final TextView message = (TextView) refreshView.findViewById(R.id.message);
        message.setText("点击刷新");
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message.setText("加载中...");
                refreshView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                that.loadAdapter();
            }
        });
        return refreshView;
    }

    protected void loadError() {
        Log.e("MemberLogAdapter", "加载错误！");
        // A list with one null entry makes getCount return 1, so exactly one row, the refresh
        // view, is drawn; getItem(0) returns null in this state.
        dataList = new ArrayList();
        dataList.add(null);
        loadError = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Nothing in this class sets loadError back to false; while it is true, every position
        // gets a newly inflated refresh view.
        if (loadError) {
            return getRefreshView();
        } else {
            return getSuccessView(position);
        }
    }

    public abstract void loadAdapter();
    protected abstract View getSuccessView(int position);
    protected abstract void loadSuccess();
}
