/*
 * Asks the user to accept the service agreement and privacy policy and reports the answer to the
 * OnBackListener given at construction. The dialog is centered at 85% of the display width and
 * ignores outside touches, so one of the two buttons has to be pressed; each passes its answer and
 * then dismisses the dialog. The services and privacy labels share one listener that opens a web
 * page.
 */
package com.britelin.minicooker.window;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.listener.OnBackListener;
import com.britelin.minicooker.util.AndroidTools;

/**
 * 用户协议和隐私政策对话框
 **/
public class ServicesAndPrivacyDialog extends Dialog{
    private Activity context;
    private OnBackListener onBackListener;

    public ServicesAndPrivacyDialog(Activity context, OnBackListener onBackListener) {
        super(context, R.style.LoginDialog);
        this.context = context;
        this.onBackListener = onBackListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_services_privacy);
        // 得到屏幕的宽度
        int[] widthAndHeight = AndroidTools.getDisplayWidthAndHeight(context);
        // The width below is cast to int, truncating any fraction: a 1080-pixel display gives 918
        // pixels.
        int displayWidth = widthAndHeight[0];
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置宽度
        lp.width = (int)(displayWidth * 0.85);//设置窗体宽度
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        TextView use = (TextView) findViewById(R.id.use);
        TextView noUse = (TextView) findViewById(R.id.noUse);
        TextView services = (TextView) findViewById(R.id.services);
        TextView privacy = (TextView) findViewById(R.id.privacy);

        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing.
                onBackListener.listener(true);
                ServicesAndPrivacyDialog.this.dismiss();
            }
        });

        noUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackListener.listener(false);
                ServicesAndPrivacyDialog.this.dismiss();
            }
        });

        services.setOnClickListener(onClickListener);
        privacy.setOnClickListener(onClickListener);
    }

    /**
     * Both labels open the same services page through AndroidTools.openURL, with the activity as
     * context.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AndroidTools.openURL("https://www.recipe-host.example/services.html", context);
        }
    };
}
