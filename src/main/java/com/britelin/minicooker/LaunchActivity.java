/*
 * Splash screen that sizes its picture area from the display, counts down in seconds and then
 * replaces its task with MainActivity. onCreate starts two worker threads. One runs this class's
 * run(), which makes sure an app_style setting exists and then, unless the version check stops it,
 * sends three explicit formula broadcasts. The other starts SyncServerService and syncs site
 * notices and site messages. The countdown starts on the first window focus callback, and
 * onDestroy stops the service.
 */
package com.britelin.minicooker;

import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lljjcoder.style.citylist.utils.CityListLoader;
import com.britelin.minicooker.activity.config_activity.style.AppStyleFactory;
import com.britelin.minicooker.activity.formula_activity.Formula_Info_page2_comment;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.manager.SiteMessageManager;
import com.britelin.minicooker.manager.SiteNotifyManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.register.CheckFormulaReceiver;
import com.britelin.minicooker.register.DefaultDownLoadFormulaReceiver;
import com.britelin.minicooker.register.DownLoadFormulaReceiver;
import com.britelin.minicooker.register.support.AppVersionCheck;
import com.britelin.minicooker.service.SyncServerService;
import com.britelin.minicooker.util.AndroidTools;

public class LaunchActivity extends AppCompatActivity implements Runnable {
    /**
     * Seconds still shown on screen; countTimer decrements it once per tick and opens MainActivity
     * on the tick that finds it at 0.
     */
    int countdown=2;
    /**
     * Makes the focus callback start the countdown chain only once, whatever hasFocus is; later
     * focus changes would otherwise start parallel chains that count down faster.
     */
    boolean isStart = false;
    Handler mHandler = new Handler();

    /**
     * 欢迎屏入口
     * 1.展示欢迎图片，图片尺寸为5：3
     * 2.2秒后自动跳转到主页面
     * 3.当跳转到主页面，欢迎屏即finish掉，已经不存在虚拟栈中
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that only brings an existing task to the front closes this splash at once
        // instead of showing it and redoing the startup work.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_launch);
        //[1]图片尺寸为5：3的比例
        int height = (AndroidTools.getDisplayWidthAndHeight(this)[0]/9*15);
        final LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        mainLayout.setLayoutParams(params);
        //[2]
        TextView textView = (TextView)findViewById(R.id.timeTextView);
        textView.setText("（"+countdown+"）秒");
        // run() does database work and broadcasts off the main thread; nothing waits for it, so
        // the countdown may finish first.
        new Thread(this).start();   //执行初始化操作
        new Thread(()->{
            //开启调度服务
            Intent intent = new Intent(this,SyncServerService.class);
            startService(intent);
            Log.e("启动服务","SyncServerService");
            //拉取站点通知
            SiteNotifyManager siteNotifyManager = new SiteNotifyManager(this);
            siteNotifyManager.syncSiteNotify(null);

            //拉取站内信
            SiteMessageManager siteMessageManager = new SiteMessageManager(this);
            siteMessageManager.syncSiteMessage(null);
        }).start();

        CityListLoader.getInstance().loadProData(this);
    }

    /**
     * 倒计时结束后跳转到主页面
     */
    public void countTimer(){
        // Each tick is about 995 ms. With countdown 2, tick one shows 1, tick two shows 0 and tick
        // three sees 0 and opens MainActivity, so the splash lasts about three ticks.
        mHandler.postDelayed(() -> {
            if(countdown==0){
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes this activity from its task when
                // MainActivity starts, so back does not return to the splash.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

            }else{
                // The next tick is posted before the decrement, but it cannot run until this one
                // returns, so it sees the decremented value.
                countTimer();
                countdown--;
                TextView textView = (TextView)findViewById(R.id.timeTextView);
                textView.setText("（"+countdown+"）秒");
            }
        },995);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged( hasFocus);
        if(!isStart) {
            isStart = true;
            countTimer();
        }
    }

    @Override
    public void run() {
        //初始化数据
        DBHelper dbHelper = DBHelper.getInstance(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        FormationManager formationManager = new FormationManager(dbHelper);

        // The default style is written only when the setting is missing; Main2Activity reads this
        // setting's value without a null check.
        if(formationManager.getFormation("app_style")==null)
            FormationManager.insert(new Formation("app_style", AppStyleFactory.SIMPLE_STYLE), db);


        //判断是否为错误版本
        AppVersionCheck appVersionCheck = new AppVersionCheck(this);
        Integer[] errorVersions = appVersionCheck.errorVersions;
        // When the list contains 23 and no default_formula_code setting exists, run returns here,
        // so none of the three broadcasts or the formula load happens.
        if(isErrorVersion(errorVersions)){
            if(formationManager.getFormation("default_formula_code")==null){
                //注意：这里是调试代码，调试是否为脏数据
                Log.e("发现错误版本","发现错误版本发现错误版本发现错误版本");
                return;
            }else{
                Log.e("该客户第一次安装","该客户第一次安装");
            }
        }else{
            Log.e("版本正常","版本正常");
        }

        //发送广播，启动配方下载
        Intent intent1 = new Intent(DownLoadFormulaReceiver.ACTION);
        // setComponent makes each broadcast explicit, delivered only to the named receiver in this
        // package.
        intent1.setComponent(new ComponentName("com.britelin.minicooker","com.britelin.minicooker.register.DownLoadFormulaReceiver"));
        sendBroadcast(intent1);
        Log.e("发送广播","配方下载");

        //发送广播  启动默认配方下载
        Intent intent2 = new Intent(DefaultDownLoadFormulaReceiver.ACTION);
        intent2.setComponent(new ComponentName("com.britelin.minicooker","com.britelin.minicooker.register.DefaultDownLoadFormulaReceiver"));
        sendBroadcast(intent2);
        Log.e("发送广播","发送默认配方下载广播");

        //发送广播  检查配方
        Intent intent3 = new Intent(CheckFormulaReceiver.ACTION);
        intent3.setComponent(new ComponentName("com.britelin.minicooker","com.britelin.minicooker.register.CheckFormulaReceiver"));
        sendBroadcast(intent3);

       Formula_Info_page2_comment.load(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the service started from onCreate's worker thread; stopService ends it however
        // many startService calls were made.
        Intent intent = new Intent(this,SyncServerService.class);
        stopService(intent);
        super.onDestroy();
        Log.e("销毁服务","SyncServerService");
    }

    //判断是否为错误版本
    private boolean isErrorVersion(Integer[] errorVersions) {
        if(errorVersions==null  || errorVersions.length==0)
            return false;
        for(Integer errorVersion : errorVersions){
            Log.e("errorVersion",""+errorVersion);
            // equals(23) compares with an autoboxed Integer, so it matches by value; the first
            // match returns true.
            if(errorVersion.equals(23))
                return true;
        }
        return false;
    }

}
