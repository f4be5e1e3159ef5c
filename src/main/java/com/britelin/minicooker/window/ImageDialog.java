/*
 * Shows an image loaded with Glide from the URL given by setURL, in a full-screen dialog closed by
 * its close button or by an outside touch. Loading happens in init, which both show() and onStart
 * call, so a URL set before show() is loaded each time the dialog appears.
 */
package com.britelin.minicooker.window;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.britelin.minicooker.R;

public class ImageDialog extends Dialog {

    private Activity context;

    Button close;

    public String url;

    public void setURL(String url){
        this.url = url;
    }

    public ImageDialog(Activity context) {
        super(context, R.style.LoginDialog);
        setTitle("效果图");
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER); // 可以设置显示的位置
        setContentView(R.layout.dialog_image);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);

        // 初始化UI组件
        close = findViewById(R.id.close_img);
        // hide() keeps the dialog instance, so it can be shown again later with another URL.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        init();
    }

    public void init(){
        ImageView imageView = findViewById(R.id.imageView);
        // On the first show(), init runs before onCreate has set the layout, so no image view is
        // found and the loading is left to onStart.
        if(imageView == null){
            return;
        }
        Glide.with(context).load(url).into(imageView);
        Log.e("URL", url);
    }

    @Override
    public void show() {
        init();
        super.show();
    }
}
