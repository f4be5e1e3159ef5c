package com.britelin.minicooker.activity.mail_activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.R;
import com.britelin.minicooker.manager.SiteNotifyManager;
import com.britelin.minicooker.pojo.SiteNotify;

/**
 * Shows one notification chosen by the "id" extra and marks it as looked at.
 */
public class SiteNotifyInfoActivity extends AppCompatActivity {
    SiteNotifyManager siteNotifyManager;
    SiteNotify siteNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_notify_info);
        siteNotifyManager = new SiteNotifyManager(this);
        //获取Intent中的id
        int id = getIntent().getIntExtra("id", 0);
        //根据id去查询对应的通知需要的信息
        siteNotify = siteNotifyManager.findById(id);
        init();
        // Runs on every open, whether or not the item was already viewed. id is an int, so the
        // clause text holds only digits.
        siteNotifyManager.updateAllRead(null, " id="+id);
    }

    public void init(){
        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(siteNotify.getTitle());
        TextView contentTextView = (TextView) findViewById(R.id.content);
        contentTextView.setText(siteNotify.getContent());
        TextView createDateTextView = (TextView) findViewById(R.id.createDate);
        createDateTextView.setText(siteNotify.getCreateDate());
    }
}
