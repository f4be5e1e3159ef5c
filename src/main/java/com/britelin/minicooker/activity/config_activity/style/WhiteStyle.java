/*
 * Applies a white theme to several screens: the constructor fixes a window background color, a
 * text color and a bordered drawable, and each show_ method copies these onto one screen's views,
 * adapter or fields. Buttons and bottom tabs take the window background color as their text color
 * on a title-button drawable, which reverses the scheme used for plain text. Constructing an
 * instance also overwrites a static color in ShanShuoCooking, so the most recently built style
 * sets it for every user of that field.
 */
package com.britelin.minicooker.activity.config_activity.style;

import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.britelin.minicooker.Main2Activity;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.config_activity.StyleSetActivity;
import com.britelin.minicooker.activity.formula_activity.FormulaActivity;
import com.britelin.minicooker.activity.formula_activity.Formula_Info_page2;
import com.britelin.minicooker.activity.formula_activity.help.ShanShuoCooking;

public class WhiteStyle extends AppStyle {
    /**
     * Protected, so code outside this package and its subclasses cannot create it with new.
     */
    protected WhiteStyle(){
        windowBackgroundColor= Color.parseColor("#eeeeee");
        textColor= Color.parseColor("#d95913");
        defaultBackgroundRes= R.drawable.white_style_title_border;

        // Static write that replaces any value an earlier style stored. The leading 50 is the
        // alpha byte in #AARRGGBB form, so this is textColor's RGB at partial opacity.
        ShanShuoCooking.color=Color.parseColor("#50d95913");
    }

    @Override
    public void show_formula_page_style(Formula_Info_page2 formula_Info_page2) {
        // Stored on the instance before show_formula_page_style_init and the findViewById calls
        // below, none of which takes the page as an argument.
        this.formula_Info_page2=formula_Info_page2;
        //初始化各个组件
        show_formula_page_style_init();

        // Defaults handed to the page for its own buttons: the title-button drawable,
        // background-colored text and a transparent background.
        formula_Info_page2.defaultButtonRes=R.drawable.white_style_title_button;
        formula_Info_page2.defaultButtonTextColor=windowBackgroundColor;
        formula_Info_page2.defaultBgColor=Color.TRANSPARENT;

        //菜谱顶部layout
        findViewById(R.id.topLayout).setBackgroundColor(Color.TRANSPARENT);
        //设置蒸粮重量
        Button button_dish_weight= (Button) findViewById(R.id.button_dish_weight);
        // Every button styled here follows the same pattern: window background color as text over
        // the title-button drawable.
        button_dish_weight.setTextColor(windowBackgroundColor);
        button_dish_weight.setBackgroundResource(R.drawable.white_style_title_button);
        //设置蒸粮重量 边框
        findViewById(R.id.edit_dish_weight_layout).setBackgroundResource(defaultBackgroundRes);
        //设置蒸粮重量 输入框
        EditText edit_dish_weight_value_editText= (EditText) findViewById(R.id.edit_dish_weight_value);
        // Transparent so the bordered layout set just above shows as the field's frame. Only the
        // typed text takes textColor.
        edit_dish_weight_value_editText.setBackgroundColor(Color.TRANSPARENT);
        edit_dish_weight_value_editText.setTextColor(textColor);
        //菜谱提醒
        TextView tipTextView= (TextView) findViewById(R.id.tipTextView);
        tipTextView.setTextColor(textColor);
        //时间部分的 组件
        Button time_reset_button = (Button) findViewById(R.id.time_reset);
        Button time_start_button = (Button) findViewById(R.id.time_start);
        Button time_suspend_button = (Button) findViewById(R.id.time_suspend);
        time_reset_button.setBackgroundResource(R.drawable.white_style_title_button);
        time_start_button.setBackgroundResource(R.drawable.white_style_title_button);
        time_suspend_button.setBackgroundResource(R.drawable.white_style_title_button);
        time_reset_button.setTextColor(windowBackgroundColor);
        time_start_button.setTextColor(windowBackgroundColor);
        time_suspend_button.setTextColor(windowBackgroundColor);
        //评论框 边框
        findViewById(R.id.comment_content).setBackgroundResource(defaultBackgroundRes);
        //评论 下部 layout
        findViewById(R.id.mainCommentLayout).setBackgroundResource(defaultBackgroundRes);

    }

    @Override
    public void showStyleSetActivity(StyleSetActivity styleSetActivity) {
        // Only fills fields on the activity and touches no view, so nothing changes on screen
        // until the activity uses these values.
        styleSetActivity.bgColor=windowBackgroundColor;
        styleSetActivity.bgRes=defaultBackgroundRes;
        styleSetActivity.buttonTextColor=windowBackgroundColor;
        styleSetActivity.buttonRes=R.drawable.white_style_title_button;
        styleSetActivity.textColor=textColor;
    }

    @Override
    public void show_Main2Activity_style(Main2Activity activity) {
        activity.findViewById(R.id.lvMain).setBackgroundColor(windowBackgroundColor);

        // Writes straight into activity.adapter, so the adapter must already exist when this
        // method is called.
        activity.adapter.buttonStyleRes=R.drawable.white_style_title_button;
        activity.adapter.buttonTextColor=windowBackgroundColor;
        /**
         * 顶部组件
         */
        activity.findViewById(R.id.topLayout).setBackgroundColor(windowBackgroundColor);
        //搜索框
        TextView searchEditText= (TextView) activity.findViewById(R.id.searchEditText);
        searchEditText.setBackgroundResource(defaultBackgroundRes);
        // Same RGB as textColor with alpha 80 hex (128 of 255, about half opacity), so hints look
        // fainter than typed text.
        searchEditText.setHintTextColor(Color.parseColor("#80d95913"));

        //底部三个按钮
        TextView shopTextView= (TextView) activity.findViewById(R.id.shop);
        TextView meTextView= (TextView) activity.findViewById(R.id.me);
        TextView configTextView= (TextView) activity.findViewById(R.id.config);
        TextView[] textViews = {shopTextView,meTextView,configTextView};
        // The shop, me and config tabs each get the same white tab drawable and background-colored
        // text.
        for (TextView textView : textViews) {
            textView.setBackgroundResource(R.drawable.textviewstyle_white);
            textView.setTextColor(windowBackgroundColor);
        }
    }

    @Override
    public void show_FormulaActivity_style(FormulaActivity activity) {
        // Same steps as show_Main2Activity_style, applied to the formula list.
        // FormulaActivity.onCreate calls it only after init() has created the adapter that the
        // next lines write to.
        activity.findViewById(R.id.lvMain).setBackgroundColor(windowBackgroundColor);

        activity.adapter.buttonStyleRes=R.drawable.white_style_title_button;
        activity.adapter.buttonTextColor=windowBackgroundColor;
        /**
         * 顶部组件
         */
        activity.findViewById(R.id.topLayout).setBackgroundColor(windowBackgroundColor);
        //搜索框
        TextView searchEditText= (TextView) activity.findViewById(R.id.searchEditText);
        searchEditText.setBackgroundResource(defaultBackgroundRes);
        searchEditText.setHintTextColor(Color.parseColor("#80d95913"));

        //底部三个按钮
        TextView shopTextView= (TextView) activity.findViewById(R.id.shop);
        TextView meTextView= (TextView) activity.findViewById(R.id.me);
        TextView configTextView= (TextView) activity.findViewById(R.id.config);
        TextView[] textViews = {shopTextView,meTextView,configTextView};
        for (TextView textView : textViews) {
            textView.setBackgroundResource(R.drawable.textviewstyle_white);
            textView.setTextColor(windowBackgroundColor);
        }
    }
}
