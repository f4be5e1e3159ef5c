/*
 * Displays a fixed layout in a centred dialog that takes its width from its content and closes
 * when the user touches outside it; show() adds nothing to the plain Dialog behaviour.
 */
package com.britelin.minicooker.window;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.britelin.minicooker.R;

public class ShowInputUserSourceDialog extends Dialog {

    private Activity context;
    public ShowInputUserSourceDialog(Activity context) {
        super(context, R.style.myDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_show_input_user_source);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // WRAP_CONTENT lets the layout decide the width instead of a fraction of the screen.
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;  //设置dialog在布局中的宽度
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
    }
}
