/*
 * Supplies a light theme built on AppStyle. The constructor sets a window background colour, black
 * text and a simple_style_border background, and writes the static ShanShuoCooking.color. Each
 * show_ method then applies these to one screen. The formula page is styled most heavily, with a
 * separate bordered drawable for each panel, and it reassigns windowBackgroundColor to white
 * before doing so. Because that field belongs to the instance, every later call on the same object
 * uses white instead of the constructor's colour, including showStyleSetActivity and both
 * list-screen methods.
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
import com.britelin.minicooker.ext.view.InListView;

public class Simple2Style extends AppStyle {
    protected Simple2Style() {
        super();
        windowBackgroundColor = Color.parseColor("#f7c4c4");//应用页面的背景色
        textColor = Color.BLACK;//应用页面的文字颜色
        defaultBackgroundRes = R.drawable.simple_style_border;//应用页面的背景资源（与textColor区别使用）
        // Static, so this overwrites the value set by any style built earlier.
        ShanShuoCooking.color = Color.parseColor("#e55459");
    }

    @Override
    public void show_formula_page_style(Formula_Info_page2 formula_Info_page2) {
        // This changes the instance field, not a local. After the first call, the title here and
        // lvMain, topLayout and StyleSetActivity.bgColor in the other methods all get white.
        windowBackgroundColor = Color.WHITE;//应用页面的背景色
        // Stored before the inherited init call and the findViewById lookups below run.
        this.formula_Info_page2 = formula_Info_page2;

        show_formula_page_style_init();
        //5.应用默认风格
        formula_Info_page2.defaultButtonRes = R.drawable.simple_style_button;
        formula_Info_page2.defaultButtonTextColor = textColor;

        // 7.应用控件风格

        //菜名
        TextView title = findViewById(R.id.title);
        title.setBackgroundColor(windowBackgroundColor);
        // 7.1 '称取'这一行
        TextView tipTextView = findViewById(R.id.tipTextView);
        tipTextView.setTextColor(Color.parseColor("#a8a8a8"));
        // Each panel gets its own bordered drawable rather than a flat colour; materialLayout and
        // placingLayout share simple_style_border7.
        findViewById(R.id.materialLayout).setBackgroundResource(R.drawable.simple_style_border7);
        Button button_dish_weight = findViewById(R.id.button_dish_weight);//称取文字
        button_dish_weight.setTextColor(textColor);
        button_dish_weight.setBackgroundResource(R.drawable.simple_style_button);
        findViewById(R.id.edit_dish_weight_layout).setBackgroundResource(R.drawable.simple_style_border4);
        EditText edit_dish_weight_value = findViewById(R.id.edit_dish_weight_value);//输入框
        // Transparent so simple_style_border4 on the surrounding layout forms the input's only
        // frame.
        edit_dish_weight_value.setBackgroundColor(Color.TRANSPARENT);
        edit_dish_weight_value.setTextColor(textColor);
        TextView ke = findViewById(R.id.ke);
        ke.setTextColor(textColor);

        // 7.2 lv_formula_info_page2
        InListView lv_formula_info_page2 = findViewById(R.id.lv_formula_info_page2);
        lv_formula_info_page2.setBackgroundResource(R.drawable.simple_style_spice_border);

//        7.2.1 准备制作
        //方框
        findViewById(R.id.readyMainLayout).setBackgroundResource(R.drawable.simple_style_border8);
        //荷包蛋
        findViewById(R.id.placingLayout).setBackgroundResource(R.drawable.simple_style_border7);
//    7.3 时间预设模式
        Button time_reset = findViewById(R.id.time_reset);
        Button time_start = findViewById(R.id.time_start);
        Button time_suspend = findViewById(R.id.time_suspend);
        // Reads defaultButtonRes back from the page, so this must stay after the assignment near
        // the top of the method. Moved earlier, the buttons would get whatever value the page held
        // before.
        time_reset.setBackgroundResource(formula_Info_page2.defaultButtonRes);
        time_start.setBackgroundResource(formula_Info_page2.defaultButtonRes);
        time_suspend.setBackgroundResource(formula_Info_page2.defaultButtonRes);
        time_reset.setTextColor(textColor);
        time_start.setTextColor(textColor);
        time_suspend.setTextColor(textColor);

        //       7.3.1.时间预设
        findViewById(R.id.timeModelLayout).setBackgroundResource(R.drawable.simple_style_border4);

//    7.4 fragment的风格
        findViewById(R.id.topLayout).setBackgroundResource(R.drawable.simple_style_border4);
        // cookingMainLayout and comment_content share simple_style_border9, while
        // mainCommentLayout below uses defaultBackgroundRes.
        findViewById(R.id.cookingMainLayout).setBackgroundResource(R.drawable.simple_style_border9);
        findViewById(R.id.comment_content).setBackgroundResource(R.drawable.simple_style_border9);
        //7.5mainCommentLayout的背景
        findViewById(R.id.mainCommentLayout).setBackgroundResource(defaultBackgroundRes);
    }

    @Override
    public void showStyleSetActivity(StyleSetActivity styleSetActivity) {
        // bgColor reads windowBackgroundColor at call time. It is white if show_formula_page_style
        // has already run on this object, and otherwise the constructor's colour.
        styleSetActivity.bgColor = windowBackgroundColor;
        styleSetActivity.bgRes = defaultBackgroundRes;
        styleSetActivity.buttonTextColor = textColor;
        styleSetActivity.buttonRes = R.drawable.simple_style_button;
        styleSetActivity.textColor = textColor;
    }

    @Override
    public void show_Main2Activity_style(Main2Activity main2Activity) {
        // lvMain and topLayout likewise follow the current windowBackgroundColor; the adapter
        // fields are only stored, with no refresh requested here.
        main2Activity.findViewById(R.id.lvMain).setBackgroundColor(windowBackgroundColor);
        main2Activity.adapter.buttonStyleRes = R.drawable.simple_style_button;
        main2Activity.adapter.buttonTextColor = textColor;
        main2Activity.findViewById(R.id.topLayout).setBackgroundColor(windowBackgroundColor);
        //搜索框
        TextView searchEditText = main2Activity.findViewById(R.id.searchEditText);
        searchEditText.setBackgroundResource(defaultBackgroundRes);
        // The hint is white while typed text is black, both on the simple_style_border background.
        searchEditText.setHintTextColor(Color.parseColor("#FFFFFF"));

        for (TextView textView : new TextView[]{
                main2Activity.findViewById(R.id.shop),
                main2Activity.findViewById(R.id.me),
                main2Activity.findViewById(R.id.config)}) {
            // The plain textviewstyle drawable is shared with SimpleStyle; a missing id gives null
            // and throws here.
            textView.setBackgroundResource(R.drawable.textviewstyle);

            textView.setTextColor(textColor);
        }
    }

    @Override
    public void show_FormulaActivity_style(FormulaActivity formulaActivity) {
        // Same steps as show_Main2Activity_style, applied to FormulaActivity.
        formulaActivity.findViewById(R.id.lvMain).setBackgroundColor(windowBackgroundColor);
        formulaActivity.adapter.buttonStyleRes = R.drawable.simple_style_button;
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
            textView.setBackgroundResource(R.drawable.textviewstyle);

            textView.setTextColor(textColor);
        }
    }
}
