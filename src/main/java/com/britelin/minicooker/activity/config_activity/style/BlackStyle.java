/*
 * Dark theme: a near-black window, orange text and bordered drawables. It applies the shared
 * formula-page setup and then restyles that page's buttons, weight field and comment areas. It
 * also sets the search bar, list and tab buttons of the two list screens, and passes its values to
 * the style settings screen through fields. Button labels take the window background colour rather
 * than textColor throughout.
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

public class BlackStyle extends AppStyle{

    /**
     * ShanShuoCooking.color is static and is set to the text orange with alpha 0x70. So building
     * this object, for example through the factory, changes it app-wide before any show method
     * runs.
     */
    protected BlackStyle(){
        windowBackgroundColor = Color.parseColor("#1b1b1b");
        textColor = Color.parseColor("#bd5114");
        defaultBackgroundRes = R.drawable.black_style_title_border;
        ShanShuoCooking.color = Color.parseColor("#70bd5114");
    }

    @Override
    public void show_formula_page_style(Formula_Info_page2 formula_Info_page2) {
        this.formula_Info_page2 = formula_Info_page2;
        show_formula_page_style_init();
        formula_Info_page2.defaultButtonRes = R.drawable.black_style_title_button;
        formula_Info_page2.defaultButtonTextColor = windowBackgroundColor;
        findViewById(R.id.topLayout).setBackgroundColor(Color.TRANSPARENT);

        Button dish_weight = findViewById(R.id.button_dish_weight);
        dish_weight.setTextColor(windowBackgroundColor);
        dish_weight.setBackgroundResource(R.drawable.black_style_title_button);

        findViewById(R.id.edit_dish_weight_layout).setBackgroundResource(defaultBackgroundRes);
        EditText et_weight = this.findViewById(R.id.edit_dish_weight_value);
        // A transparent field lets the bordered layout behind it show through.
        et_weight.setBackgroundColor(Color.TRANSPARENT);
        et_weight.setTextColor(textColor);
        TextView ke = findViewById(R.id.ke);
        ke.setTextColor(textColor);

        Button btn_reset = findViewById(R.id.time_reset);
        Button btn_start = findViewById(R.id.time_start);
        Button btn_suspend = findViewById(R.id.time_suspend);
        btn_reset.setBackgroundResource(R.drawable.black_style_title_button);
        btn_start.setBackgroundResource(R.drawable.black_style_title_button);
        btn_suspend.setBackgroundResource(R.drawable.black_style_title_button);
        btn_reset.setTextColor(windowBackgroundColor);
        btn_start.setTextColor(windowBackgroundColor);
        btn_suspend.setTextColor(windowBackgroundColor);


        findViewById(R.id.comment_content).setBackgroundResource(defaultBackgroundRes);
        findViewById(R.id.mainCommentLayout).setBackgroundResource(defaultBackgroundRes);
    }

    @Override
    public void showStyleSetActivity(StyleSetActivity styleSetActivity) {
        styleSetActivity.bgColor = windowBackgroundColor;
        styleSetActivity.bgRes = defaultBackgroundRes;
        styleSetActivity.buttonTextColor = windowBackgroundColor;
        styleSetActivity.buttonRes = R.drawable.black_style_title_button;
        styleSetActivity.textColor = textColor;
    }

    @Override
    public void show_Main2Activity_style(Main2Activity main2Activity) {
        main2Activity.findViewById(R.id.lvMain).setBackgroundColor(windowBackgroundColor);
        main2Activity.adapter.buttonStyleRes = R.drawable.black_style_title_button;
        main2Activity.adapter.buttonTextColor = windowBackgroundColor;

        main2Activity.findViewById(R.id.topLayout).setBackgroundColor(windowBackgroundColor);
        TextView searchEditText = main2Activity.findViewById(R.id.searchEditText);
        searchEditText.setBackgroundResource(defaultBackgroundRes);
        // White at alpha 0x80, so hints show at about half opacity.
        searchEditText.setHintTextColor(Color.parseColor("#80FFFFFF"));

        TextView[] tvs = new TextView[]{
                main2Activity.findViewById(R.id.shop),
                main2Activity.findViewById(R.id.me),
                main2Activity.findViewById(R.id.config)
        };

        // The three tab views share one drawable and the dark label colour.
        for(TextView t : tvs){
            t.setBackgroundResource(R.drawable.textviewstyle_black);
            t.setTextColor(windowBackgroundColor);
        }

    }

    @Override
    public void show_FormulaActivity_style(FormulaActivity formulaActivity) {
        formulaActivity.findViewById(R.id.lvMain).setBackgroundColor(windowBackgroundColor);
        formulaActivity.adapter.buttonStyleRes = R.drawable.black_style_title_button;
        formulaActivity.adapter.buttonTextColor = windowBackgroundColor;

        formulaActivity.findViewById(R.id.topLayout).setBackgroundColor(windowBackgroundColor);
        TextView searchEditText = formulaActivity.findViewById(R.id.searchEditText);
        searchEditText.setBackgroundResource(defaultBackgroundRes);
        searchEditText.setHintTextColor(Color.parseColor("#80FFFFFF"));

        TextView[] tvs = new TextView[]{
                formulaActivity.findViewById(R.id.shop),
                formulaActivity.findViewById(R.id.me),
                formulaActivity.findViewById(R.id.config)
        };

        for(TextView t : tvs){
            t.setBackgroundResource(R.drawable.textviewstyle_black);
            t.setTextColor(windowBackgroundColor);
        }
    }

}
