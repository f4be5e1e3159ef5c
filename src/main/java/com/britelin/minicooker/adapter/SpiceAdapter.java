/*
 * Lays out spices two per row: each list item is a Spice array whose index 0 fills the left column
 * and index 1 the right, and a null entry hides that column's three text views. Before a value is
 * shown, inUnitsOfTen rounds it in place on the Spice object, so the displayed number and the
 * object both change. The static textColor, when not 0, colors the shown columns of every instance
 * of this adapter.
 */
package com.britelin.minicooker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.pojo.Spice;

import java.util.List;

public class SpiceAdapter extends BaseAdapter {

    LayoutInflater layoutInflater;
    /**
     * Each array needs at least two slots, since getView reads index 0 and index 1.
     */
    List<Spice[]> spiceList;
    public SpiceAdapter(Context context,List<Spice[]> spiceList){

        layoutInflater= LayoutInflater.from(context);
        this.spiceList=spiceList;
    }
    @Override
    public int getCount() {
        return spiceList.size();
    }

    @Override
    public Spice[] getItem(int i) {
        return spiceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Spice[] spice = getItem(position);
        // A new view is inflated with a null parent on every call, so columns hidden for one row
        // never affect another.
        convertView = layoutInflater.inflate(R.layout.list_item_spice,null);
        TextView textView;
        if(spice[0]!=null){
            textView =  (TextView) convertView.findViewById(R.id.item_list_spice_title_left);
            textView.setText(spice[0].getSpiceType().getName());

            textView =  (TextView) convertView.findViewById(R.id.item_list_spice_value_left);
            // Rounding writes into the Spice itself; drawing the row again leaves the value as it
            // is, since a rounded value rounds to itself.
            inUnitsOfTen(spice[0]);

            textView.setText(spice[0].getDefaultValue().toString());

            textView =  (TextView) convertView.findViewById(R.id.item_list_spice_unit_left);
            textView.setText(spice[0].getSpiceType().getUnit());
            setTextColor(new TextView[]{
                    (TextView) convertView.findViewById(R.id.item_list_spice_title_left),
                    (TextView) convertView.findViewById(R.id.item_list_spice_value_left),
                    (TextView) convertView.findViewById(R.id.item_list_spice_unit_left)});
        }else {
            textView = (TextView)convertView.findViewById(R.id.item_list_spice_title_left);
            textView.setText("");
            // Text is cleared as well as hidden; INVISIBLE keeps the column's space, so the other
            // column stays where it is.
            textView.setVisibility(View.INVISIBLE);
            textView = (TextView)convertView.findViewById(R.id.item_list_spice_value_left);
            textView.setText("");
            textView.setVisibility(View.INVISIBLE);
            textView = (TextView)convertView.findViewById(R.id.item_list_spice_unit_left);
            textView.setText("");
            textView.setVisibility(View.INVISIBLE);
        }

        if(spice[1]!=null){
            textView =  (TextView) convertView.findViewById(R.id.item_list_spice_title_right);
            textView.setText(spice[1].getSpiceType().getName());
            textView =  (TextView) convertView.findViewById(R.id.item_list_spice_value_right);
            inUnitsOfTen(spice[1]);
            textView.setText(spice[1].getDefaultValue().toString());
            textView =  (TextView) convertView.findViewById(R.id.item_list_spice_unit_right);
            textView.setText(spice[1].getSpiceType().getUnit());
            setTextColor(new TextView[]{
                    (TextView) convertView.findViewById(R.id.item_list_spice_title_right),
                    (TextView) convertView.findViewById(R.id.item_list_spice_value_right),
                    (TextView) convertView.findViewById(R.id.item_list_spice_unit_right)});
        }else {
            textView = (TextView)convertView.findViewById(R.id.item_list_spice_title_right);
            textView.setText("");
            textView.setVisibility(View.INVISIBLE);
            textView = (TextView)convertView.findViewById(R.id.item_list_spice_value_right);
            textView.setText("");
            textView.setVisibility(View.INVISIBLE);
            textView = (TextView)convertView.findViewById(R.id.item_list_spice_unit_right);
            textView.setText("");
            textView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * 非外置调料超过10时按10四舍五入取整，结果为0时设为1
     */
    public static void inUnitsOfTen(Spice s){
        // Only spices whose type is not out are rounded; out-type spices keep their value, apart
        // from the 0 rule below.
        if(!s.getSpiceType().isOut()){

            // Values of 10 or less are left alone. Example: 24 gives unit 4 and tens 2, so 20; 25
            // gives 30; 10 stays 10.
            if(s.getDefaultValue()>10) {
                int unit = s.getDefaultValue()%10;
                int tens = s.getDefaultValue()/10;
                if(unit>=5) {
                    s.setDefaultValue(tens*10+10);
                }else {
                    s.setDefaultValue(tens*10);
                }
            }
        }
        // Runs for every spice, rounded or not; only exactly 0 becomes 1, so negative values pass
        // through unchanged.
        if(s.getDefaultValue()==0){
            s.setDefaultValue(1);
        }

    }

    /**
     * Static, so one setting applies to all instances; 0 means no color is applied, so a color
     * whose int value is 0 cannot be chosen this way.
     */
    public static int textColor = 0;
    private void setTextColor(TextView[] textViews){
        if(textColor==0) return;
        for (TextView t : textViews) {
            t.setTextColor(textColor);
        }

    }
}
