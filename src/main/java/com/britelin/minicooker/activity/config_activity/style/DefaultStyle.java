/*
 * Fallback theme from the factory. It never calls show_formula_page_style_init, so the base colour
 * fields stay 0 and the layouts keep their own look. It only resets the shared values that other
 * styles change, and it gives the formula page a fixed top colour and white spice-group items.
 */
package com.britelin.minicooker.activity.config_activity.style;

import android.graphics.Color;

import com.britelin.minicooker.Main2Activity;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.config_activity.StyleSetActivity;
import com.britelin.minicooker.activity.formula_activity.FormulaActivity;
import com.britelin.minicooker.activity.formula_activity.Formula_Info_page2;
import com.britelin.minicooker.activity.formula_activity.help.ShanShuoCooking;
import com.britelin.minicooker.adapter.SpiceAdapter;
import com.britelin.minicooker.adapter.SpiceGroupAdapter;

public class DefaultStyle extends AppStyle{

    protected DefaultStyle(){
        // Resets the static colour that other style constructors set.
        ShanShuoCooking.color = Color.WHITE;
    }

    @Override
    public void show_formula_page_style(Formula_Info_page2 formula_Info_page2) {
        this.formula_Info_page2 = formula_Info_page2;
        // SpiceAdapter.textColor is static, so this replaces whatever value a style applied
        // earlier left there.
        SpiceAdapter.textColor = Color.TRANSPARENT;
        formula_Info_page2.defaultBgColor = Color.TRANSPARENT;
        findViewById(R.id.topLayout).setBackgroundColor(Color.parseColor("#fe655c"));

        SpiceGroupAdapter spiceGroupAdapter = formula_Info_page2.spiceGroupAdapter;
        Integer white = Color.WHITE;
        // formula_Info_page2.spiceGroupAdapter must already exist; both item colours are set to
        // white.
        spiceGroupAdapter.setItemColor(white, white);
    }

    @Override
    public void showStyleSetActivity(StyleSetActivity styleSetActivity) {
        // Zero resources and transparent colours are the values handed to the style settings
        // screen for this theme.
        styleSetActivity.bgColor = Color.TRANSPARENT;
        styleSetActivity.bgRes = 0;
        styleSetActivity.buttonTextColor = Color.TRANSPARENT;
        styleSetActivity.buttonRes = 0;
        styleSetActivity.textColor = Color.TRANSPARENT;
    }

    @Override
    public void show_Main2Activity_style(Main2Activity main2Activity) {

    }

    @Override
    public void show_FormulaActivity_style(FormulaActivity formulaActivity) {
    }

}
