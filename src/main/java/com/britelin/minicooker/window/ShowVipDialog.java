/*
 * Shows a fixed VIP layout in a centred dialog that takes its width from its content and closes on
 * an outside touch; tapping the showInputUser text closes the dialog and opens PaperActivity from
 * the host activity.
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
import com.britelin.minicooker.activity.mail_activity.PaperActivity;

public class ShowVipDialog extends Dialog {
    private Activity context;

    public ShowVipDialog(Activity context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_show_vip);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // WRAP_CONTENT lets the layout decide the width instead of a fraction of the screen.
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;  //设置dialog在布局中的宽度
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        TextView showInputUserTextView = (TextView) findViewById(R.id.showInputUser);
        showInputUserTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the new activity starts, so no click path leaves
                // it open behind PaperActivity.
                dismiss();
                // ShowVipDialog.this.context names the stored Activity, since inside the listener
                // this refers to the click listener.
                Intent i = new Intent(ShowVipDialog.this.context, PaperActivity.class);
                context.startActivity(i);
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }
}
