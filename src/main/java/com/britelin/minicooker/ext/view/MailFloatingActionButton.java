package com.britelin.minicooker.ext.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.britelin.minicooker.util.XmjsTools;

/**
 * 绘制自定义文字的 FloatingActionButton
 */
public class MailFloatingActionButton extends FloatingActionButton {
   Context context;
   //图标
    private int imageRes;
    public MailFloatingActionButton(Context context) {
        super(context);
        init(context,null);
    }
    public MailFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }
    public MailFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn after super.onDraw so it lies over the icon. It starts at the left edge,
        // its baseline is at 80% of the view height and its size is 20dp.
        Paint cmPaint=new Paint();
        super.onDraw(canvas);
        cmPaint.setColor(Color.RED);
        cmPaint.setTextSize(XmjsTools.dp2px(context,20f));
        int baseLine=(int)(this.getHeight()*0.8);
        canvas.drawText("11111111111111",0,baseLine,cmPaint);
    }
    private void init(Context context,AttributeSet attrs) {
        this.context=context;
        if (attrs == null) return;
        // imageRes is set only when the button is inflated with attributes.
        imageRes= android.R.drawable.ic_dialog_email;
    }
}
