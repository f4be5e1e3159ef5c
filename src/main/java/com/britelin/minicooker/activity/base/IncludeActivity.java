/*
 * Base for tab pages that share the same bar of shop, me, settings, search and mail views.
 * onCreate looks up each view, wires it to open its screen, and gives the mail view an icon. Every
 * onStart puts a badge on the mail view showing the unread notices plus unread messages. The
 * content view that holds these ids must already be set when this onCreate runs findViewById, or
 * the lookups return null. The static getUserInfo helper reads the stored user and is also used by
 * FilterActivity.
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

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.config_activity.ConfigActivity;
import com.britelin.minicooker.activity.formula_activity.SearchActivity;
import com.britelin.minicooker.activity.formula_activity.ShopingActivity;
import com.britelin.minicooker.activity.mail_activity.MailActivity;
import com.britelin.minicooker.activity.userinfo_activity.UserInfoActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.BadgeView;
import com.britelin.minicooker.manager.SiteMessageManager;
import com.britelin.minicooker.manager.SiteNotifyManager;
import com.britelin.minicooker.manager.UserInfoManager;
import com.britelin.minicooker.pojo.UserInfo;

/**
 * 这里面有tab页面需要的组件  shop me
 */
public class IncludeActivity extends ShowSyncStatusActivity {

    SiteNotifyManager siteNotifyManager;
    SiteMessageManager siteMessageManager;

    /**
     * 查询用户信息
     */
    public static UserInfo getUserInfo(Context context) {
        // Builds a manager over the shared DBHelper and returns the stored user, or null when none
        // is saved.
        UserInfoManager userInfoManager;
        DBHelper dbHelper = DBHelper.getInstance(context);
        userInfoManager = new UserInfoManager(dbHelper);

        UserInfo u = userInfoManager.findUserInfo();
        if (u == null) {
            return null;
        }
        return u;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        siteNotifyManager = new SiteNotifyManager(this);
        siteMessageManager = new SiteMessageManager(this);
        //商城按钮
        TextView textView = (TextView)findViewById(R.id.shop);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(IncludeActivity.this,ShopingActivity.class);
                startActivity(i);
            }
        });

        //我的按钮
        TextView me = (TextView)findViewById(R.id.me);
        me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先要判断是否能进入此页面
                UserInfo userInfo = IncludeActivity.getUserInfo(IncludeActivity.this);
                // With no stored user, the filter page finds none either and shows its re-login
                // dialog. With a user, the filter and its server round-trip are skipped.
                if(userInfo == null){
                    // The target must be set before the start, because FilterActivity reads it in
                    // its own onStart.
                    FilterActivity.setActivity(UserInfoActivity.class);
                    Intent i = new Intent(IncludeActivity.this,FilterActivity.class);
                    startActivity(i);
                }else{
                    Intent i = new Intent(IncludeActivity.this,UserInfoActivity.class);
                    startActivity(i);
                }
            }
        });

        //设置按钮
        TextView config = (TextView)findViewById(R.id.config);
        config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(IncludeActivity.this, ConfigActivity.class);
                startActivity(i);
            }
        });

        //搜索框,点击按钮
        TextView searchEditText = (TextView)findViewById(R.id.searchEditText);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(IncludeActivity.this, SearchActivity.class);
                startActivity(i);
            }
        });

        //消息按钮
        TextView mail = (TextView)findViewById(R.id.mail);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_dialog_email);
        Drawable bmpDraw = new BitmapDrawable(bitmap);
        // setCompoundDrawables draws nothing unless bounds are set. These bounds make the icon 120
        // px wide and 110 px tall, placed above the text.
        bmpDraw.setBounds(0,10,120,120);
        mail.setCompoundDrawables(null,bmpDraw,null,null);

        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(IncludeActivity.this, MailActivity.class);
                startActivity(i);
            }
        });

        // The badge is created once here and attached to the mail view in onStart.
        badgeView = new BadgeView(this);
    }

    BadgeView badgeView;

    @Override
    protected void onStart() {
        super.onStart();
        badgeView.setTargetView(findViewById(R.id.mail));
        // Recounted on every start, so the badge reflects items that were read on other screens
        // since the last visit.
        badgeView.setBadgeCount(siteNotifyManager.findUnreadCount(null) + siteMessageManager.findUnreadCount(null));
    }
}
