/*
 * Wraps a cancelable indeterminate progress dialog with an optional timeout. When autoOutTime is
 * set, show starts a background thread that counts time down from MAX seconds and posts each
 * remaining value as the message through the activity's UI thread. If the dialog is still showing
 * when the count ends, it shows a timeout notice and dismisses itself. Dismissing sets time to 0,
 * which ends the counting loop early.
 */
package com.britelin.minicooker.ext.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.britelin.minicooker.util.XmjsTools;

//进度条拓展类
public class ProgressDialogPlus extends ProgressDialog {
    private String message;
    private boolean autoOutTime;
    private Integer time;
    private Integer MAX;
    private Activity context;

    /**
     * Decrements before each check, so MAX 3 posts messages for 2 and 1 and exits after about two
     * seconds.
     */
    final Runnable r = new Runnable() {
        @Override
        public void run() {
            while (true) {
                // time is shared with the dismiss listener, whose 0 makes the next decrement end
                // the loop.
                if ((time = time - 1) <= 0) {
                    break;
                }
                try {
                    Log.e("剩余:", String.valueOf(time) + "秒");
                    setMessageVal("等待 " + String.valueOf(time) + " 秒");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The timeout notice appears only if the dialog is still up, and its UI work runs on
            // the activity's UI thread.
            if (isShowing()) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        XmjsTools.messageShow(context, "等待超时", "请检查网络！");
                        dismiss();
                        Log.e("已经", "关闭");
                    }
                });
            }
        }
    };

    /**
     * MAX is the countdown length in seconds and must be non-null when autoOutTime is true, since
     * show unboxes it.
     */
    public ProgressDialogPlus(Activity context, String title, String message, boolean autoOutTime, Integer MAX) {
        super(context);
        this.context = context;
        setTitle(title);
        this.message = message;
        this.autoOutTime = autoOutTime;
        this.MAX = MAX;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setMessage(message);
        this.setIndeterminate(true);
        this.setCancelable(true);
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                time = 0;
                Log.e("已经", "执行了OnDismissListener");
            }
        });
    }

    @Override
    public void show() {
        super.show();
        if (autoOutTime) {
            // Each show restarts the countdown from MAX on a new thread.
            time = MAX;
            Thread t = new Thread(r);
            t.start();
        }
    }

    /**
     * Posts to the UI thread so the counting thread can change the message.
     */
    public void setMessageVal(final String message) {
        this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMessage(message);
            }
        });
    }
}
