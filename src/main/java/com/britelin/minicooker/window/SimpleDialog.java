/*
 * Builds a generic two-choice dialog from a title, an optional left label and a right label.
 * Clicks go to OnDialogSelectedListener with true for left and false for right. The dialog passes
 * itself to the listener and never dismisses itself on a click, so closing it after a choice is
 * the listener's job. An outside touch also closes it.
 */
package com.britelin.minicooker.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.util.AndroidTools;

public class SimpleDialog extends Dialog {
    private String title;
    private String leftText;
    private String rightText;
    private Context context;
    private OnDialogSelectedListener listener;

    public SimpleDialog(Context context, String title, String leftText, String rightText, OnDialogSelectedListener simpleDialogListener) {
        super(context, R.style.LoginDialog);
        this.context = context;
        this.title = title;
        this.leftText = leftText;
        this.rightText = rightText;
        this.listener = simpleDialogListener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_simple);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // On a 1080-pixel-wide display this gives 864 pixels.
        lp.width = AndroidTools.getDisplayWidthAndHeight(context)[0] * 4 / 5;  //设置dialog 在布局中的宽度
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        TextView title = findViewById(R.id.title);
        title.setText(this.title);

        Button leftButton = findViewById(R.id.leftButton);
        // A null leftText hides the left button entirely, leaving a single-button dialog; the
        // right button is always shown.
        if (leftText != null) {
            leftButton.setText(leftText);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing the dialog itself lets the listener dismiss or keep it open.
                    listener.selectedListener(SimpleDialog.this, true);
                }
            });
        } else {
            leftButton.setVisibility(View.GONE);
        }


        Button rightButton = findViewById(R.id.rightButton);
        rightButton.setText(rightText);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.selectedListener(SimpleDialog.this, false);
            }
        });

    }

}
