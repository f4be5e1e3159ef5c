/*
 * Overlays a bar on the page that reports the recipe sync state held in the static
 * SyncHaveFormula.syncStatus. onCreate records this page in Constant.RIGHT_NOW_ACTIVITY, and
 * onDestroy clears it. Each onStart creates the bar once, or otherwise updates its visibility,
 * then posts refreshRunnable. While syncing, the runnable rewrites the text with an animated dot
 * trail and reposts itself every 300 ms. For a final state, it shows a closing message and
 * schedules the bar to hide after 2 s. onStop removes pending refreshes, so a hidden page stops
 * polling.
 */
package com.britelin.minicooker.activity.base;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.register.support.SyncHaveFormula;

/**
 * 在页面上显示菜谱同步状态的提示栏
 */
public abstract class ShowSyncStatusActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.RIGHT_NOW_ACTIVITY = this;
    }

    TextView textView = null;
    Handler handler = new Handler();
    @Override
    protected void onStart() {
        super.onStart();
        startLoadingSync();
    }

    public void startLoadingSync(){
        if(textView == null){
            initTextView();
        }else{
            // == 0 的时候不显示任何消息
            if(SyncHaveFormula.syncStatus == 0){
                textView.setVisibility(View.INVISIBLE);
            } else {
                textView.setVisibility(View.VISIBLE);
            }

        }
        // Posted even when status is 0. In that case the runnable only sets the "done" text and
        // schedules a hide on a bar that is already invisible.
        handler.post(refreshRunnable);
    }

    private void initTextView() {
        this.textView = new TextView(this);
        textView.setBackgroundColor(Color.parseColor("#50000000"));
        textView.setTextSize(20);
        textView.setTextColor(Color.RED);
        // The bar fills the width, is fixed at 200 px high, and has a translucent format so the
        // page shows through its background.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = 200;
        params.format = PixelFormat.TRANSLUCENT;
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("---------","-------");
            }
        });
        addContentView(textView,params);
        // Starts hidden when idle, so a page opened with no sync running never flashes the bar.
        if(SyncHaveFormula.syncStatus == 0){
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 判断是否正在同步
     */
    public static boolean isSyncing(){
        // Only states 1 (preparing) and 2 (syncing) count as syncing. States 3 and 6 keep the
        // refresh loop going but return false here.
        if (SyncHaveFormula.syncStatus == 1 || SyncHaveFormula.syncStatus == 2) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * 关闭TextView
     * @param delayMillis 多少毫秒以后关闭
     */
    private void closeTextView(int delayMillis){
        // Besides hiding the bar, this drops any queued refresh. A state change during the delay
        // is therefore not shown until the next startLoadingSync.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textView.setVisibility(View.INVISIBLE);
                handler.removeCallbacks(refreshRunnable);
            }
        },delayMillis);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(refreshRunnable);
    }

    int pointNumber = 1;
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            changePoint();
            String point = pointText();
            // States 1 and 2 show progress text and poll again. States 4, 5 and 7 show an outcome,
            // reset the state to 0 and hide the bar after 2 s. State 0 shows "done" and hides the
            // bar without changing the state. States 3, 6 and any other value keep polling.
            switch (SyncHaveFormula.syncStatus){
                case 1:
                    textView.setText("准备同步菜谱 "+point);
                    handler.postDelayed(refreshRunnable,300);
                    break;
                case 2:
                    textView.setText("正在同步菜谱 "+point);
                    handler.postDelayed(refreshRunnable,300);
                    break;
                case 4:
                    textView.setText("同步失败 请重试 "+point);
                    ShowSyncStatusActivity.this.closeTextView(2000);
                    // Resetting to 0 means the next start treats the sync as idle and keeps the
                    // bar hidden.
                    SyncHaveFormula.syncStatus = 0;
                    return;
                case 7:
                    textView.setText("没有同步的配方！ "+point);
                    SyncHaveFormula.syncStatus = 0;
                    ShowSyncStatusActivity.this.closeTextView(2000);
                    return;
                case 0:
                    textView.setText("同步完成 ！"+point);
                    ShowSyncStatusActivity.this.closeTextView(2000);
                    return;
                case 5:
                    textView.setText("系统错误 请联系客服！ "+point);
                    ShowSyncStatusActivity.this.closeTextView(2000);
                    SyncHaveFormula.syncStatus = 0;
                    return;
                case 6:
                    // There is no break here, so the login-failure text stays visible while the
                    // loop keeps polling every 300 ms.
                    textView.setText("登录信息失败 请重新登录！ "+point);
                case 3:
                default:
                    handler.postDelayed(refreshRunnable,300);
            }
            Log.e("ShowSyncStatusActivity","漂浮栏刷新了一次");
        }
    } ;
    /**
     * Cycles pointNumber through 2, 3, 4, 5, 6, 1 and back to 2. Starting from 1, the first
     * refresh gives 2.
     */
    private void changePoint(){
        if(pointNumber == 6){
            pointNumber = 1;
            return;
        }
        pointNumber++;
    }
    private String pointText(){
        StringBuilder stringBuilder = new StringBuilder(6);
        // The loop runs while i <= pointNumber, so it appends pointNumber + 1 dots. For example, 1
        // gives "..", and 6 gives seven dots. The capacity of 6 is only an initial size.
        for (int i = 0; i <= pointNumber; i++) {
            stringBuilder.append(".");
        }
        return stringBuilder.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.RIGHT_NOW_ACTIVITY = null;
    }
}
