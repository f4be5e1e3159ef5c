/*
 * Runs a live formula search: each text change clears the result list and rebuilds it from
 * SearchManager.likeSearch. Results that are exactly Formula become buttons that open the formula
 * page through Formula_Info_page2_Util. Every other result is treated as a FormulaEntry, shown
 * with a different background and a "not purchased" suffix, and tapping it opens PayWelcomeDialog
 * for that entry. onCreate calls findViews, setListeners and initData in that order.
 */
package com.britelin.minicooker.activity.formula_activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.formula_activity.help.Formula_Info_page2_Util;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.listener.MyTextWarcher;
import com.britelin.minicooker.manager.SearchManager;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.FormulaEntry;
import com.britelin.minicooker.pojo.FormulaInterface;
import com.britelin.minicooker.window.PayWelcomeDialog;

import java.util.List;

import scut.carson_ho.diy_view.SuperEditText;

/**
 * 搜索配方
 */
public class SearchActivity extends AppCompatActivity implements ActivityConstrains {

    SearchManager searchManager;
    SuperEditText superEditText;
    LinearLayout mainLayout;
    LayoutInflater layoutInflater;
    Formula_Info_page2_Util formula_info_page2_util;
    PayWelcomeDialog payWelcomeDialog;
    /**
     * Set to this in initData and handed to Formula_Info_page2_Util.
     */
    SearchActivity that;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findViews();
        setListeners();
        // formula_info_page2_util is created here, after the text listener is attached, and it is
        // first used only when a result button is tapped.
        initData();
    }

    @Override
    public void findViews() {
        searchManager = new SearchManager(this);
        superEditText = findViewById(R.id.superEditText);
        mainLayout = findViewById(R.id.mainLayout);
        layoutInflater = LayoutInflater.from(this);
        payWelcomeDialog = new PayWelcomeDialog(this);
    }

    @Override
    public void setListeners() {
        superEditText.addTextChangedListener(new MyTextWarcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears first, so an emptied or blank query leaves no stale results.
                mainLayout.removeAllViews();
                if (s.toString().trim().equals("")) {
                    return;
                }
                List<FormulaInterface> list = searchManager.likeSearch(s.toString());
                for (int i = 0; i < list.size(); i++) {
                    FormulaInterface formulaInterface = list.get(i);
                    // An exact class check: any result whose class is not exactly Formula goes to
                    // the else branch and is cast to FormulaEntry.
                    if (formulaInterface.getClass() == Formula.class) {
                        final Formula formula = (Formula) formulaInterface;
                        View view = layoutInflater.inflate(R.layout.search_text_view, null);
                        Button button = view.findViewById(R.id.searchTextView);
                        button.setTag(formula.getId());
                        button.setText(formula.getName());
                        mainLayout.addView(view);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the page with the captured formula's code and its id as a
                                // string. The button's tag is not read.
                                formula_info_page2_util.inFormulaPage(formula.getCode(), formula.getId().toString());
                            }
                        });
                    } else {
                        /**
                         * 如果不是配方那就说明这个配方是未购买的，用不同样式标注
                         */
                        final FormulaEntry formulaEntry = (FormulaEntry) formulaInterface;
                        View view = layoutInflater.inflate(R.layout.search_text_view, null);
                        Button button = view.findViewById(R.id.searchTextView);
                        button.setTag(formulaEntry.getId());
                        button.setBackgroundResource(R.drawable.textviewstyle);
                        button.setText(formulaEntry.getName() + "（未购买）");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // One dialog is reused, so the entry is set before each show.
                                payWelcomeDialog.setFormulaEntry(formulaEntry);
                                payWelcomeDialog.show();
                            }
                        });
                        mainLayout.addView(view);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        that = this;
        formula_info_page2_util = new Formula_Info_page2_Util(that);
    }
}
