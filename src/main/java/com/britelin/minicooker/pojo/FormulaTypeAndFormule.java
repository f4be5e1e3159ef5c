/*
 * Links a formula, by its code string, to a formula type id, with the table and column names for
 * storing each pair.
 */
package com.britelin.minicooker.pojo;

public class FormulaTypeAndFormule {

    public static final String tableName = "t_formula_type_formula";
    public static final String fieldFormulaCode = "formula_code";
    public static final String fieldFormulaTypeId = "formula_type_id";



    public String formulaCode;
    public Integer formulaTypeId;

    public FormulaTypeAndFormule(){}
    /**
     * The formula_type_id parameter fills formulaTypeId. Both fields are also public, so code can
     * set them without the setters.
     */
    public FormulaTypeAndFormule(String formulaCode,Integer formula_type_id){
        this.formulaCode = formulaCode;
        this.formulaTypeId = formula_type_id;
    }

    public String getFormulaCode() {
        return formulaCode;
    }

    public void setFormulaCode(String formulaCode) {
        this.formulaCode = formulaCode;
    }

    public Integer getFormulaTypeId() {
        return formulaTypeId;
    }

    public void setFormulaTypeId(Integer formulaTypeId) {
        this.formulaTypeId = formulaTypeId;
    }
}
