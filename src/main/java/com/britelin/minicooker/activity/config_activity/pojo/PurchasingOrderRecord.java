/*
 * Holds one row of a purchasing order, which is a formula's id and name plus a weight, with plain
 * getters and setters and no logic; every field is boxed, so an unset value stays null.
 */
package com.britelin.minicooker.activity.config_activity.pojo;

/**
 * 采购单记录 (t_purchasing_order_record: f_id, f_name, weight)
 */
public class PurchasingOrderRecord {

    private Integer formulaId;
    private String formulaName;
    /**
     * Weight is stored as given; no unit or range is checked here.
     */
    private Integer weight;

    public Integer getFormulaId() {
        return formulaId;
    }

    public void setFormulaId(Integer formulaId) {
        this.formulaId = formulaId;
    }

    public String getFormulaName() {
        return formulaName;
    }

    public void setFormulaName(String formulaName) {
        this.formulaName = formulaName;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }
}
