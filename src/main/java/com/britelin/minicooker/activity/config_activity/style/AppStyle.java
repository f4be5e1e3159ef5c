/*
 * Base for colour themes. A subclass constructor fills the colour fields, and its show methods
 * apply them to four screens. For the formula page, a subclass stores the page and then calls
 * show_formula_page_style_init. That method paints the page's views through findViewById, which
 * delegates to the stored page, and writes defaults into page fields and the static
 * SpiceAdapter.textColor.
 */
package com.britelin.minicooker.activity.config_activity.style;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.britelin.minicooker.Main2Activity;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.config_activity.StyleSetActivity;
import com.britelin.minicooker.activity.formula_activity.FormulaActivity;
import com.britelin.minicooker.activity.formula_activity.Formula_Info_page2;
import com.britelin.minicooker.adapter.SpiceAdapter;
import com.britelin.minicooker.ext.view.InListView;

public abstract class AppStyle {

    /**
     * Filled by subclass constructors. They stay 0 in a subclass that never sets them.
     */
    protected int textColor, windowBackgroundColor, defaultBackgroundRes;
    protected int tipTextViewTextColor;
    protected Formula_Info_page2 formula_Info_page2;
    protected int readyLeftLayout_res;

    /**
     * formula_Info_page2 must be set first, and its layout must contain every id used here; a
     * missing view gives a NullPointerException. A subclass may overwrite the page defaults set
     * here after this returns.
     */
    protected void show_formula_page_style_init(){

        // The tip text takes the theme's text colour, and the ready areas use one fixed drawable
        // whatever the theme.
        tipTextViewTextColor = textColor;
        readyLeftLayout_res = R.drawable.reday_main_left_black;

        formula_Info_page2.defaultTextColor = textColor;
        formula_Info_page2.defaultButtonRes = defaultBackgroundRes;


        findViewById(R.id.windowLayout).setBackgroundColor(windowBackgroundColor);
        findViewById(R.id.mainAppBarLayout).setBackgroundColor(windowBackgroundColor);
        TextView title = this.findViewById(R.id.title);
        title.setTextColor(textColor);
        title.setBackgroundResource(defaultBackgroundRes);

        findViewById(R.id.materialLayout).setBackgroundResource(defaultBackgroundRes);
        TextView material = this.findViewById(R.id.material); //字体颜色改变
        material.setTextColor(textColor);


        TextView tipTextView = this.findViewById(R.id.tipTextView);
        tipTextView.setTextColor(tipTextViewTextColor);


        InListView lv = this.findViewById(R.id.lv_formula_info_page2);
        lv.setBackgroundResource(defaultBackgroundRes);
        // This field is static, so the colour applies to every SpiceAdapter until another style
        // writes it.
        SpiceAdapter.textColor = textColor;


        findViewById(R.id.readyLeftLayout).setBackgroundResource(readyLeftLayout_res);
        findViewById(R.id.readyLayout).setBackgroundResource(readyLeftLayout_res);
        findViewById(R.id.readyTimeButtonLayout).setBackgroundResource(readyLeftLayout_res);

        TextView readyLeft = this.findViewById(R.id.readyLeft);
        readyLeft.setTextColor(textColor);
        TextView cookingLeft = this.findViewById(R.id.cookingLeft);
        cookingLeft.setTextColor(textColor);

        //ready主布局
        findViewById(R.id.readyMainLayout).setBackgroundResource(defaultBackgroundRes);

        TextView textTextView = this.findViewById(R.id.textTime);
        textTextView.setTextColor(textColor);

        findViewById(R.id.timeModelLayout).setBackgroundResource(defaultBackgroundRes);
        findViewById(R.id.placingAndTimeModelLayout).setBackgroundColor(windowBackgroundColor);
        findViewById(R.id.placingLayout).setBackgroundResource(defaultBackgroundRes);
        findViewById(R.id.cookingMainLayout).setBackgroundResource(defaultBackgroundRes);
        // The cooking layouts are cleared here, and the window colour is passed to the page
        // through cookingLayoutColor instead.
        findViewById(R.id.cookingLeftLayout).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.cookingLayout).setBackgroundColor(Color.TRANSPARENT);
        formula_Info_page2.cookingLayoutColor = windowBackgroundColor;

    }





    /**
     * The return type follows the caller's variable, so an id whose view does not match the
     * declared type fails with a ClassCastException at the call site.
     */
    protected  <T extends View> T findViewById(int resId){
        return formula_Info_page2.findViewById(resId);
    }
    /**
     * Each subclass applies its own theme to these four screens.
     */
    abstract public void show_formula_page_style(Formula_Info_page2 formula_Info_page2);
    abstract public void showStyleSetActivity(StyleSetActivity styleSetActivity);
    abstract public void show_Main2Activity_style(Main2Activity main2Activity);
    abstract public void show_FormulaActivity_style(FormulaActivity formulaActivity);

}
