/*
 * Shows a status layout pinned to the top of the screen at four fifths of the display width in the
 * syncStatusDialog style; touching outside does not close it, so the caller must dismiss it.
 */
package com.britelin.minicooker.window;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.britelin.minicooker.R;
import com.britelin.minicooker.util.AndroidTools;

public class SyncStatusDialog extends Dialog {

    private Activity context;

    public SyncStatusDialog(Activity context) {
        super(context, R.style.syncStatusDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setGravity(Gravity.TOP);
        setContentView(R.layout.dialog_sync_status);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = AndroidTools.getDisplayWidthAndHeight(context)[0] * 4 / 5;  //设置dialog 在布局中的宽度
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }
}
