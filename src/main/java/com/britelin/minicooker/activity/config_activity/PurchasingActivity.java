/*
 * Lists stored purchasing order records and turns their totals into shareable text. onCreate loads
 * the records from PurchasingManager into a list adapter. The sum button asks for confirmation; on
 * yes, the manager totals the array the adapter holds, and printPurchasingOrderSum sends the
 * result to a share chooser.
 */
package com.britelin.minicooker.activity.config_activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.config_activity.pojo.PurchasingOrderRecord;
import com.britelin.minicooker.activity.config_activity.pojo.PurchasingOrderSum;
import com.britelin.minicooker.adapter.PurchasingOrderRecordAdapter;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.manager.PurchasingManager;
import com.britelin.minicooker.util.XmjsTools;

import java.util.Set;

public class PurchasingActivity extends AppCompatActivity  {
    /**
     * Created in onCreate and used again in the dialog callback to compute the totals.
     */
    PurchasingManager purchasingManager = null;
    /**
     * Kept as a field so the confirmation callback totals the array the adapter currently holds.
     */
    PurchasingOrderRecordAdapter purchasingOrderRecordAdapter = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchasing);
        purchasingManager = new PurchasingManager(this);
        ListView listView = (ListView) findViewById(R.id.listView);
        PurchasingOrderRecord[] purchasingOrderRecordArray = purchasingManager.findPurchasingOrderRecordList();
        purchasingOrderRecordAdapter = new PurchasingOrderRecordAdapter(this,purchasingOrderRecordArray);
        listView.setAdapter(purchasingOrderRecordAdapter);

        Button button = (Button) findViewById(R.id.sumOrder);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogTip();
            }
        });
    }

    public void showDialogTip(){

        XmjsTools.showAlterDialog(this,"导出提示","生成采购单?", "是", "否", new OnDialogSelectedListener() {
            @Override
            public void selectedListener(boolean status) {
                // Only a true status builds and shares the summary; otherwise the dialog does
                // nothing more.
                if(status) {
                    PurchasingOrderSum purchasingOrderSum = purchasingManager.getPurchasingOrderSum(purchasingOrderRecordAdapter.getPurchasingOrderRecordArray());
                    printPurchasingOrderSum(purchasingOrderSum);
                }
            }
        });
    }

    //将材料、香料等总和拼成文本并分享。
    private void printPurchasingOrderSum(PurchasingOrderSum purchasingOrderSum){
        StringBuffer sb = new StringBuffer();

        for(PurchasingOrderSum.Material material : purchasingOrderSum.materials){
            // Each material is also logged at error level, with its name as the tag.
            Log.e(material.materialName , ":" +  material.materiaWeight);
            // No newline comes before the separator, so a material 米 with weight 500 becomes
            // 米:500克-------------------\n, with name and separator on one line.
            sb.append(material.materialName + ":" + material.materiaWeight+"克");
            sb.append("-------------------\n");
        }
        Set<Integer> keyset = purchasingOrderSum.purchasingSpiceMap.keySet();
        for(Integer key : keyset){
            PurchasingOrderSum.PurchasingSpice purchasingSpice = purchasingOrderSum.purchasingSpiceMap.get(key);
            // Spices are written as name, weight and unit, two spaces before the unit, then the
            // same separator line.
            sb.append(purchasingSpice.spiceName).append(" : ").append(purchasingSpice.spiceWeight).append("  ").append(purchasingSpice.spiceUnit);
            sb.append("-------------------\n");
        }
        // A plain-text ACTION_SEND is wrapped in a chooser titled with the activity's title, so
        // the user picks the app that receives the text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getTitle()));
    }
}
