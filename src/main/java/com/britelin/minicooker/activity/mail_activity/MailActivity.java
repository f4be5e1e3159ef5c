/*
 * Shows a mailbox screen with two entries, the newest site notification and the newest site
 * message, each with its date, and opens their list screens when tapped. onCreate fills in the
 * texts and dates from SiteNotifyManager and SiteMessageManager. onStart refreshes the
 * unread-count badges, so the counts update each time the screen becomes visible again, such as
 * after returning from a list screen.
 */
package com.britelin.minicooker.activity.mail_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.R;
import com.britelin.minicooker.ext.view.BadgeView;
import com.britelin.minicooker.manager.SiteMessageManager;
import com.britelin.minicooker.manager.SiteNotifyManager;
import com.britelin.minicooker.pojo.SiteMessage;
import com.britelin.minicooker.pojo.SiteNotify;
import com.britelin.minicooker.util.XmjsTime;

public class MailActivity extends AppCompatActivity {
    SiteNotifyManager siteNotifyManager;
    SiteMessageManager siteMessageManager;
    TextView notifyTextView;
    TextView messageTextView;
    BadgeView notifyBadgeView;
    BadgeView messageBadgeView;

    protected void onCreate(Bundle savedInstanceState) {
        // The badges are built here but attached to their text views only later, in the refresh
        // methods.
        notifyBadgeView = new BadgeView(this);
        messageBadgeView = new BadgeView(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail);
        this.siteNotifyManager = new SiteNotifyManager(this);
        this.siteMessageManager = new SiteMessageManager(this);
        initNotify();
        initMessage();
    }

    private void initNotify() {
        notifyTextView = findViewById(R.id.notifyTextView);
        TextView notifyCreateDate = findViewById(R.id.notifyCreateDate);
        // Rows come sorted by id descending, so element 0 is the notification with the highest id.
        SiteNotify[] notifieArray = siteNotifyManager.array(null, 1, 0, null, " id desc ");
        if (notifieArray != null && notifieArray.length > 0) {
            notifyTextView.setText(notifieArray[0].getContent());
            notifyCreateDate.setText(notifieArray[0].getCreateDate());
        } else {
            notifyTextView.setText("暂无消息");
            XmjsTime xmjsTime = new XmjsTime();
            notifyCreateDate.setText(xmjsTime.toDateString("MM月dd日"));
        }

        // Tapping the notification area opens SiteNotifyActivity, and tapping the message area
        // opens SiteMessageActivity.
        findViewById(R.id.notifyLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MailActivity.this, SiteNotifyActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.messageLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MailActivity.this, SiteMessageActivity.class);
                startActivity(i);
            }
        });
    }

    private void refreshNotifyCount() {
        int unread = siteNotifyManager.findUnreadCount(null);
        notifyBadgeView.setBadgeCount(unread);
        notifyBadgeView.setBadgeGravity(Gravity.END | Gravity.BOTTOM);
        // The badge sits at the bottom-end corner of notifyTextView, which initNotify has already
        // looked up.
        notifyBadgeView.setTargetView(notifyTextView);
    }

    private void initMessage() {
        messageTextView = findViewById(R.id.messageTextView);
        TextView messageCreateDate = findViewById(R.id.messageCreateDate);
        // Same newest-first query as for notifications, with one argument fewer.
        SiteMessage[] siteMessageArray = siteMessageManager.array(null, 1, 0, " id desc ");
        if (siteMessageArray != null && siteMessageArray.length > 0) {
            messageTextView.setText(siteMessageArray[0].getContent());
            messageCreateDate.setText(siteMessageArray[0].getCreateDate());
        } else {
            messageTextView.setText("暂无消息");
            XmjsTime xmjsTime = new XmjsTime();
            messageCreateDate.setText(xmjsTime.toDateString("MM月dd日"));
        }

        findViewById(R.id.notifyLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MailActivity.this, SiteNotifyActivity.class);
                startActivity(i);
            }
        });
    }

    private void refreshMessageCount() {
        int unread = siteMessageManager.findUnreadCount(null);
        messageBadgeView.setBadgeCount(unread);
        messageBadgeView.setBadgeGravity(Gravity.END | Gravity.BOTTOM);
        messageBadgeView.setTargetView(messageTextView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshNotifyCount();
        refreshMessageCount();
    }
}
