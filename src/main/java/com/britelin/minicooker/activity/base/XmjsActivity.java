/*
 * Adds a shared navigation bar to subclass screens. The shop, me, settings, search and mail
 * entries each open their activity, and the mail entry carries a badge with the unread count.
 * Because this class extends BaseActivity, the sync strip runs alongside it. The me entry opens
 * the profile directly when a local user record exists and otherwise routes through
 * FilterActivity. The badge is recomputed on each onStart, so it reflects reads done in other
 * screens.
 */
package com.britelin.minicooker.activity.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.config_activity.ConfigActivity;
import com.britelin.minicooker.activity.formula_activity.SearchActivity;
import com.britelin.minicooker.activity.formula_activity.ShopingActivity;
import com.britelin.minicooker.activity.mail_activity.MailActivity;
import com.britelin.minicooker.activity.userinfo_activity.UserInfoActivity;
import com.britelin.minicooker.manager.SiteMessageManager;
import com.britelin.minicooker.manager.SiteNotifyManager;
import com.britelin.minicooker.manager.UserInfoManager;
import com.britelin.minicooker.ext.view.BadgeView;
import com.britelin.minicooker.pojo.UserInfo;

public class XmjsActivity extends BaseActivity {

    SiteNotifyManager siteNotifyManager;
    SiteMessageManager siteMessageManager;
    BadgeView badgeView;

    /**
     * Reads the stored user through a UserInfoManager built on the DBHelper instance. It returns
     * null when no user record exists, and callers treat that as logged out.
     */
    public static UserInfo getUserInfo(Context context) {
        UserInfoManager userInfoManager = new UserInfoManager(DBHelper.getInstance(context));
        UserInfo userInfo = userInfoManager.findUserInfo();
        if (userInfo == null) {
            return null;
        }
        return userInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        siteNotifyManager = new SiteNotifyManager(this);
        siteMessageManager = new SiteMessageManager(this);

        // The layout holding shop, me, config, searchEditText and mail must already be set, so
        // subclasses need to call setContentView before super.onCreate. Otherwise findViewById
        // returns null and setOnClickListener throws.
        TextView textView = findViewById(R.id.shop);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(XmjsActivity.this, ShopingActivity.class);
                startActivity(i);
            }
        });

        TextView meTextView = findViewById(R.id.me);
        meTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfo userInfo = getUserInfo(XmjsActivity.this);
                if (userInfo != null) {
                    Intent i = new Intent(XmjsActivity.this, UserInfoActivity.class);
                    startActivity(i);
                }else {
                    // The target is stored statically before the launch because FilterActivity
                    // reads it in its onStart.
                    FilterActivity.setActivity(UserInfoActivity.class);
                    Intent i = new Intent(XmjsActivity.this, FilterActivity.class);
                    startActivity(i);
                }
            }
        });


        TextView configText = findViewById(R.id.config);
        configText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(XmjsActivity.this, ConfigActivity.class);
                startActivity(i);
            }
        });

        TextView searchEditText = findViewById(R.id.searchEditText);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(XmjsActivity.this, SearchActivity.class);
                startActivity(i);
            }
        });

        // 邮件框
        TextView mail = findViewById(R.id.mail);
        Bitmap bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.ic_dialog_email);
        Drawable bmpDraw=new BitmapDrawable(bitmap);
        // setCompoundDrawables draws with the bounds already set on the drawable, so without this
        // call the icon would not show. These bounds give a 120 by 110 area placed 10 px down.
        bmpDraw.setBounds(0, 10, 120, 120);
        mail.setCompoundDrawables(null,bmpDraw,null,null);
        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(XmjsActivity.this, MailActivity.class);
                startActivity(i);
            }
        });
        // 徽章
        badgeView = new BadgeView(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The badge built in onCreate is attached here, after onCreate has run. Its count is the
        // sum of the unread notifications and unread site messages, both queried with a null
        // argument.
        badgeView.setTargetView(findViewById(R.id.mail));
        badgeView.setBadgeCount(siteNotifyManager.findUnreadCount(null) + siteMessageManager.findUnreadCount(null));
    }
}
