/*
 * Base for pages that only a logged-in user may see. onCreate opens the database, loads the stored
 * user, and starts the login screen if there is none. onRestart loads the user again when the page
 * returns. If there is still no user, the page closes. If the earlier check had failed and a user
 * now exists, the page is rebuilt with recreate(). Subclasses share userInfo, db and
 * userInfoManager, which are set during super.onCreate.
 */
package com.britelin.minicooker.activity.base;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.britelin.minicooker.activity.userinfo_activity.MainLoginActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.UserInfoManager;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.XmjsTools;

/**
 * 过滤登录控制
 * 此页面的子类页面得是不允许非登录用户访问的页面
 */
public abstract class FilterLoginActivity extends ShowSyncStatusActivity {
    // 登录的用户
    protected UserInfo userInfo;
    // 数据库对象
    protected DBHelper dbHelper;
    /**
     * The writable handle is opened once per onCreate and shared with subclasses.
     */
    protected SQLiteDatabase db;

    //用户信息的管理对象
    protected UserInfoManager userInfoManager;

    //用户登录失败
    protected boolean loginFailure = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //1.登录管理
        dbHelper = DBHelper.getInstance(this);
        db = dbHelper.getWritableDatabase();
        userInfoManager = new UserInfoManager(dbHelper);
        userInfo = userInfoManager.findUserInfo();

        //2.没登录跳转到登录页
        if (userInfo == null) {
            // After super.onCreate returns with this flag set, userInfo is null. The rest of a
            // subclass's onCreate must not depend on it, and the page stays underneath the login
            // screen.
            loginFailure = true;
            Intent i = new Intent(this, MainLoginActivity.class);
            startActivity(i);
        }
    }

    /**
     * 回到页面时重新检查登录信息，没有登录就关闭页面
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        //重新找个登录信息
        this.userInfo = userInfoManager.findUserInfo();
        if(userInfo == null){
            finish();
            // Setting the flag here means a page that is still alive is recreated once the user
            // logs in later.
            loginFailure = true;
        }else{
            // Logged in meanwhile: the page is built again, now with the user.
            if (loginFailure) recreate();
            loginFailure = false;
        }
    }

    /**
     * Can be called from a background thread, because the message is posted to the UI thread.
     */
    public void netError(){
        //没网了，在界面线程上提示网络连接失败
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XmjsTools.messageShow(FilterLoginActivity.this,"网络连接失败","请重试！");
            }
        });
    }

}
