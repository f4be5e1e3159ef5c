/*
 * Shows a services notice covering 85% of the screen in each direction that an outside touch can't
 * close. Accepting calls onBackListener with true, clears the stop listener and dismisses;
 * declining finishes the host activity. stopListener, set through setOnStopListener, hears true
 * from onStop unless accepting cleared it first.
 */
package com.britelin.minicooker.window;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.listener.OnBackListener;
import com.britelin.minicooker.util.AndroidTools;

public class SpreadServicesInfoDialog extends Dialog {

    OnBackListener stopListener;
    private Activity context;
    private OnBackListener onBackListener;

    public SpreadServicesInfoDialog(Activity context, OnBackListener onBackListener) {
        super(context, R.style.LoginDialog);
        this.context = context;
        this.onBackListener = onBackListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_spread_services_info);
        int[] wh = AndroidTools.getDisplayWidthAndHeight(context);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For a 1080 x 1920 display this gives 918 x 1632 pixels; the casts drop any fraction.
        lp.width = (int) (wh[0] * 0.85);  //设置dialog 在布局中的宽度
        lp.height = (int) (wh[1] * 0.85);  //设置dialog 在布局中的高度
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
        TextView use = findViewById(R.id.use);
        TextView noUse = findViewById(R.id.noUse);

        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackListener.listener(true);
                // Cleared before dismiss so onStop doesn't report a second true to the stop
                // listener after onBackListener already got one.
                stopListener=null;
                dismiss();
            }
        });
        noUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the host activity is finished here; the dialog itself is not dismissed by
                // this click.
                context.finish();
            }
        });
    }

    public void setOnStopListener(OnBackListener stopListener) {
        this.stopListener = stopListener;
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (this.stopListener != null) {
            // Always reports true, whatever closed the dialog.
            stopListener.listener(true);
        }
    }
}
