/*
 * Converts JSON text into FormulaEntry records holding id, name and code, plus optional category
 * lists. Array mode reads the array under key into formulaEntryList. Single mode reads the object
 * under that same key, unlike JsonToFormulaBean, which uses "bean".
 */
package com.britelin.minicooker.util2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.pojo.FormulaEntry;
import com.britelin.minicooker.pojo.FormulaType;

import java.util.ArrayList;
import java.util.List;

public class JsonToFormulaEntryBean {

	private List<FormulaEntry> formulaEntryList;
	private JSONArray formulEntryJsonArray;
	private FormulaEntry singFormulaEntry;

	public List<FormulaEntry> getFormulaEntryList() {
		return formulaEntryList;
	}

	public FormulaEntry getFormulaEntry() {
		return singFormulaEntry;
	}

	public JsonToFormulaEntryBean(String jsonString, String key, boolean isArray) {
		if (isArray) {
			formulaEntryList = new ArrayList<FormulaEntry>();

			try {
				JSONObject jsonObject = JSONObject.parseObject(jsonString);
				formulEntryJsonArray = jsonObject.getJSONArray(key);
				 // A JSONException while parsing or building entries is caught below, leaving in
				 // the list the entries built before it.
				 setFormulaList();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Single mode has no catch, so parse errors propagate, and formulaEntryList stays null
			// in this mode.
			JSONObject jsonObject = JSONObject.parseObject(jsonString);
			JSONObject jo = jsonObject.getJSONObject(key);
			singFormulaEntry = setFormulaEntry(jo);
		}
	}

	/**
	 * 设置食谱
	 * 
	 * @throws JSONException
	 */
	private void setFormulaList() throws JSONException {
		for (int i = 0; i < formulEntryJsonArray.size(); i++) {
			JSONObject formulaJson = formulEntryJsonArray.getJSONObject(i);
			formulaEntryList.add(setFormulaEntry(formulaJson));
		}
	}

	private FormulaEntry setFormulaEntry(JSONObject formulaEntryJson) {

		FormulaEntry formulaEntry = new FormulaEntry(
				formulaEntryJson.getInteger("id"),
				formulaEntryJson.getString("name"),
				formulaEntryJson.getString("code"));

		// The category list is built only when the key is present; otherwise the entry's
		// formulaTypeList is not assigned here.
		if (formulaEntryJson.containsKey("formulaTypeList"))
			setFormulaTypeList(formulaEntry,
					formulaEntryJson.getJSONArray("formulaTypeList"));
		
		return formulaEntry;
	}

	public void setFormulaTypeList(FormulaEntry formulaEntry,
			JSONArray formulaTypeList) throws JSONException {
		// Replaces any existing list; types are added in JSON order.
		formulaEntry.formulaTypeList = new ArrayList<FormulaType>();

		for (int i = 0; i < formulaTypeList.size(); i++) {
			JSONObject formulaTypeJson = formulaTypeList.getJSONObject(i);
			FormulaType formulaType = new FormulaType(
					formulaTypeJson.getInteger("id"),
					formulaTypeJson.getString("name"), formulaTypeJson.getString("type"));
			formulaEntry.formulaTypeList.add(formulaType);
		}
	}
}
