/*
 * Shows the user's orders as a paged list with pull-to-refresh, load-more and an optional date
 * filter. Each trigger sets pageNo and the isRefresh or isLoadMore flag, then load() posts
 * username, token, page and the typed date, with the activity as its own OkHttp callback.
 * onResponse takes pageNo from the reply and either appends the page to the adapter or builds a
 * new adapter. It then finishes whichever refresh or load-more animation its flag marks as
 * pending.
 */
package com.britelin.minicooker.activity.userinfo_activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.adapter.OrderListViewAdapter2;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.pojo.OrderRecord;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.CheckUtil;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.OrderJsonToBean;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import scut.carson_ho.diy_view.SuperEditText;

public class OrderListActivity extends AppCompatActivity implements Callback {
    OrderListViewAdapter2 orderListViewAdapter2;
    ListView listView = null;
    RefreshLayout refreshLayout = null;
    /**
     * These flags record which gesture a request came from, so resetRefresh and resetLoadMore
     * finish only that animation and clear its flag.
     */
    boolean isRefresh = false;
    boolean isLoadMore = false;
    /**
     * Last page the server reported; set to 1 by a refresh or a date pick and overwritten from
     * each successful reply.
     */
    private int pageNo = 1;     //当前第几页们！

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        //订单列表
        listView = (ListView)findViewById(R.id.listView);
        //去除listview自带的分割线
        listView.setDivider(null);
        // The first load sets neither flag, so its reply builds a fresh adapter.
        load();

        //刷新布局
        refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clears a no-more-data state left behind by an empty load-more page.
                refreshLayout.setNoMoreData(false);
                pageNo = 1;
                isRefresh = true;
                load();
                Log.e("onRefresh", "onRefresh");
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Requests pageNo + 1, or pageNo while no list has loaded, without changing
                // pageNo. pageNo only moves when the reply arrives.
                isLoadMore = true;
                load();
                Log.e("onLoadMore", "onLoadMore");
            }
        });

        // init uses the DatePickerDialog(Context) constructor, which exists only from API 24, so
        // older devices get the list without a date filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            init();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void init(){
        SuperEditText dateEditText = (SuperEditText)findViewById(R.id.dateEditText);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this);
        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, so the month is raised by one: a pick in the first
                // month is written as year-1-day.
                dateEditText.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                try {
                    //解除时间清除按钮！
                    Method deleteVisibilityMethod =  dateEditText.getClass().getDeclaredMethod("setDeleteIconVisible", boolean.class, boolean.class);
                    deleteVisibilityMethod.setAccessible(true);//调用setAccessible()使得它忽视访问修饰符
                    deleteVisibilityMethod.invoke(dateEditText, true, true);
                    //开始重新申请第一页数据！
                    pageNo = 1;
                    isRefresh = true;
                    load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });


    }

    public void load(){
        UserInfo userInfo = IncludeActivity.getUserInfo(this);

        String address = "https://www.service.example/app/client/getUserOrderList";
        Map<String, String> map = new HashMap<>();
        // Without stored user info no request is made and no callback follows.
        if(userInfo != null){
            map.put("username", userInfo.getUsername());
            map.put("token", userInfo.getToken());

            //获取是否存在 上次搜索的日期！
            SuperEditText dateEditText = (SuperEditText)findViewById(R.id.dateEditText);
            Editable dateString = dateEditText.getText();
            // The date field's text, when present, is sent as lastDate, so refresh and load-more
            // keep the chosen filter.
            if(dateString != null && CheckUtil.notNull(dateString.toString())){
                map.put("lastDate", dateString.toString());
            }

            if(isLoadMore && orderListViewAdapter2 != null){
                map.put("pageNo", String.valueOf(pageNo + 1));
            } else{
                map.put("pageNo", String.valueOf(pageNo));
            }
            AndroidTools.getDataAsync(address, OrderListActivity.this, map);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("OrderListActivity", e.getMessage());
        resetRefresh(false);
        resetLoadMore(false);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful()){
            String jsonString = response.body().string();

            // A body of "0" means no valid login, and the dialog opens the login screen only when
            // the user accepts.
            if(jsonString.equals("0")){
                runOnUiThread(() -> XmjsTools.showAlterDialog(OrderListActivity.this, "请重新登录", "未登录，或已经过期。", "现在登录", "不登录", new OnDialogSelectedListener() {
                    @Override
                    public void selectedListener(boolean status) {
                        if(status){
                            Intent i = new Intent(OrderListActivity.this, MainLoginActivity.class);
                            startActivity(i);
                        }
                    }
                }));
                return;
            }

            JSONObject rootObject = JSON.parseObject(jsonString);

            // pageNo follows the server's answer, so a load-more reply for page 3 makes the next
            // load-more ask for page 4.
            pageNo = rootObject.getInteger("pageNo");
            JSONArray jsonArray = rootObject.getJSONArray("list");
            OrderJsonToBean orderJsonToBean = new OrderJsonToBean(jsonArray.toJSONString());

            //转换！
            List<OrderRecord> orderRecordList = orderJsonToBean.getOrderRecordList();
            runOnUiThread(()->{
                TextView tipTextView = (TextView)findViewById(R.id.tipTextView);
                tipTextView.setVisibility(View.INVISIBLE);
                //面板处理更新！
                // A load-more sent before any list had loaded asked for page 1, and is shown as a
                // first load.
                if(isLoadMore && rootObject.getInteger("pageNo") > 1){
                    // An empty later page ends paging: the footer shows no more data, and the
                    // return skips the finish calls below.
                    if(jsonArray.size() == 0){
                        resetNoMoreData();
                        return;
                    }
                    // New orders are appended to the current adapter, and the list keeps its place.
                    orderListViewAdapter2.orderRecordList.addAll(orderRecordList);
                    orderListViewAdapter2.notifyDataSetChanged();

                } else {
                    // Any other reply replaces the adapter, so a refresh or a date pick starts the
                    // list again from the returned page.
                    orderListViewAdapter2 = new OrderListViewAdapter2(orderRecordList, OrderListActivity.this);
                    listView.setAdapter(orderListViewAdapter2);
                    // An empty first page shows the tip text that was hidden above.
                    if(jsonArray.size() == 0){
                        tipTextView.setVisibility(View.VISIBLE);
                    }
                }
                resetRefresh(true);
                resetLoadMore(true);
            });

        } else{
            String jsonString = response.body().string();
            Log.e("jsonString", jsonString);
            resetRefresh(false);
            resetLoadMore(false);
        }
    }

    /**
     * Finishes after a 1000 ms delay, with b as the success flag and without marking no more data.
     */
    private void resetRefresh(boolean b){
        if(isRefresh){
            refreshLayout.finishRefresh(1000, b, false);
            isRefresh = false;
        }
    }

    private void resetLoadMore(boolean b){
        if(isLoadMore){
            refreshLayout.finishLoadMore(1000, b, false);
            isLoadMore = false;
        }
    }

    /**
     * Unlike resetLoadMore, it runs whatever isLoadMore holds and sets the no-more-data state,
     * which only onRefresh clears.
     */
    private void resetNoMoreData(){
        refreshLayout.finishLoadMore(1000, true, true);
        isLoadMore = false;
    }

}
