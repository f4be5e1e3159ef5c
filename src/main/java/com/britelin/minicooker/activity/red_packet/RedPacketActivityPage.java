/*
 * Runs a red packet rain page that polls the server for the live activity and starts the rain once
 * the activity is under way. initData asks the manager for the live activity; if there is one, it
 * stores it, loads its background image and starts the polling loop; if not, it offers to leave.
 * Each poll lets the manager derive a wait from the server's clock, then either starts the rain,
 * offers to leave, or sleeps on a single-thread executor and polls again. onStop and onRestart
 * pause and resume the loop through the interrupt flag.
 */
package com.britelin.minicooker.activity.red_packet;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.FilterLoginActivity;
import com.britelin.minicooker.activity.red_packet.manager.RedPacketManager;
import com.britelin.minicooker.activity.red_packet.manager.RedPacketManagerImpl;
import com.britelin.minicooker.activity.red_packet.pojo.RedPacketActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.RedPacket;
import com.britelin.minicooker.ext.view.RedPacketView;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.window.redPacket.RedPacketDialog;
import com.britelin.minicooker.window.redPacket.RedPacketImplDialog;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RedPacketActivityPage extends FilterLoginActivity implements ActivityConstrains {

    private RedPacketView redRainView;
    RelativeLayout bgLayout;
    /**
     * Set to this in initData; the manager callback stores the live activity through it.
     */
    RedPacketActivityPage that;
    /**
     * 红包雨管理器
     */
    RedPacketManager redPacketManager;
    /**
     * 配置好的当前存活的红包雨活动对象
     */
    RedPacketActivity redPacketActivity;
    /**
     * 打开红包对话框对象
     */
    RedPacketDialog redPacketDialog;

    /**
     * 线程池
     */
    Executor executor;
    /**
     * 页面是否已停止，停止后不再继续轮询活动状态
     */
    private boolean interrupt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Views are bound before initData, because initData's callbacks write to bgLayout and
        // later to redRainView.
        findViews();
        setListeners();
        initData();
    }

    @Override
    public void findViews() {
        redRainView = findViewById(R.id.red_packets_view);
        bgLayout = findViewById(R.id.bgLayout);
    }

    @Override
    public void setListeners() {


    }


    @Override
    public void initData() {
        that = this;
        // Delayed polls run one at a time on this one worker thread, so the Thread.sleep between
        // polls never blocks the UI thread.
        executor = Executors.newSingleThreadExecutor();
        redPacketDialog = new RedPacketImplDialog(this);//实例化对话框
        redPacketManager = new RedPacketManagerImpl(DBHelper.getInstance(this));//实例化数据管理类
        // If userInfo is null, the manager sends nothing and never calls back, so the page stays
        // blank with no dialog.
        redPacketManager.getAliveRedPacketActivity(userInfo, (success, activity, json) -> {
            if (success) {//当前存在活动
                that.redPacketActivity = activity;
                //加载主页背景图
                runOnUiThread(() -> {
                    loadBgImage(activity.getBgImage());
                });
                // The loop sends a fresh query of its own instead of reusing this result.
                startRedPacketActivityListener();
            } else {//活动已经结束或无活动
                // A resultCode of 3 arrives here as false; other codes produce no callback at all.
                runOnUiThread(this::quitDialog);
            }
        });

    }


    private void quitDialog() {
        XmjsTools.showAlterDialog(this,
                "提示", "当前活动已结束！",
                "留在本页", "退出",
                new OnDialogSelectedListener() {
                    @Override
                    public void selectedListener(boolean ok) {
                        // A false selection closes the page; a true one leaves it open with no
                        // further polling.
                        if (!ok) {
                            RedPacketActivityPage.this.finish();
                        }
                    }
                });
    }


    /**
     * 加载红包背景图
     *
     * @param image
     */
    public void loadBgImage(String image) {
        // The image name is appended to the server's image directory, and Glide hands the loaded
        // drawable to bgLayout as its background.
        String url = "http://www.app-server.example/api/imagesDir/" + image;
        Glide.with(this)
                .load(url)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        bgLayout.setBackground(resource);
                    }
                });
    }


    /**
     * 红包雨监听
     */
    public void startRedPacketActivityListener() {
        redPacketManager.getAliveRedPacketActivity(userInfo, (success, activity, json) -> {
            if (success) {
                //从json对象中获得一个服务器当前时间
                Date nowDate = json.getDate("nowDate");
                //红包雨开始时间
                long startDate = activity.getStartDate().getTime();
                // The wait is computed from the server's nowDate, not the device clock; a start 10
                // minutes ahead stores a 60000 ms wait.
                redPacketManager.sleepChange(startDate, nowDate.getTime());
                Integer state = activity.getState();
                // Only the default branch schedules another poll, so the loop ends once the state
                // reaches 2 or 3.
                switch (state) {
                    case 2:
                        //活动已开始
                        runOnUiThread(() -> {
                            startRedRain();//开始下红包雨
                        });
                        break;
                    case 3:
                        runOnUiThread(this::quitDialog);
                        break;
                    default:
                        //活动未开始，按等待时间延时后再次查询
                        delayExecuteRedPacketActivityListener();
                        break;
                }
            }


        });


    }

    /**
     * 延时执行监听主方法
     */
    private void delayExecuteRedPacketActivityListener() {
        executor.execute(() -> {
            try {
                // The wait is read at the moment of sleeping, so it is the value the latest
                // sleepChange stored.
                Thread.sleep(redPacketManager.getSleep());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The flag is checked only after waking, so a stop during the sleep cancels the next
            // poll but not the sleep itself.
            if (!interrupt) {//页面停止后不再继续执行
                startRedPacketActivityListener();//递归执行主方法
            }
        });
    }

    /**
     * 页面停止时，阻止延时任务继续执行
     */
    @Override
    protected void onStop() {
        super.onStop();
        interrupt = true;
    }

    /**
     * 回到页面时继续轮询
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The loop restarts only if a live activity was found earlier; a page that had already
        // reached state 2 also polls again here.
        if (interrupt && redPacketActivity != null) startRedPacketActivityListener();
        interrupt = false;
    }

    /**
     * 开启红包雨
     */
    private void startRedRain() {
        redRainView.startRain();
        // Every tapped packet opens the same dialog with the stored activity, whichever packet was
        // hit.
        redRainView.setOnRedPacketClickListener(new RedPacketView.OnRedPacketClickListener() {
            @Override
            public void onRedPacketClickListener(RedPacket redPacket) {
                redPacketDialog.show(redPacketActivity);
            }
        });
    }


}
