/*
 * Shows recipe categories two per row as buttons, each tagged with its FormulaType id. A click
 * opens FormulaActivity for that category and passes the id, the button text and the current
 * beginner-mode and regional flags as extras. A null slot leaves its side blank, and the optional
 * style fields change only buttons that carry a category.
 */
package com.britelin.minicooker.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.formula_activity.FormulaActivity;
import com.britelin.minicooker.pojo.FormulaType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可在代码中设置buttonStyleRes和buttonTextColor修改按钮样式,比如：
 * adapter.buttonStyleRes=R.drawable.btn_bg_green;
 * adapter.buttonTextColor=Color.WHITE;
 */
public class FormulaTypeAdapter extends BaseAdapter implements View.OnClickListener {
    List<FormulaType[]> formulaTypeList;

    LayoutInflater layoutInflater;
    /**
     * 以键值对的形式记录所有所展示的listview的item控件位置，方便动态更改一下样式使用
     * 所有的key值为该控件的position值，方便查找
     */
    public Map<String, View> showMapViews;


    public int buttonTextColor;
    public int buttonStyleRes;
    public boolean isBeginnerModel = false;
    /**
     * Read only at click time, so calling setIsRegional also affects rows already on screen.
     */
    boolean isRegional = false;

    public FormulaTypeAdapter(Context context, List<FormulaType[]> formulaTypeList) {
        this.layoutInflater = LayoutInflater.from(context);
        this.formulaTypeList = formulaTypeList;
        // 设置控件集合（key：position值）
        showMapViews = new HashMap<>();
    }

    public void setIsBeginnerModel(boolean isBeginnerModel) {
        this.isBeginnerModel = isBeginnerModel;
    }

    public void setIsRegional(boolean isRegional) {
        this.isRegional = isRegional;
    }

    @Override
    public int getCount() {
        return formulaTypeList.size();
    }

    @Override
    public FormulaType[] getItem(int position) {
        return formulaTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FormulaType[] formulaTypes = getItem(position);
        // A fresh row is inflated per call and convertView is ignored, so showMapViews holds the
        // latest row for each position string.
        View view = layoutInflater.inflate(R.layout.list_item_formula_type, null);
        Button leftButton = (Button) view.findViewById(R.id.leftButton);
        Button rightButton = (Button) view.findViewById(R.id.rightButton);
        if (formulaTypes[0] != null) {
            leftButton.setText(formulaTypes[0].getName());
            leftButton.setTag(formulaTypes[0].getId());
            leftButton.setOnClickListener(this);
            setStyle(leftButton);
        } else {
            leftButton.setText("");
            // INVISIBLE hides the empty slot while it still takes its space in the row.
            leftButton.setVisibility(View.INVISIBLE);
        }
        if (formulaTypes[1] != null) {
            rightButton.setText(formulaTypes[1].getName());
            rightButton.setTag(formulaTypes[1].getId());
            rightButton.setOnClickListener(this);
            setStyle(rightButton);
        } else {
            rightButton.setText("");
            rightButton.setBackgroundColor(View.INVISIBLE);
        }
        showMapViews.put(position + "", view);
        return view;
    }

    /**
     * 根据设置改变按钮的style
     *
     * @param formulaButton 要设置的按钮
     */
    private void setStyle(Button formulaButton) {
        // Zero counts as unset for both fields, so the layout's own background and text colour
        // stay.
        if (buttonStyleRes != 0) {
            formulaButton.setBackgroundResource(buttonStyleRes);
        }

        if (buttonTextColor != 0) {
            formulaButton.setTextColor(buttonTextColor);
        }
    }

    @Override
    public void onClick(View view) {
        // The cast requires the adapter to have been created with an IncludeActivity context.
        IncludeActivity activity = (IncludeActivity) layoutInflater.getContext();
        Intent intent = new Intent(activity, FormulaActivity.class);
        // The id tag set in getView becomes the typeId extra as a string, and the button's own
        // text becomes typeName.
        intent.putExtra("typeId", view.getTag().toString());
        String name = ((TextView) view).getText().toString();
        intent.putExtra("typeName", name);
        // Both flags are read when the click happens, so the values set before that moment are the
        // ones passed.
        intent.putExtra("isBeginnerModel", isBeginnerModel);
        intent.putExtra("isRegional", isRegional);
        activity.startActivity(intent);
    }
}
