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
import com.britelin.minicooker.manager.SiteMessageManager;
import com.britelin.minicooker.pojo.SiteMessage;
import com.britelin.minicooker.util.XmjsTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lists up to limit (50) site messages, newest id first. Tapping a row opens the detail screen for
 * that message.
 */
public class SiteMessageActivity extends AppCompatActivity {
    ListView listView;
    SiteMessageManager siteMessageManager;
    SiteMessage[] messageArray;
    int limit = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_notify);
        siteMessageManager = new SiteMessageManager(this);
        messageArray = siteMessageManager.array(null, limit, null, "id desc");
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new MessageAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(SiteMessageActivity.this, SiteMessageInfoActivity.class);
                // getItemId returns the message id, so this id is the row's id, not its position.
                // The detail screen reads it as an int extra.
                i.putExtra("id", (int) id);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onStart() {
        // onStart also runs right after onCreate, so on first launch the query runs twice.
        // Reloading here makes read changes from the detail screen show on return.
        super.onStart();
        /**
         *在 onStart()方法中__重新读取__Sql表中的数据
         */
        messageArray = siteMessageManager.array(null, limit, null, "id desc");
        ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    public class MessageAdapter extends BaseAdapter{
        LayoutInflater layoutInflater;

        public MessageAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The adapter reads the outer messageArray field each time. Replacing the field and
            // calling notifyDataSetChanged is enough to refresh the list.
            return messageArray.length;
        }

        @Override
        public SiteMessage getItem(int position) {
            return messageArray[position];
        }

        @Override
        public long getItemId(int position) {
            return messageArray[position].getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SiteMessage siteMessage = getItem(position);
            View view = layoutInflater.inflate(R.layout.list_item_site_notify, null);
            TextView titleTextView = (TextView) view.findViewById(R.id.title);
            TextView createDateTextView = (TextView) view.findViewById(R.id.createDate);
            TextView contentTextView = (TextView) view.findViewById(R.id.content);
            titleTextView.setText(siteMessage.getTitle());
            createDateTextView.setText(siteMessage.getCreateDate());
            contentTextView.setText(siteMessage.getContent());
            /**
             *为七天内未读的数据加标签
             */
            if(siteMessage.getIsRead()!=1){
                Date sevenDaysPastDate = XmjsTools.plusDay(new Date(),-7,0);
                Date createDate = null;
                try {
                    // The date string must be exactly yyyy-MM-dd. It parses to midnight of that
                    // day in the default time zone.
                    createDate = (new SimpleDateFormat("yyyy-MM-dd")).parse(siteMessage.getCreateDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // If parsing fails, createDate stays null and no badge is shown. The failure is
                // only logged.
                if(createDate != null && createDate.compareTo(sevenDaysPastDate)>=0){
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
            }
            return view;
        }
    }
}
