/*
 * Shows a fixed bar of food-category labels and loads formulas for a type filtered by the chosen
 * category. Selection works as in the tag-based variant: flush stores the refresh task, and a
 * click sets selectedTag, moves the marker and runs the task. getData uses the big-type queries,
 * first for formulas and then for formula entries restricted to those formulas' codes.
 */
package com.britelin.minicooker.activity.formula_activity.help;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.FormulaEntryManager;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.FormulaEntry;
import com.britelin.minicooker.pojo.FormulaInterface;
import com.britelin.minicooker.util.XmjsTools;

import java.util.ArrayList;
import java.util.List;

public class FormulaActivityRegionalShowTag implements FormulaActivityShowTag {
    Activity activity;
    ViewGroup tagsLayout;
    FormulaManager formulaManager;
    FormulaEntryManager formulaEntryManager;
    /**
     * The first entry is the all label, which clears the filter instead of becoming one.
     */
    String[] bigTypes = new String[]{"所有", "绿叶蔬菜", "其它蔬菜", "菌豆类", "畜肉类", "禽蛋类", "水产类", "主食类", "其它"};
    /**
     * Null means every category; it is passed unchanged to both big-type queries.
     */
    private String selectedTag = null;

    public FormulaActivityRegionalShowTag(Activity activity) {
        this.activity = activity;
        this.tagsLayout = activity.findViewById(R.id.tagsLayout);
        this.formulaManager = new FormulaManager(DBHelper.getInstance(this.activity));
        this.formulaEntryManager =new FormulaEntryManager(DBHelper.getInstance(this.activity));
    }

    @Override
    public void showTag() {
        // Unlike the intent-driven bar, these labels are always built and the bar is always made
        // visible.
        for(String tag: bigTypes){
            TextView button = new TextView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);

            params.setMargins(XmjsTools.dp2px(activity, 5), XmjsTools.dp2px(activity, 1), XmjsTools.dp2px(activity, 5), XmjsTools.dp2px(activity, 1));
            button.setTextSize(XmjsTools.dp2px(activity, 8));
            button.setLayoutParams(params);
            button.setBackgroundResource(R.drawable.textviewstyle);
            button.setText(tag);
            button.setTag(tag);
            tagsLayout.addView(button);
            button.setOnClickListener(selectListener);
        }
        tagsLayout.setVisibility(View.VISIBLE);
    }

    Runnable runnable;
    @Override
    public void flush(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public List<FormulaInterface> getData(String typeId) {
        // Codes of the returned formulas become a quoted list such as 'A1','B2' for the entry
        // query, and the entries follow the formulas in the result.
        List<Formula> formulas = this.formulaManager.findFormulaByTypeAndBigType(typeId,selectedTag);
        List<FormulaInterface> formulaInterfaces = new ArrayList<>();
        StringBuffer codes = new StringBuffer();
        for(int i=0;i<formulas.size();i++){
            Formula formula = formulas.get(i);
            formulaInterfaces.add(formula);
            if(i>0)
                codes.append(",");
            codes.append("'").append(formula.getCode()).append("'");
        }
        List<FormulaEntry> formulaEntrys = formulaEntryManager.findFormulaEntryByTypeAndBigType(typeId,codes.toString(),selectedTag);

        for(FormulaEntry formulaEntry:formulaEntrys){
            formulaInterfaces.add(formulaEntry);
        }
        return formulaInterfaces;
    }


    View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Re-clicking the active category is ignored; clicking "所有" with no filter set still
            // triggers a refresh.
            if(selectedTag!=null && v.getTag().equals(selectedTag))
                return;
            if(v.getTag().equals("所有")){
                selectedTag = null;
            }else
                selectedTag = v.getTag().toString();
            resetTagsLayout();
            // Needs a prior flush call; without it runnable is null.
            runnable.run();
        }
    };

    /**
     * Every child must be a TextView whose tag matches a category; only the active one, or "所有"
     * when the filter is null, keeps the top drawable, sized 10 pixels high across the label's
     * width.
     */
    private void resetTagsLayout() {
        for (int i=0;i<tagsLayout.getChildCount();i++){
            TextView v = (TextView) tagsLayout.getChildAt(i);
            if(v.getTag().equals(selectedTag) || (selectedTag == null && v.getTag().equals("所有")) ){
                Drawable drawable= activity.getResources().getDrawable(R.drawable.top,null);
                drawable.setBounds( 0,0,v.getWidth(),10); //设置边界
                v.setCompoundDrawables(null, drawable,null, null);
            }else{
                v.setCompoundDrawables(null,null,null,null);
            }

        }
    }
}
