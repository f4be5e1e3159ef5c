/*
 * Shows a floating status strip over each subclass screen that reports the recipe sync state held
 * in the shared static SyncHaveFormula.syncStatus. onStart calls startLoadingSync, which creates
 * the strip on first use and posts refreshRunnable to the main-thread Handler. Each run redraws
 * the text with a cycling run of dots, then either reposts itself after 300 ms or schedules
 * closeTextView. closeTextView and onStop both cancel pending runs, so the loop lives only while
 * the screen is started and the status is still in progress.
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

import com.britelin.minicooker.register.support.SyncHaveFormula;

public abstract class BaseActivity extends AppCompatActivity {

    TextView textView = null;
    Handler handler = new Handler();
    int pointNumber = 1;

    /**
     * Statuses 1, 2, 6 and any value without a case keep polling every 300 ms. Statuses 4, 5 and 7
     * show their message, schedule a hide in 2000 ms and reset the shared status to 0, so the next
     * start begins hidden. Status 0 shows completion and hides without touching the status.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            changePoint();
            String point = pointText();
            switch (SyncHaveFormula.syncStatus) {
                case 1:
                    textView.setText("准备同步菜谱 " + point);
                    handler.postDelayed(refreshRunnable, 300L);
                    Log.e("BaseActivity", "漂浮栏刷新了一次");
                    break;
                case 2:
                    textView.setText("正在同步菜谱 " + point);
                    handler.postDelayed(refreshRunnable, 300L);
                    Log.e("BaseActivity", "漂浮栏刷新了一次");
                    break;
                case 4:
                    textView.setText("同步失败 请重试 " + point);
                    closeTextView(2000);
                    SyncHaveFormula.syncStatus = 0;
                    break;
                case 5:
                    textView.setText("系统错误 请联系客服！ " + point);
                    closeTextView(2000);
                    SyncHaveFormula.syncStatus = 0;
                    break;
                case 6:
                    textView.setText("登录信息失败 请重新登录！ " + point);
                    handler.postDelayed(refreshRunnable, 300L);
                    Log.e("BaseActivity", "漂浮栏刷新了一次");
                    break;
                case 7:
                    textView.setText("没有同步的配方！ " + point);
                    SyncHaveFormula.syncStatus = 0;
                    closeTextView(2000);
                    break;

                case 0:
                    textView.setText("同步完成 ！" + point);
                    closeTextView(2000);
                    break;
                default:
                    // 其他状态只继续刷新，不改文字
                    handler.postDelayed(refreshRunnable, 300L);
                    Log.e("BaseActivity", "漂浮栏刷新了一次");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        startLoadingSync();
    }

    /**
     * Each call posts one more run and so restarts the refresh chain; removeCallbacks later clears
     * every pending copy at once. Visibility is recomputed only for an existing strip, because
     * createText sets it itself.
     */
    public void startLoadingSync() {
        if (textView == null) {
            createText();
        } else {
            if (SyncHaveFormula.syncStatus == 0) {
                textView.setVisibility(View.INVISIBLE);
            } else {
                textView.setVisibility(View.VISIBLE);
            }
        }
        handler.post(refreshRunnable);
    }

    private void createText() {
        textView = new TextView(this);
        //设置悬浮框背景为50%透明度的黑色
        textView.setBackgroundColor(Color.parseColor("#50000000"));
        textView.setTextSize(20);
        //设置字体颜色
        textView.setTextColor(Color.RED);

        // The params are passed to addContentView, so the strip is laid inside this activity's
        // content; it spans the full width at a fixed 200 px height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = 200;
        //设置透明效果，-3为半透明
        lp.format = PixelFormat.TRANSLUCENT;
        //设置文字垂直居中
        textView.setGravity(Gravity.CENTER_VERTICAL);
        //设置点击事件，点击时仅打印日志
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("---------", "-------");
            }
        });

        addContentView(textView, lp);
        if (SyncHaveFormula.syncStatus == 0) {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True only for statuses 1 and 2; status 6 also keeps polling but does not count as syncing.
     */
    public static boolean isSyncing() {
        return SyncHaveFormula.syncStatus == 1 || SyncHaveFormula.syncStatus == 2;
    }

    /**
     * Hides the strip after the delay and drops any pending refresh, which ends the loop even if a
     * run was reposted in the meantime.
     */
    private void closeTextView(int delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textView.setVisibility(View.INVISIBLE);
                handler.removeCallbacks(refreshRunnable);
            }
        }, delayMillis);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops polling while the activity is not visible; the next onStart restarts it.
        handler.removeCallbacks(refreshRunnable);
    }

    // 循环更新省略号的点数
    private void changePoint() {
        // pointNumber runs 2, 3, 4, 5, 6 and then back to 1; since it starts at 1, the first run
        // sees 2.
        if (pointNumber == 6) {
            pointNumber = 1;
        } else {
            pointNumber += 1;
        }
    }

    /**
     * Appends pointNumber + 1 dots because the loop bound is inclusive, so the text carries 2 to 7
     * dots; pointNumber 6 yields seven. The 6 passed to the builder is only its initial capacity,
     * and the builder grows as needed.
     */
    private String pointText() {
        StringBuilder sb = new StringBuilder(6);
        for (int i = 0; i <= pointNumber; i++) {
            sb.append(".");
        }
        return sb.toString();
    }
}
