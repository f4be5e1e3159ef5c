/*
 * Shows an array of purchasing order records in a list, one row per record with a clickable name,
 * an editable weight and a delete button. Edits to the weight are written into the record at that
 * row's position and saved at once through a PurchasingManager built from the inflater's context.
 * Tapping the name starts Formula_Info_page2 with the record's formula id and weight as string
 * extras. A confirmed delete reloads the whole array from the manager and refreshes the list, so
 * the array is replaced rather than edited in place.
 */
package com.britelin.minicooker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.config_activity.pojo.PurchasingOrderRecord;
import com.britelin.minicooker.activity.formula_activity.Formula_Info_page2;
import com.britelin.minicooker.listener.MyTextWarcher;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.manager.PurchasingManager;
import com.britelin.minicooker.util.XmjsTools;

public class PurchasingOrderRecordAdapter extends BaseAdapter {

    /**
     * Returns the array the rows read from, including weights changed by edits; after a delete it
     * is a newly loaded array.
     */
    public PurchasingOrderRecord[] getPurchasingOrderRecordArray() {
        return purchasingOrderRecordArray;
    }
    /**
     * Backing data; every row and handler indexes into it by position.
     */
    private PurchasingOrderRecord[] purchasingOrderRecordArray;
    LayoutInflater layoutInflater;
    PurchasingManager purchasingManager;
    public PurchasingOrderRecordAdapter(Context context, PurchasingOrderRecord[] PurchasingRecordBeanArray) {
        this.purchasingOrderRecordArray = PurchasingRecordBeanArray;
        this.layoutInflater = LayoutInflater.from(context);
        // The manager is shared by the weight watcher and the delete dialog, so both write through
        // the same instance.
        this.purchasingManager = new PurchasingManager(layoutInflater.getContext());
    }

    @Override
    public int getCount() {
        return purchasingOrderRecordArray.length;
    }

    @Override
    public PurchasingOrderRecord getItem(int position) {
        return purchasingOrderRecordArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused, so each row gets its
        // own listeners bound to its own position.
        View vi = layoutInflater.inflate(R.layout.purchasing_activity_listview_item,parent,false);
        final TextView name = vi.findViewById(R.id.name);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter to be built with an Activity context, since
                // startActivity is called on it.
                Activity activity = (Activity)layoutInflater.getContext();
                Intent intent = new Intent(activity,Formula_Info_page2.class);
                intent.putExtra("f_id",getItem(position).getFormulaId().toString());
                intent.putExtra("weight",getItem(position).getWeight().toString());
                activity.startActivity(intent);
            }
        });
        final EditText weight = vi.findViewById(R.id.weight);
        name.setText(getItem(position).getFormulaName());
        weight.setText(getItem(position).getWeight().toString());
        //将光标移动到文字末尾
        weight.setSelection(weight.getText().length());


        //使数量跟着编辑框数字变化
        weight.addTextChangedListener(new MyTextWarcher() {
            // The watcher is attached only after the weight text has been filled in, so that
            // initial setText does not trigger a save.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, such as a cleared field, and text that is no int (too many digits,
                // or not digits) are skipped, so the stored weight keeps its last value.
                if(s.length()>0) {
                    try {
                        purchasingOrderRecordArray[position].setWeight(Integer.valueOf(s.toString()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The record in the array is changed first and then the same object is passed
                    // to update, so the in-memory array and the stored record agree.
                    purchasingManager.update(purchasingOrderRecordArray[position]);
                }
            }
        });
        Button delete = vi.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record object, not the position, is handed on, so the dialog acts on the
                // record this row showed.
                showDialogTip(getItem(position));
            }
        });
        return vi;
    }

    /**
     * 弹出是否删除该采购信息的确认框
     */
    public void showDialogTip(final PurchasingOrderRecord bean){
        String title ="删除提示";
        String msg = "是否删除该采购信息?";
        String sure ="是";
        String cancel = "否";
        // Only a true status deletes; any other answer leaves both the store and the array
        // untouched.
        XmjsTools.showAlterDialog(layoutInflater.getContext(), title, msg, sure, cancel, new OnDialogSelectedListener() {
            @Override
            public void selectedListener(boolean status) {
                if(status) {
                    purchasingManager.delete(bean);
                    // Rather than removing one entry, the array is reloaded from the manager;
                    // notifyDataSetChanged then rebuilds the rows, whose positions index the new
                    // array.
                    purchasingOrderRecordArray = purchasingManager.findPurchasingOrderRecordList();
                    PurchasingOrderRecordAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }
}
