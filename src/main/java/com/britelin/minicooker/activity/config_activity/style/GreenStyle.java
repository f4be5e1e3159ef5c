/*
 * Supplies one AppStyle colour theme. The constructor fixes the window background colour, the text
 * colour and the default background drawable, and also writes the static ShanShuoCooking.color.
 * Each show_ method then pushes those values, plus the shared green_style_title_button drawable,
 * onto one screen. The formula page is styled only after it has been stored in the inherited
 * formula_Info_page2 field. Main2Activity and FormulaActivity are styled through their own
 * findViewById and adapter fields, while StyleSetActivity only receives values in fields. Nothing
 * here checks for missing views, so each looked-up id must exist in that screen's layout.
 */
package com.britelin.minicooker.activity.config_activity.style;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.britelin.minicooker.Main2Activity;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.config_activity.StyleSetActivity;
import com.britelin.minicooker.activity.formula_activity.FormulaActivity;
import com.britelin.minicooker.activity.formula_activity.Formula_Info_page2;
import com.britelin.minicooker.activity.formula_activity.help.ShanShuoCooking;

public class GreenStyle extends AppStyle {
    protected GreenStyle() {
        super();
        // ShanShuoCooking.color is static, so constructing any style overwrites it for the whole
        // process; whichever style object was built last decides the value.
        ShanShuoCooking.color = Color.parseColor("#1aae91");
        // These assignments come after super(), so they replace whatever AppStyle's constructor
        // left in the inherited fields.
        windowBackgroundColor = Color.parseColor("#838383");//应用页面的背景色
        textColor = Color.WHITE;//应用页面的文字颜色
        defaultBackgroundRes = R.drawable.green_style_title_border;//应用页面的背景资源（与textColor区别使用）
    }

    @Override
    public void show_formula_page_style(Formula_Info_page2 formula_Info_page2) {
        // Stored first so the page is in place before the inherited init call and the unqualified
        // findViewById lookups below run.
        this.formula_Info_page2 = formula_Info_page2;
        show_formula_page_style_init();
        //5.应用默认风格
        formula_Info_page2.defaultButtonRes = R.drawable.green_style_title_button;
        formula_Info_page2.defaultButtonTextColor = textColor;

        // 7.应用控件风格
        // 7.1 '称取'这一行
        View topLayout = findViewById(R.id.topLayout);
        // Transparent lets whatever sits behind the weight row show through, instead of the window
        // background colour used elsewhere.
        topLayout.setBackgroundColor(Color.TRANSPARENT);
        Button button_dish_weight = findViewById(R.id.button_dish_weight);//称取文字
        button_dish_weight.setTextColor(textColor);
        button_dish_weight.setBackgroundResource(R.drawable.green_style_title_button);
        findViewById(R.id.edit_dish_weight_layout).setBackgroundResource(defaultBackgroundRes);
        EditText edit_dish_weight_value = findViewById(R.id.edit_dish_weight_value);//输入框
        // The input is made transparent so only the border drawable set on edit_dish_weight_layout
        // just above frames it.
        edit_dish_weight_value.setBackgroundColor(Color.TRANSPARENT);
        edit_dish_weight_value.setTextColor(textColor);
        TextView ke = findViewById(R.id.ke);
        ke.setTextColor(textColor);


//    7.3 时间预设模式
        Button time_reset = findViewById(R.id.time_reset);
        Button time_start = findViewById(R.id.time_start);
        Button time_suspend = findViewById(R.id.time_suspend);
        time_reset.setBackgroundResource(R.drawable.green_style_title_button);
        time_start.setBackgroundResource(R.drawable.green_style_title_button);
        time_suspend.setBackgroundResource(R.drawable.green_style_title_button);
        time_reset.setTextColor(textColor);
        time_start.setTextColor(textColor);
        time_suspend.setTextColor(textColor);


//    7.4 fragment的风格
        findViewById(R.id.comment_content).setBackgroundColor(windowBackgroundColor);
        //7.5mainCommentLayout的背景
        findViewById(R.id.mainCommentLayout).setBackgroundResource(defaultBackgroundRes);
    }

    @Override
    public void showStyleSetActivity(StyleSetActivity styleSetActivity) {
        styleSetActivity.bgColor = windowBackgroundColor;
        styleSetActivity.bgRes = defaultBackgroundRes;
        styleSetActivity.buttonTextColor = textColor;
        styleSetActivity.buttonRes = R.drawable.green_style_title_button;
        styleSetActivity.textColor = textColor;
    }

    @Override
    public void show_Main2Activity_style(Main2Activity main2Activity) {
        // Only writes values onto the adapter; nothing here asks the list to refresh.
        main2Activity.findViewById(R.id.lvMain).setBackgroundColor(windowBackgroundColor);
        main2Activity.adapter.buttonStyleRes = R.drawable.green_style_title_button;
        main2Activity.adapter.buttonTextColor = textColor;
        main2Activity.findViewById(R.id.topLayout).setBackgroundColor(windowBackgroundColor);
        //搜索框
        TextView searchEditText = main2Activity.findViewById(R.id.searchEditText);
        searchEditText.setBackgroundResource(defaultBackgroundRes);
        // #FFFFFF parses to the same int as Color.WHITE, which is also this style's textColor, so
        // hint and typed text share one colour.
        searchEditText.setHintTextColor(Color.parseColor("#FFFFFF"));

        // If any of these ids is absent from the layout, findViewById yields null and the loop
        // throws on setBackgroundResource.
        for (TextView textView : new TextView[]{
                main2Activity.findViewById(R.id.shop),
                main2Activity.findViewById(R.id.me),
                main2Activity.findViewById(R.id.config)}) {
            textView.setBackgroundResource(R.drawable.textviewstyle_green);

            textView.setTextColor(textColor);
        }
    }

    @Override
    public void show_FormulaActivity_style(FormulaActivity formulaActivity) {
        // Same steps as show_Main2Activity_style, applied to FormulaActivity's views and adapter.
        formulaActivity.findViewById(R.id.lvMain).setBackgroundColor(windowBackgroundColor);
        formulaActivity.adapter.buttonStyleRes = R.drawable.green_style_title_button;
        formulaActivity.adapter.buttonTextColor = textColor;
        formulaActivity.findViewById(R.id.topLayout).setBackgroundColor(windowBackgroundColor);
        //搜索框
        TextView searchEditText = formulaActivity.findViewById(R.id.searchEditText);
        searchEditText.setBackgroundResource(defaultBackgroundRes);
        searchEditText.setHintTextColor(Color.parseColor("#FFFFFF"));

        for (TextView textView : new TextView[]{
                formulaActivity.findViewById(R.id.shop),
                formulaActivity.findViewById(R.id.me),
                formulaActivity.findViewById(R.id.config)}) {
            textView.setBackgroundResource(R.drawable.textviewstyle_green);

            textView.setTextColor(textColor);
        }
    }
}
