/*
 * Fills a two-column list of recipe buttons where each row is a FormulaInterface pair and a null
 * slot leaves that side blank. bindButton sorts each item by its exact class: a Formula gets click
 * and long-click handlers on this adapter plus the configurable style, while anything else is
 * handled as a FormulaEntry with a fixed background and formulaEntryClick. A click on either kind
 * records a stay-time event through FormulaManager; a Formula then opens its recipe page through
 * Formula_Info_page2_Util, and a FormulaEntry shows PayWelcomeDialog. A long click on a Formula
 * offers to add it to a purchasing order through PurchasingManager.
 */
package com.britelin.minicooker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.config_activity.pojo.PurchasingOrderRecord;
import com.britelin.minicooker.activity.formula_activity.help.Formula_Info_page2_Util;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.FormulaButton;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.manager.FormulaEntryManager;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.manager.PurchasingManager;
import com.britelin.minicooker.manager.ShoppingCartManager;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.FormulaEntry;
import com.britelin.minicooker.pojo.FormulaInterface;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.window.PayWelcomeDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可在代码中设置buttonStyleRes和buttonTextColor修改按钮样式,比如：
 * adapter.buttonStyleRes=R.drawable.btn_bg_green;
 * adapter.buttonTextColor=Color.WHITE;
 */
public class FormulaAdapter extends BaseAdapter implements View.OnClickListener,
        View.OnLongClickListener {
    /**
     * Assigned on each Formula click by casting the inflater's context, so the adapter must be
     * built with an IncludeActivity.
     */
    IncludeActivity xmjsActivity;
    public List<FormulaInterface[]> formulaInterfaceList;
    LayoutInflater layoutInflater;
    /**
     * 以键值对的形式记录所有所展示的listview的item控件位置，方便动态更改一下样式使用
     * 所有的key值为该控件的position值，方便查找
     */
    public Map<String, View> showMapViews;
    String typeId = "";
    ShoppingCartManager shoppingCartManager;
    FormulaEntryManager formulaEntryManager;
    FormulaManager formulaManager;
    PayWelcomeDialog payWelcomeDialog;
    /**
     * Text colour applied by setStyle; 0 keeps the button's own colour.
     */
    public int buttonTextColor;
    /**
     * Background drawable applied by setStyle; 0 keeps the layout's background.
     */
    public int buttonStyleRes;
    public boolean isBeginnerModel = false;
    Formula_Info_page2_Util formula_Info_page2_Util;
    private View.OnClickListener formulaEntryClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the entry id set in bindButton, and the found entry's code labels the
            // stay-time record, with 0 passed as the time value.
            UserInfo userInfo = IncludeActivity.getUserInfo(layoutInflater.getContext());
            FormulaEntry fe = formulaEntryManager.findFormulaEntryById(view.getTag().toString());
            formulaManager.stayTimeRecord(fe.getCode(), "菜谱列表单击（未购买）", 0, userInfo);
            // 未购买的菜谱弹出购买欢迎对话框
            showPayWelcomeDialog(fe);
        }
    };

    /**
     * Each manager is built from DBHelper.getInstance(activity), and the dialog and page helper
     * are created once here and reused by every click.
     */
    public FormulaAdapter(Activity activity, List<FormulaInterface[]> formulaInterfaceList,
                          String typeId) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.formulaInterfaceList = formulaInterfaceList;
        this.typeId = typeId;
        // 设置控件集合（key：position值）
        showMapViews = new HashMap<>();

        shoppingCartManager = new ShoppingCartManager(DBHelper.getInstance(activity));
        formulaEntryManager = new FormulaEntryManager(DBHelper.getInstance(activity));
        formulaManager = new FormulaManager(DBHelper.getInstance(activity));

        payWelcomeDialog = new PayWelcomeDialog(activity);
        formula_Info_page2_Util = new Formula_Info_page2_Util(activity);
    }

    @Override
    public int getCount() {
        return formulaInterfaceList.size();
    }

    public void setIsBeginnerModel(boolean isBeginnerModel) {
        // Copies the flag into the page helper so recipe pages opened after this call use the same
        // mode.
        this.isBeginnerModel = isBeginnerModel;
        formula_Info_page2_Util.isBeginnerModel = isBeginnerModel;
    }

    @Override
    public FormulaInterface[] getItem(int position) {
        return formulaInterfaceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FormulaInterface[] formula = getItem(position);
        // A fresh row is inflated for every call; convertView is not reused.
        View view = layoutInflater.inflate(R.layout.list_item_formula, null);
        FormulaButton leftButton = (FormulaButton) view.findViewById(R.id.leftButton);
        FormulaButton rightButton = (FormulaButton) view.findViewById(R.id.rightButton);
        if (formula[0] != null) {
            bindButton(formula[0], leftButton);
        } else {
            // INVISIBLE hides the empty left slot but keeps its space, so the right button stays
            // in its column.
            leftButton.setText("");
            leftButton.setVisibility(View.INVISIBLE);
        }
        if (formula[1] != null) {
            bindButton(formula[1], rightButton);
        } else {
            rightButton.setText("");
            rightButton.setBackgroundColor(View.INVISIBLE);
        }
        // Keyed by the position as a string, so a later getView for the same position replaces the
        // stored row.
        showMapViews.put(position + "", view);
        return view;
    }

    /**
     * 根据设置改变按钮的style
     *
     * @param formulaButton 要转换的按钮
     */
    private void setStyle(Button formulaButton) {
        if (buttonStyleRes != 0) {
            formulaButton.setBackgroundResource(buttonStyleRes);
        }
        if (buttonTextColor != 0) {
            formulaButton.setTextColor(buttonTextColor);
        }
    }

    private void bindButton(FormulaInterface formula, FormulaButton formulaButton) {
        // Exact class comparison: only Formula itself takes this branch, and any other
        // FormulaInterface is cast to FormulaEntry, which throws ClassCastException if it is not
        // one.
        if (formula.getClass() == Formula.class) {
            Formula formulaObject = (Formula) formula;
            formulaButton.setText(formulaObject.getName());
            // This id tag is what onClick and showDialogTip read back from the view.
            formulaButton.setTag(formulaObject.getId());
            formulaButton.setOnClickListener(this);
            formulaButton.setOnLongClickListener(this);
            setStyle(formulaButton);
        } else {
            FormulaEntry formulaEntry = (FormulaEntry) formula;
            formulaButton.setText(formulaEntry.getName());
            formulaButton.setTag(formulaEntry.getId());
            // Entry buttons ignore buttonStyleRes and buttonTextColor and get no long-click
            // handler.
            formulaButton.setBackgroundResource(R.drawable.btn_bg_formula_enter);
            formulaButton.setOnClickListener(formulaEntryClick);
        }
    }


    /**
     * 欢迎使用对话框
     */
    public void showPayWelcomeDialog(FormulaEntry formulaEntry) {
        // One dialog instance is reused, so each call sets the new entry before showing it.
        payWelcomeDialog.setFormulaEntry(formulaEntry);
        payWelcomeDialog.show();
    }

    @Override
    public void onClick(final View view) {
        xmjsActivity = (IncludeActivity) layoutInflater.getContext();
        // The Formula's id is looked up as a FormulaEntry id, and that entry's code both labels
        // the stay-time record and selects the page to open.
        String id = view.getTag().toString();
        UserInfo userInfo = IncludeActivity.getUserInfo(layoutInflater.getContext());
        FormulaEntry formulaEntry = formulaEntryManager.findFormulaEntryById(id);
        formulaManager.stayTimeRecord(formulaEntry.getCode(), "菜谱列表单击（已拥有）", 0, userInfo);
        // 已拥有的菜谱进入菜谱页面
        formula_Info_page2_Util.inFormulaPage(formulaEntry.getCode(), id);
    }


    @Override
    public boolean onLongClick(final View v) {
        TextView textView = (TextView) v;
        showDialogTip(textView);
        // Returning true consumes the long press so no ordinary click follows it.
        return true;
    }

    public void showDialogTip(final TextView v) {
        XmjsTools.showAlterDialog(layoutInflater.getContext(), "采购单提示", "添加到采购单?", "是的", "不添加", new OnDialogSelectedListener() {
            @Override
            public void selectedListener(boolean status) {
                // A record is inserted only when the callback reports true; otherwise nothing is
                // written.
                if (status) {
                    PurchasingManager purchasingManager = new PurchasingManager(layoutInflater.getContext());
                    PurchasingOrderRecord purchasingOrderRecord = new PurchasingOrderRecord();
                    // The tag must be a numeric string, since new Integer throws
                    // NumberFormatException otherwise; the record takes the button text as its
                    // name and a fixed weight of 250.
                    purchasingOrderRecord.setFormulaId(new Integer(v.getTag().toString()));
                    purchasingOrderRecord.setFormulaName(v.getText().toString());
                    purchasingOrderRecord.setWeight(250);
                    purchasingManager.insert(purchasingOrderRecord);
                }
            }
        });
    }
}
