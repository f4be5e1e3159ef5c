/*
 * Looks up the newest stored site notification that has a target, optionally filtered by title. It
 * shows that notification's content with one button that opens the activity named by its target.
 * show() runs the query and opens the dialog only when something was found, so onCreate, which
 * runs on the first show, has a notification to render. Both the text and the button use the first
 * element of siteNotifyArray.
 */
package com.britelin.minicooker.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.userinfo_activity.BindPhoneActivity;
import com.britelin.minicooker.manager.SiteNotifyManager;
import com.britelin.minicooker.pojo.SiteNotify;
import com.britelin.minicooker.util.AndroidTools;

public class ShowNotifyDialog extends Dialog {
    private Activity context;
    /**
     * Passed to the query on every show(); nothing here changes it from 0.
     */
    private int offset = 0;
    private SiteNotify[] siteNotifyArray;
    private SiteNotifyManager siteNotifyManager;
    private String likeTitle;

    public ShowNotifyDialog(Activity context, String likeTitle) {
        super(context, R.style.LoginDialog);
        this.context = context;
        this.likeTitle = likeTitle;
        this.siteNotifyManager = new SiteNotifyManager(this.context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_show_notify);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = AndroidTools.getDisplayWidthAndHeight(context)[0] * 4 / 5;  //设置dialog在布局中的宽度
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        ViewGroup buttonLayout = (ViewGroup) findViewById(R.id.buttonLayout);
        TextView textViewContext = (TextView) findViewById(R.id.content);
        // Leaves the layout without content or button when the dialog is built before any
        // notification was loaded, for example through create().
        if (siteNotifyArray == null || siteNotifyArray.length == 0) {
            return;
        }
        String content = siteNotifyArray[0].getContent();
        textViewContext.setText(content);

        TextView b = new TextView(context);
        b.setBackgroundResource(R.drawable.textviewstyle);
        b.setText(siteNotifyArray[0].getButtonText());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The array is read at click time, so after a later show() refreshes it, the
                    // target comes from the latest query even though onCreate does not run again.
                    String classPath = siteNotifyArray[0].getTarget().trim();
                    // A target of "BindPhoneActivity", or any full name ending in it, opens that
                    // activity directly; other targets must be full class names for Class.forName.
                    // An unknown name only prints the stack trace, and the dialog is hidden either
                    // way.
                    if (classPath.endsWith("BindPhoneActivity")) {
                        openActivity(BindPhoneActivity.class);
                    } else {
                        openActivity(Class.forName(classPath));
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                hide();
            }

        });
        buttonLayout.addView(b);
    }

    @Override
    public void show() {
        String like = "";
        if (likeTitle != null) {
            // 转义单引号，避免拼接的SQL被破坏
            like = " title like '%" + likeTitle.replace("'", "''") + "%' and ";
        }

        // Example: likeTitle "chef's" gives where title like '%chef''s%' and target not null and
        // target !='null', newest createDate first; without likeTitle only the two target
        // conditions remain.
        this.siteNotifyArray = this.siteNotifyManager.array(null, 1, this.offset, " where " + like + " target not null  and target !='null'", "createDate desc");
        if (siteNotifyArray != null && siteNotifyArray.length > 0) {
            super.show();
        }
        return;
    }

    private void openActivity(Class clazz) {
        Intent i = new Intent(this.context, clazz);
        context.startActivity(i);
    }
}
