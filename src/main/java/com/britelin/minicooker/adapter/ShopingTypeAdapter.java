/*
 * Lists formula types as plain TextViews built in code, each at least 50 dp tall, with the type's
 * id as tag and its name as text. Every row gets a bordered background except position 0, which
 * gets a white one, so the first row looks different from the rest.
 */
package com.britelin.minicooker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.pojo.FormulaType;
import com.britelin.minicooker.util.XmjsTools;

import java.util.List;

public class ShopingTypeAdapter extends BaseAdapter{

    LayoutInflater layoutInflater;
    List<FormulaType> formulaTypeList;

    public ShopingTypeAdapter(Context context, List<FormulaType> formulaTypeList) {
        this.layoutInflater = LayoutInflater.from(context);
        this.formulaTypeList = formulaTypeList;
    }

    @Override
    public int getCount() {
        return  formulaTypeList.size();
    }

    @Override
    public FormulaType getItem(int position) {
        return formulaTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FormulaType ft = getItem(position);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // A new TextView is made each time, so convertView is ignored and the background choice
        // starts fresh for every row.
        convertView = new TextView(layoutInflater.getContext());
        TextView textView = (TextView)convertView;
        textView.setLayoutParams(param);
        textView.setMinHeight(XmjsTools.dp2px(this.layoutInflater.getContext(),50f));
        // The id is kept as the view's tag, so code holding the view can read it back with getTag.
        textView.setTag(ft.getId());
        textView.setText(ft.getName());
        textView.setBackgroundResource(R.drawable.border2);

        if(position ==0){
        textView.setBackgroundResource(R.drawable.textview_white);
        }
        return convertView;
    }

}
