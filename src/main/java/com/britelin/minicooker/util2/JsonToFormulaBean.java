/*
 * Converts JSON text into Formula objects carrying spice groups, spices, preparation, placing and
 * cooking steps, and category lists. The constructor picks a mode: array mode reads the array
 * under key into formulaList, and single mode reads the object under "bean" into singFormula. The
 * getter for the mode not used returns null. setFormula builds each formula by calling one setter
 * per nested array, and spice groups in turn build their spices.
 */
package com.britelin.minicooker.util2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.pojo.Cooking;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.FormulaType;
import com.britelin.minicooker.pojo.Placing;
import com.britelin.minicooker.pojo.Ready;
import com.britelin.minicooker.pojo.Spice;
import com.britelin.minicooker.pojo.SpiceGroup;
import com.britelin.minicooker.pojo.SpiceType;

import java.util.ArrayList;
import java.util.List;

public class JsonToFormulaBean {

	private List<Formula> formulaList;
	private JSONArray formulaJsonArray;
	private Formula singFormula;

	public List<Formula> getFormulaList() {
		return formulaList;
	}

	public Formula getFormula() {
		return singFormula;
	}

	/**
	 * In single mode key is not used. JSONException is caught only in array mode, where
	 * formulaList keeps the formulas added before the failure, and stays empty without key.
	 */
	public JsonToFormulaBean(String jsonString, String key, boolean isArray) {
		if (isArray) {
			formulaList = new ArrayList<Formula>();

			try {
				JSONObject jsonObject = JSONObject.parseObject(jsonString);
				formulaJsonArray = jsonObject.getJSONArray(key);
				if (formulaJsonArray != null)
					setFormulaList();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Single mode has no catch, so a parse error or a missing "bean" object propagates to
			// the caller.
			JSONObject jo = JSONObject.parseObject(jsonString)
					.getJSONObject("bean");
			singFormula = setFormula(jo);
		}
	}

	/**
	 * 设置食谱
	 * 
	 * @throws JSONException
	 */
	private void setFormulaList() throws JSONException {
		for (int i = 0; i < formulaJsonArray.size(); i++) {
			JSONObject formulaJson = formulaJsonArray.getJSONObject(i);
			formulaList.add(setFormula(formulaJson));
		}
	}

	private Formula setFormula(JSONObject formulaJson) {

		// Scalar fields use getInteger, which yields null for absent keys. version uses
		// getIntValue and becomes 0 when absent.
		Formula formula = new Formula(formulaJson.getInteger("id"),
				formulaJson.getString("code"), formulaJson.getString("name"),
				formulaJson.getString("material"),
				formulaJson.getInteger("defaultWeight"),
				formulaJson.getString("readyTime"));
		formula.setImageName(formulaJson.getString("imageName"));
		formula.setVersion(formulaJson.getIntValue("version"));

		// These four arrays must be present, since each setter calls size() on the array it
		// receives. formulaTypeList alone is optional and is not assigned when its key is absent.
		setSpiceGroupList(formula, formulaJson.getJSONArray("spiceGroupList"));
		setReadyList(formula, formulaJson.getJSONArray("readyList"));
		setPlacingList(formula, formulaJson.getJSONArray("placingList"));
		setCookingList(formula, formulaJson.getJSONArray("cookingList"));

		if (formulaJson.containsKey("formulaTypeList"))
			setFormulaTypeList(formula,
					formulaJson.getJSONArray("formulaTypeList"));
		return formula;
	}

	public void setFormulaTypeList(Formula formula, JSONArray formulaTypeList)
			throws JSONException {
		// Each call replaces the list, so calling it twice keeps only the second array's types.
		formula.formulaTypeList = new ArrayList<FormulaType>();

		for (int i = 0; i < formulaTypeList.size(); i++) {
			JSONObject formulaTypeJson = formulaTypeList.getJSONObject(i);
			FormulaType formulaType = new FormulaType(
					formulaTypeJson.getInteger("id"),
					formulaTypeJson.getString("name"), formulaTypeJson.getString("type"));
			formula.formulaTypeList.add(formulaType);
		}
	}

	/**
	 * 设置烹饪步骤
	 * 
	 * @param formula
	 * @param cookingJsonArray
	 * @throws JSONException
	 */
	public void setCookingList(Formula formula, JSONArray cookingJsonArray)
			throws JSONException {
		formula.cookingList = new ArrayList<Cooking>();

		for (int i = 0; i < cookingJsonArray.size(); i++) {
			JSONObject cookingJson = cookingJsonArray.getJSONObject(i);
			// Cooking and placing entries take formulaId from their own JSON, unlike ready
			// entries.
			Cooking cooking = new Cooking(cookingJson.getInteger("formulaId"),
					cookingJson.getString("content"),
					cookingJson.getInteger("cookingTime"),
					cookingJson.getInteger("sort"), cookingJson.getInteger("fire"));
			formula.cookingList.add(cooking);
		}
	}

	/**
	 * 设置摆放材料
	 * 
	 * @param formula
	 * @param placingJsonArray
	 * @throws JSONException
	 */
	public void setPlacingList(Formula formula, JSONArray placingJsonArray)
			throws JSONException {
		formula.placingList = new ArrayList<Placing>();

		for (int i = 0; i < placingJsonArray.size(); i++) {
			JSONObject placingJson = placingJsonArray.getJSONObject(i);
			Placing placing = new Placing(placingJson.getInteger("formulaId"),
					placingJson.getString("content"),
					placingJson.getInteger("sort"));
			formula.placingList.add(placing);
		}
	}

	/**
	 * 设置准备
	 * 
	 * @param formula
	 * @param readyJsonArray
	 * @throws JSONException
	 */
	public void setReadyList(Formula formula, JSONArray readyJsonArray)
			throws JSONException {
		formula.readyList = new ArrayList<Ready>();

		for (int i = 0; i < readyJsonArray.size(); i++) {
			JSONObject readyJson = readyJsonArray.getJSONObject(i);
			// The ready entry's formula id comes from the already built formula, not from the JSON
			// entry.
			Ready ready = new Ready(formula.getId(),
					readyJson.getString("content"),
					readyJson.getInteger("sort"),
					readyJson.getString("outSpiceIds"));
			formula.readyList.add(ready);
		}
	}

	/**
	 * 设置香辛料组
	 * 
	 * @param formula
	 * @param spiceGroupJsonArray
	 * @throws JSONException
	 */
	private void setSpiceGroupList(Formula formula,
			JSONArray spiceGroupJsonArray) throws JSONException {
		formula.spiceGroupList = new ArrayList<SpiceGroup>();

		for (int i = 0; i < spiceGroupJsonArray.size(); i++) {
			JSONObject spiceGroupJson = spiceGroupJsonArray.getJSONObject(i);
			// Each group links back through a Formula built from the parent's id only, not the
			// parent object itself. Spices below link to their group the same way.
			SpiceGroup spiceGroup = new SpiceGroup(
					spiceGroupJson.getInteger("id"), new Formula(formula.getId()),
					spiceGroupJson.getString("name"),
					spiceGroupJson.getString("desc"));

			JSONArray spiceJsonArray = spiceGroupJson.getJSONArray("spiceList");
			setSpiceList(spiceGroup, spiceJsonArray);
			formula.spiceGroupList.add(spiceGroup);
		}
	}

	/**
	 * 设置香辛料
	 * 
	 * @param spiceGroup
	 * @param spiceJsonArray
	 * @throws JSONException
	 */
	private void setSpiceList(SpiceGroup spiceGroup, JSONArray spiceJsonArray)
			throws JSONException {
		spiceGroup.setSpiceList(new ArrayList<Spice>());
		for (int i = 0; i < spiceJsonArray.size(); i++) {
			JSONObject spiceJson = spiceJsonArray.getJSONObject(i);
			// The third argument is null; the SpiceType is attached afterwards from the nested
			// "spiceType" object, which must be present.
			Spice spice = new Spice(spiceJson.getInteger("id"),
					new SpiceGroup(spiceGroup.getId()), null,
					spiceJson.getInteger("spiceTypeId"),
					spiceJson.getInteger("defaultValue"));
			JSONObject spiceTypeJson = spiceJson.getJSONObject("spiceType");
			spice.setSpiceType(new SpiceType(spiceTypeJson.getInteger("id"),
					spiceTypeJson.getString("name"),
					spiceTypeJson.getString("unit"), spiceTypeJson
							.getBoolean("out")));

			spiceGroup.getSpiceList().add(spice);
		}
	}
}
