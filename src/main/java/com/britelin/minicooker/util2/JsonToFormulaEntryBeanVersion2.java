/*
 * Turns a JSON text into FormulaEntry objects built from each entry's "id", "name" and "code"
 * fields. The constructor does all the work: with isArray true it reads the array under key into a
 * list, otherwise the single object under key into one entry. The matching getter then returns the
 * result while the other stays null.
 */
package com.britelin.minicooker.util2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.pojo.FormulaEntry;

import java.util.ArrayList;
import java.util.List;

public class JsonToFormulaEntryBeanVersion2 {
    private JSONArray formulEntryJsonArray;
    private List<FormulaEntry> formulaEntryList;
    private FormulaEntry singFormulaEntry;

    public List<FormulaEntry> getFormulaEntryList() {
        return formulaEntryList;
    }

    public FormulaEntry getFormulaEntry() {
        return singFormulaEntry;
    }

    /**
     * In the array branch a JSONException is printed and the list keeps the entries added before
     * the failure, or stays empty if parsing failed at once. The single-object branch lets parse
     * errors propagate to the caller.
     */
    public JsonToFormulaEntryBeanVersion2(String jsonString, String key, boolean isArray) {
        if(isArray){
            formulaEntryList = new ArrayList<>();
            try {
                JSONObject jsonObject = JSONObject.parseObject(jsonString);
                formulEntryJsonArray = jsonObject.getJSONArray((key));
                setFormulaList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            JSONObject jo = jsonObject.getJSONObject(key);
            singFormulaEntry = setFormulaEntry(jo);
        }
    }


    private void setFormulaList() throws JSONException {
        for(int i = 0; i < formulEntryJsonArray.size(); i++){
            JSONObject formulaJson = formulEntryJsonArray.getJSONObject(i);
            formulaEntryList.add(setFormulaEntry(formulaJson));
        }
    }

    private FormulaEntry setFormulaEntry(JSONObject formulaEntryJson){
        return new FormulaEntry(formulaEntryJson.getInteger("id"), formulaEntryJson.getString("name"), formulaEntryJson.getString("code"));
    }
}
