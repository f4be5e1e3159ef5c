/*
 * Supplies a colour theme built on AppStyle. The constructor sets the window background colour,
 * the text colour and the default background drawable, and writes the static
 * ShanShuoCooking.color. Each show_ method then applies these, together with
 * red_style_title_button, to one screen. The formula page and StyleSetActivity colour button text
 * with windowBackgroundColor rather than textColor, so buttons there show text in the page
 * background colour. The list screens use textColor instead. StyleSetActivity only receives values
 * in fields, while the other three methods look up views by id and style them directly.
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

public class RedStyle extends AppStyle {
    protected RedStyle() {
        super();

        windowBackgroundColor = Color.parseColor("#a2a2a2");
        textColor = Color.parseColor("#FFFFFF");
        defaultBackgroundRes = R.drawable.red_style_title_border;
        // Set last here, but it is a static field: building any other style afterwards replaces
        // this value for every reader of ShanShuoCooking.color.
        ShanShuoCooking.color = Color.parseColor("#e55459");
    }

    @Override
    public void show_formula_page_style(Formula_Info_page2 formula_Info_page2) {
        // Stored first so the page is in place before the inherited init call and the findViewById
        // lookups below run.
        this.formula_Info_page2 = formula_Info_page2;

        show_formula_page_style_init();
        //5.应用默认风格
        formula_Info_page2.defaultButtonRes = R.drawable.red_style_title_button;
        formula_Info_page2.defaultButtonTextColor = textColor;

        // 7.应用控件风格
        // 7.1 '称取'这一行
        View topLayout = findViewById(R.id.topLayout);
        topLayout.setBackgroundColor(Color.TRANSPARENT);
        TextView tipTextView = findViewById(R.id.tipTextView);//请称取适量的
        // Uses the same colour string as ShanShuoCooking.color in the constructor, parsed again
        // here rather than read from that field.
        tipTextView.setTextColor(Color.parseColor("#e55459"));
        Button button_dish_weight = findViewById(R.id.button_dish_weight);//称取文字
        // Button text takes windowBackgroundColor, not textColor; the timer buttons below follow
        // the same rule, and StyleSetActivity's buttonTextColor matches it.
        button_dish_weight.setTextColor(windowBackgroundColor);
        button_dish_weight.setBackgroundResource(R.drawable.red_style_title_button);
        findViewById(R.id.edit_dish_weight_layout).setBackgroundResource(defaultBackgroundRes);
        EditText edit_dish_weight_value = findViewById(R.id.edit_dish_weight_value);//输入框
        // Transparent so the border drawable set on edit_dish_weight_layout is the only frame
        // around the input.
        edit_dish_weight_value.setBackgroundColor(Color.TRANSPARENT);
        edit_dish_weight_value.setTextColor(textColor);
        TextView ke = findViewById(R.id.ke);
        ke.setTextColor(textColor);


//    7.3 时间预设模式
        Button time_reset = findViewById(R.id.time_reset);
        Button time_start = findViewById(R.id.time_start);
        Button time_suspend = findViewById(R.id.time_suspend);
        time_reset.setBackgroundResource(R.drawable.red_style_title_button);
        time_start.setBackgroundResource(R.drawable.red_style_title_button);
        time_suspend.setBackgroundResource(R.drawable.red_style_title_button);
        time_reset.setTextColor(windowBackgroundColor);
        time_start.setTextColor(windowBackgroundColor);
        time_suspend.setTextColor(windowBackgroundColor);


//    7.4 fragment的风格
        findViewById(R.id.comment_content).setBackgroundColor(windowBackgroundColor);
        //7.5mainCommentLayout的背景
        findViewById(R.id.mainCommentLayout).setBackgroundResource(defaultBackgroundRes);
    }

    @Override
    public void showStyleSetActivity(StyleSetActivity styleSetActivity) {
        styleSetActivity.bgColor = windowBackgroundColor;
        styleSetActivity.bgRes = defaultBackgroundRes;
        // Button text is windowBackgroundColor, as on the formula page, while plain text uses
        // textColor.
        styleSetActivity.buttonTextColor = windowBackgroundColor;
        styleSetActivity.buttonRes = R.drawable.red_style_title_button;
        styleSetActivity.textColor = textColor;
    }

    @Override
    public void show_Main2Activity_style(Main2Activity main2Activity) {
        main2Activity.findViewById(R.id.lvMain).setBackgroundColor(windowBackgroundColor);
        // Unlike the formula page, the adapter's buttons use textColor; these lines only set
        // adapter fields and request no list refresh.
        main2Activity.adapter.buttonStyleRes = R.drawable.red_style_title_button;
        main2Activity.adapter.buttonTextColor = textColor;
        main2Activity.findViewById(R.id.topLayout).setBackgroundColor(windowBackgroundColor);
        //搜索框
        TextView searchEditText = main2Activity.findViewById(R.id.searchEditText);
        searchEditText.setBackgroundResource(defaultBackgroundRes);
        // Gives the same int as textColor, which the constructor also parsed from #FFFFFF.
        searchEditText.setHintTextColor(Color.parseColor("#FFFFFF"));

        // If one of these ids is missing, findViewById yields null and the loop throws on its
        // first call.
        for (TextView textView : new TextView[]{
                main2Activity.findViewById(R.id.shop),
                main2Activity.findViewById(R.id.me),
                main2Activity.findViewById(R.id.config)}) {
            textView.setBackgroundResource(R.drawable.textviewstyle_red);

            textView.setTextColor(textColor);
        }
    }

    @Override
    public void show_FormulaActivity_style(FormulaActivity formulaActivity) {

        // Mirrors show_Main2Activity_style step for step on FormulaActivity.
        formulaActivity.findViewById(R.id.lvMain).setBackgroundColor(windowBackgroundColor);
        formulaActivity.adapter.buttonStyleRes = R.drawable.red_style_title_button;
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
            textView.setBackgroundResource(R.drawable.textviewstyle_red);

            textView.setTextColor(textColor);
        }
    }
}
