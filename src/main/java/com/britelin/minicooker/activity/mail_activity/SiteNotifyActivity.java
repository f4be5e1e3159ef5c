package com.britelin.minicooker.activity.mail_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.R;
import com.britelin.minicooker.ext.view.BadgeView;
import com.britelin.minicooker.manager.SiteNotifyManager;
import com.britelin.minicooker.pojo.SiteNotify;

/**
 * Lists site notifications, newest id first. Unlike the message list, no limit field is passed.
 */
public class SiteNotifyActivity extends AppCompatActivity{
    ListView listView;
    SiteNotifyManager siteNotifyManager;
    SiteNotify[] notifieArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_notify);
        siteNotifyManager = new SiteNotifyManager(this);
        // Only the order clause is set here. The other arguments are all null.
        notifieArray = siteNotifyManager.array(null, null, null, null, "id desc");
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new NotifyAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(SiteNotifyActivity.this, SiteNotifyInfoActivity.class);
                // getItemId returns the notification id, so this is the record id, not the list
                // position.
                i.putExtra("id", (int) id);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onStart() {
        // Reloads when returning from the detail screen so that viewed items lose their badge.
        super.onStart();
        /**
         *在 onStart()方法中__重新读取__Sql表中的数据
         */
        notifieArray = siteNotifyManager.array(null, null, null, null, "id desc");
        ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    public class NotifyAdapter extends BaseAdapter{
        LayoutInflater layoutInflater;

        public NotifyAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Count and items read the notifieArray field, so reassigning it in onStart and
            // notifying refreshes the rows.
            return notifieArray.length;
        }

        @Override
        public SiteNotify getItem(int position) {
            return notifieArray[position];
        }

        @Override
        public long getItemId(int position) {
            return notifieArray[position].getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SiteNotify siteNotify = getItem(position);
            View view = layoutInflater.inflate(R.layout.list_item_site_notify, null);
            TextView titleTextView = (TextView) view.findViewById(R.id.title);
            TextView createDateTextView = (TextView) view.findViewById(R.id.createDate);
            TextView contentTextView = (TextView) view.findViewById(R.id.content);
            titleTextView.setText(siteNotify.getTitle());
            createDateTextView.setText(siteNotify.getCreateDate());
            contentTextView.setText(siteNotify.getContent());
            /**
             *为未查看的数据加标签
             */
            if(!siteNotify.isLook()){
                //实例化一个BadgeView
                BadgeView badgeView = new BadgeView(layoutInflater.getContext());
                //是否在数据为0的时候，显示角标
                badgeView.isZeroDisplay(true);
                //设置角标显示的数据
                badgeView.setBadgeCount(0);
                //设置角标的显示位置
                badgeView.setBadgeGravity(Gravity.END | Gravity.BOTTOM);
                //设置数字大小
                badgeView.setTextSize(Dimension.SP, 11);
                //设置给哪个布局设置角标
                badgeView.setTargetView(contentTextView);
            }
            return view;
        }
    }
}
