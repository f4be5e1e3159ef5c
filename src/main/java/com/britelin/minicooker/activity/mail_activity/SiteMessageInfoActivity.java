package com.britelin.minicooker.activity.mail_activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.R;
import com.britelin.minicooker.manager.SiteMessageManager;
import com.britelin.minicooker.pojo.SiteMessage;

/**
 * Shows one site message chosen by the "id" extra and marks it read.
 */
public class SiteMessageInfoActivity extends AppCompatActivity {
    SiteMessageManager siteMessageManager;
    SiteMessage siteMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_notify_info);
        siteMessageManager = new SiteMessageManager(this);
        //获取Intent中的id
        int id = getIntent().getIntExtra("id", 0);
        //根据id去查询对应的通知需要的信息
        siteMessage = siteMessageManager.findById(id);
        init();

        // The read update runs only when isRead is exactly 0, and only after the fields are
        // filled. Other values are left unchanged.
        if(siteMessage.getIsRead()==0){
            siteMessageManager.updateRead(null, id);
        }
    }

    public void init(){
        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(siteMessage.getTitle());
        TextView contentTextView = (TextView) findViewById(R.id.content);
        contentTextView.setText(siteMessage.getContent());
        TextView createDateTextView = (TextView) findViewById(R.id.createDate);
        createDateTextView.setText(siteMessage.getCreateDate());
    }
}
