/*
 * Opens Formula_Info_page2 for a formula. When the local database has no Ready rows for the
 * formula id, it first shows a progress dialog and requests the formula from the server. The
 * response callback stores the returned formula and dismisses the dialog before opening the page.
 * Both paths pass the id and the caller-set isBeginnerModel flag as extras.
 */
package com.britelin.minicooker.activity.formula_activity.help;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.formula_activity.Formula_Info_page2;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.ProgressDialogPlus;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.manager.ReadyManager;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.Ready;
import com.britelin.minicooker.pojo.Spice;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.JsonToFormulaBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class Formula_Info_page2_Util {

    Activity context;
    ProgressDialog progressDialog;
    /**
     * Set by the caller before inFormulaPage; it is read when the intent is built, including later
     * in the server callback.
     */
    public boolean isBeginnerModel;

    public Formula_Info_page2_Util(Activity activity) {
        this.context = activity;
        progressDialog = new ProgressDialogPlus(activity, "加载中", "...", true, 10);

    }

    OkHttpResponseListener updateServerFormulaCallback = new OkHttpResponseListener() {
        @Override
        public void onResponse(Call call, final Response response) {
            // The response arrives off the UI thread, where its body is read. A failed read leaves
            // the dialog to its timeout. Dismissing the dialog and starting the activity are moved
            // onto the UI thread.
            String jsonString;
            try {
                jsonString = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The formula from the response is written through FormulaManager before the
                    // page opens, and the id sent as f_id comes from that parsed formula, not from
                    // the request.
                    JsonToFormulaBean jsonToFormulaBean = new JsonToFormulaBean(jsonString, "bean", false);
                    Formula formula = jsonToFormulaBean.getFormula();
                    FormulaManager formulaManager = new FormulaManager(DBHelper.getInstance(context));
                    formulaManager.updateFormula(formula);
                    progressDialog.dismiss();
                    Intent intent = new Intent(context, Formula_Info_page2.class);
                    intent.putExtra("f_id", formula.getId().toString());
                    intent.putExtra("isBeginnerModel", isBeginnerModel);
                    context.startActivity(intent);
                }
            });
        }

    };

    /**
     * Scales the spice's default value by p in place, so a default of 15 with p 0.5 gives 7.5
     * before XmjsTools.roundHalfUp rounds it.
     */
    public static void changeSpicePercentage(Spice s, double p){
        Double result =(double)s.getDefaultValue()*p;
        s.setDefaultValue(XmjsTools.roundHalfUp(result));
    }

    public void inFormulaPage(String code, String id){
        List<Ready> list = ReadyManager.findReadyListByFormulaId(DBHelper.getInstance(context).getReadableDatabase(), id);
        // Null or empty means a server fetch; in that case the page opens only from
        // updateServerFormulaCallback.
        if (list == null || list.size() == 0) {
            progressDialog.show();
            updateServerFormula(context,id,code, updateServerFormulaCallback);


        }else {
            Intent intent = new Intent(context, Formula_Info_page2.class);
            intent.putExtra("f_id", id);
            intent.putExtra("isBeginnerModel", isBeginnerModel);
            context.startActivity(intent);



        }

    }

    /**
     * Username and token are sent only when IncludeActivity.getUserInfo returns a user, while f_id
     * and f_code are always sent; the listener receives the reply from AndroidTools.getDataAsync.
     */
    public void updateServerFormula(Context context, String f_id, String code,OkHttpResponseListener okHttpResponseListener){
        String url="https://api.example/cooker/client/updateFormula";

        UserInfo user = IncludeActivity.getUserInfo(context);
        Map<String, String> map = new HashMap<>();
        if(user!=null){
            map.put("username", user.getUsername());
            map.put("token", user.getToken());
        }
        map.put("f_id", f_id);
        map.put("f_code", code);

        AndroidTools.getDataAsync(url,okHttpResponseListener, map);
    }
}
