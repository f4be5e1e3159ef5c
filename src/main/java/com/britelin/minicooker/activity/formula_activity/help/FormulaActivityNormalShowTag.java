/*
 * Builds a bar of clickable tag labels from the activity intent's "typeName" extra, split on "/",
 * and loads formulas for a type filtered by the chosen tag. The activity hands over a refresh task
 * through flush. A click updates selectedTag, redraws the marker above the chosen label and runs
 * that task. getData queries formulas first and then formula entries, passing the codes of the
 * formulas it found.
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

public class FormulaActivityNormalShowTag implements FormulaActivityShowTag {
    Activity activity;
    ViewGroup tagsLayout;
    FormulaManager formulaManager;
    FormulaEntryManager formulaEntryManager;
    /**
     * Null means no tag filter; it is passed as is to both queries, and the "所有" label maps back
     * to null.
     */
    private String selectedTag = null;

    public FormulaActivityNormalShowTag(Activity activity) {
        this.activity = activity;
        this.tagsLayout = activity.findViewById(R.id.tagsLayout);
        this.formulaManager = new FormulaManager(DBHelper.getInstance(this.activity));
        this.formulaEntryManager =new FormulaEntryManager(DBHelper.getInstance(this.activity));
    }

    @Override
    public void showTag() {
        String[] tags = XmjsTools.split(activity.getIntent().getStringExtra("typeName"),"/");
        // A bar is built only for more than one tag, with the "所有" label added; otherwise no label
        // exists, so selectedTag stays null.
        if(tags.length >1){
            tags = XmjsTools.arrayAddOne(tags,"所有",true);
            for(String tag:tags){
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
    }

    Runnable runnable;
    @Override
    public void flush(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public List<FormulaInterface> getData(String typeId) {
        // Formula codes are joined as a quoted, comma-separated list, so codes A1 and B2 become
        // 'A1','B2', and no formulas give an empty string; entries are appended after the
        // formulas.
        List<Formula> formulas = this.formulaManager.findFormulaByType(typeId,selectedTag);
        List<FormulaInterface> formulaInterfaces = new ArrayList<>();
        StringBuffer codes = new StringBuffer();
        for(int i=0;i<formulas.size();i++){
            Formula formula = formulas.get(i);
            formulaInterfaces.add(formula);
            if(i>0)
                codes.append(",");
            codes.append("'").append(formula.getCode()).append("'");
        }
        List<FormulaEntry> formulaEntrys = formulaEntryManager.findFormulaEntryByType(typeId,codes.toString(),selectedTag);

        for(FormulaEntry formulaEntry:formulaEntrys){
            formulaInterfaces.add(formulaEntry);
        }
        return formulaInterfaces;
    }


    View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A second click on the selected tag does nothing. "所有" is not skipped this way,
            // because selectedTag is null then, so it still reruns the refresh.
            if(selectedTag!=null && v.getTag().equals(selectedTag))
                return;
            if(v.getTag().equals("所有")){
                selectedTag = null;
            }else
                selectedTag = v.getTag().toString();
            resetTagsLayout();
            // flush must have been called before any click, or runnable is null here.
            runnable.run();
        }
    };

    /**
     * Assumes every child of tagsLayout is a TextView whose tag is its text; the selected label,
     * or "所有" when nothing is selected, gets the top drawable as a 10-pixel strip across its
     * current width, and all others are cleared.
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
