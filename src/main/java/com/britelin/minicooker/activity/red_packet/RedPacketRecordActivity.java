/*
 * Shows the user's red packet claim records as a paged list with pull-to-refresh and load-more.
 * initData fetches a background image name and loads page 1; a refresh reloads page 1, and
 * load-more asks for one page past the last page loaded. loadList replaces or extends
 * redPacketList on the UI thread and advances pageNo only when the server returns rows. An empty
 * or failed answer ends the refresh and marks the list as having no more data. RedPacketAdapter
 * draws its rows straight from redPacketList.
 */
package com.britelin.minicooker.activity.red_packet;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.FilterLoginActivity;
import com.britelin.minicooker.activity.red_packet.manager.RedPacketManager;
import com.britelin.minicooker.activity.red_packet.manager.RedPacketManagerImpl;
import com.britelin.minicooker.activity.red_packet.pojo.RedPacket;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.context.ImagePathClient;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.util2.MySimpleDateFormat;

import java.util.List;

/**
 * 红包活动的领取记录
 */
public class RedPacketRecordActivity extends FilterLoginActivity implements ActivityConstrains {
    RelativeLayout bgLayout;
    LayoutInflater layoutInflater;
    ListView listView;
    RefreshLayout refreshLayout;
    RedPacketManager redPacketManager;
    RedPacketAdapter redPacketAdapter;
    List<RedPacket> redPacketList;
    /**
     * The last page that returned rows: 1 after a refresh, plus one for each non-empty load-more.
     */
    Integer pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet_record);

        findViews();
        setListeners();
        initData();
    }

    @Override
    public void findViews() {
        bgLayout = findViewById(R.id.bgLayout);
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
    }


    @Override
    public void setListeners() {
        // 下拉刷新
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            loadList(true, 1);
            Log.e("onRefresh","onRefresh");
        });
        // 上拉加载更多
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            // The field only advances when rows arrive: after page 3 this asks for page 4, and if
            // page 4 is empty pageNo stays 3, so the next pull asks for 4 again.
            loadList(false, this.pageNo + 1);
            Log.e("onLoadMore","onLoadMore");
        });


    }


    @Override
    public void initData() {
        layoutInflater = LayoutInflater.from(this);
        redPacketManager = new RedPacketManagerImpl(DBHelper.getInstance(this));
        redPacketAdapter = new RedPacketAdapter();
        // The record page's background name is looked up under the key redRecordBg; on failure the
        // layout keeps its default background.
        ImagePathClient.getImageName("redRecordBg", (success, result) -> {
            if (success) {
                runOnUiThread(() -> {
                    loadBgImage(result);
                });
            }
        });
        loadList(true, 1);
    }



    /**
     * The parameter pageNo is the page sent to the server; this.pageNo is the field that tracks
     * the last loaded page.
     */
    private void loadList(boolean refresh,Integer pageNo) {
        // The answer comes on the network thread; the list and the views change on the UI thread.
        redPacketManager.getRedPacketRecord(userInfo, (success, redPacketArr) -> runOnUiThread(() -> {
            if (redPacketArr!=null&&redPacketArr.size() > 0) {
                if (refresh) {
                    this.pageNo = 1;
                    // A refresh throws away every earlier page and keeps only the new rows.
                    redPacketList = redPacketArr.toJavaList(RedPacket.class);
                } else {
                    this.pageNo +=1;
                    redPacketList.addAll(redPacketArr.toJavaList(RedPacket.class));
                }

                runOnUiThread(() -> {
                    if(refresh){
                        // Setting the adapter again after a refresh rebinds the list from the top,
                        // while load-more only notifies it to redraw with the appended rows.
                        listView.setAdapter(redPacketAdapter);
                    } else {
                        redPacketAdapter.notifyDataSetChanged();
                    }
                    refreshLayout.finishRefresh();
                    // SmartRefreshLayout's finishLoadMore(delay, success, noMoreData): load-more
                    // closes after 1000 ms as a success, with more data still allowed.
                    refreshLayout.finishLoadMore(1000,true,false);
                });
            } else {
                refreshLayout.finishRefresh();
                // With no rows, noMoreData is true and the footer stops offering more; an empty
                // first load never sets the adapter, so the list stays empty.
                refreshLayout.finishLoadMore(1000,true,true);
            }
        }), pageNo);
    }


    /**
     * 加载红包记录背景图
     *
     * @param image
     */
    public void loadBgImage(String image) {
        String url = "http://www.app-server.example/api/imagesDir/" + image;
        Glide.with(this)
                .load(url)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        bgLayout.setBackground(resource);
                    }
                });
    }


    /**
     * Reads redPacketList directly; it is attached to the ListView only after that list has been
     * filled.
     */
    class RedPacketAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return redPacketList.size();
        }

        @Override
        public RedPacket getItem(int position) {
            return redPacketList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = layoutInflater.inflate(R.layout.list_item_red_racket_record, null);
            TextView openDate = view.findViewById(R.id.openDate);
            TextView rewordState = view.findViewById(R.id.rewordState);
            TextView amountTextView = view.findViewById(R.id.amountTextView);

            RedPacket redPacket = getItem(position);
            //格式化领取时间
            String dateString = MySimpleDateFormat.formatDateTime(redPacket.getOpenDate());
            openDate.setText(dateString);
            // A rewordState of 1 shows as credited; any other value shows as still processing.
            rewordState.setText(redPacket.getRewordState() == 1 ? "已到账" : "处理中");
            // The amount is shown with a leading plus sign and a yuan suffix.
            amountTextView.setText("+" + redPacket.amount() + "元");
            return view;
        }
    }


}
