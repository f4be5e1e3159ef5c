/*
 * Supplies a light theme built on AppStyle, with an extra tableBackgroundColor field. The
 * constructor sets the window background colour, black text and a simple_style_border background,
 * and writes the static ShanShuoCooking.color. Each show_ method then applies these to one screen.
 * The formula page gets a numbered simple_style border drawable per panel, uses
 * red_style_title_button for the weight button, and reads the page's defaultButtonRes back for the
 * timer buttons. The list screens and StyleSetActivity use only the constructor values, which
 * nothing in this class changes afterwards.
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
import com.britelin.minicooker.util.AndroidTools;

public class SimpleStyle extends AppStyle {
    //表格背景色
    int tableBackgroundColor = Color.WHITE;

    protected SimpleStyle() {
        super();
        windowBackgroundColor = Color.parseColor("#ededed");//应用页面的背景色
        textColor = Color.BLACK;//应用页面的文字颜色
        defaultBackgroundRes = R.drawable.simple_style_border;//应用页面的背景资源（与textColor区别使用）
        // Static: the last style constructed decides this value for all readers.
        ShanShuoCooking.color = Color.parseColor("#e55459");
    }

    @Override
    public void show_formula_page_style(Formula_Info_page2 formula_Info_page2) {
        // Stored before the inherited init call and the findViewById lookups below run.
        this.formula_Info_page2 = formula_Info_page2;

        show_formula_page_style_init();
        //5.应用默认风格
        formula_Info_page2.defaultButtonRes = R.drawable.simple_style_button;
        formula_Info_page2.defaultButtonTextColor = textColor;

        // 7.应用控件风格

        //菜名
        TextView title = findViewById(R.id.title);
        // All four margin arguments are zero, and then the title takes tableBackgroundColor
        // instead of the window background colour.
        AndroidTools.setMargin(title, 0, 0, 0, 0);
        title.setBackgroundColor(tableBackgroundColor);
        // 7.1 '称取'这一行
        TextView tipTextView = findViewById(R.id.tipTextView);
        tipTextView.setTextColor(Color.parseColor("#192642"));
        findViewById(R.id.materialLayout).setBackgroundResource(R.drawable.simple_style_border4);
        Button button_dish_weight = findViewById(R.id.button_dish_weight);//称取文字
        // This button uses red_style_title_button with windowBackgroundColor as its text colour,
        // while the timer buttons below use simple_style_button and black text.
        button_dish_weight.setTextColor(windowBackgroundColor);
        button_dish_weight.setBackgroundResource(R.drawable.red_style_title_button);
        findViewById(R.id.edit_dish_weight_layout).setBackgroundResource(R.drawable.simple_style_border3);
        EditText edit_dish_weight_value = findViewById(R.id.edit_dish_weight_value);//输入框
        // Transparent so simple_style_border3 on the surrounding layout frames the input.
        edit_dish_weight_value.setBackgroundColor(Color.TRANSPARENT);
        edit_dish_weight_value.setTextColor(textColor);
        TextView ke = findViewById(R.id.ke);
        ke.setTextColor(textColor);

        // 7.2 lv_formula_info_page2
        InListView lv_formula_info_page2 = findViewById(R.id.lv_formula_info_page2);
        // Only the list view's own background is set; nothing here styles its items.
        lv_formula_info_page2.setBackgroundResource(R.drawable.simple_style_spice_border);

//        7.2.1 准备制作
        //方框
        findViewById(R.id.readyMainLayout).setBackgroundResource(R.drawable.simple_style_border5);
        //荷包蛋
        findViewById(R.id.placingLayout).setBackgroundResource(R.drawable.simple_style_spice_border2);
//    7.3 时间预设模式
        Button time_reset = findViewById(R.id.time_reset);
        Button time_start = findViewById(R.id.time_start);
        Button time_suspend = findViewById(R.id.time_suspend);
        // Reads the defaultButtonRes set at the top of this method, so order matters: moving these
        // lines above that assignment would apply the page's earlier value.
        time_reset.setBackgroundResource(formula_Info_page2.defaultButtonRes);
        time_start.setBackgroundResource(formula_Info_page2.defaultButtonRes);
        time_suspend.setBackgroundResource(formula_Info_page2.defaultButtonRes);
        time_reset.setTextColor(textColor);
        time_start.setTextColor(textColor);
        time_suspend.setTextColor(textColor);

        //       7.3.1.时间预设
        findViewById(R.id.timeModelLayout).setBackgroundResource(R.drawable.simple_style_border6);

//    7.4 fragment的风格
        findViewById(R.id.topLayout).setBackgroundResource(R.drawable.simple_style_border6);
        findViewById(R.id.cookingMainLayout).setBackgroundResource(R.drawable.simple_style_border5);
        findViewById(R.id.comment_content).setBackgroundResource(R.drawable.simple_style_border5);

        //7.5mainCommentLayout的背景
        findViewById(R.id.mainCommentLayout).setBackgroundResource(defaultBackgroundRes);
    }

    @Override
    public void showStyleSetActivity(StyleSetActivity styleSetActivity) {
        // This class never reassigns windowBackgroundColor after the constructor, so bgColor gets
        // the constructor's colour.
        styleSetActivity.bgColor = windowBackgroundColor;
        styleSetActivity.bgRes = defaultBackgroundRes;
        styleSetActivity.buttonTextColor = textColor;
        styleSetActivity.buttonRes = R.drawable.simple_style_button;
        styleSetActivity.textColor = textColor;
    }

    @Override
    public void show_Main2Activity_style(Main2Activity main2Activity) {
        main2Activity.findViewById(R.id.lvMain).setBackgroundColor(windowBackgroundColor);
        // The adapter fields are only stored here; no refresh of lvMain is requested.
        main2Activity.adapter.buttonStyleRes = R.drawable.simple_style_button;
        main2Activity.adapter.buttonTextColor = textColor;
        main2Activity.findViewById(R.id.topLayout).setBackgroundColor(windowBackgroundColor);
        //搜索框
        TextView searchEditText = main2Activity.findViewById(R.id.searchEditText);
        searchEditText.setBackgroundResource(defaultBackgroundRes);
        // A white hint over black typed text, both on the simple_style_border background.
        searchEditText.setHintTextColor(Color.parseColor("#FFFFFF"));

        // If any of the three ids is missing from the layout, findViewById yields null and the
        // loop throws on setBackgroundResource.
        for (TextView textView : new TextView[]{
                main2Activity.findViewById(R.id.shop),
                main2Activity.findViewById(R.id.me),
                main2Activity.findViewById(R.id.config)}) {
            textView.setBackgroundResource(R.drawable.textviewstyle);

            textView.setTextColor(textColor);
        }
    }

    @Override
    public void show_FormulaActivity_style(FormulaActivity formulaActivity) {
        // Repeats show_Main2Activity_style for FormulaActivity's views and adapter.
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
