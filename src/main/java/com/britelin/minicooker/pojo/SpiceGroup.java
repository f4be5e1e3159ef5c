/*
 * Describes a spice group belonging to a formula, holding its id, name, desc text and spices. The
 * owning formula is kept both as a Formula object and as a formulaId number. The spices are kept
 * both as a public array and as a list. No constructor sets formulaId or spiceList, so callers
 * must keep each pair in step.
 */
package com.britelin.minicooker.pojo;

import java.util.List;

public class SpiceGroup {
    public static final String tableName = "t_spice_group";
    public static final String fieldId = "id";
    public static final String fieldFormulaId = "f_id";
    public static final String fieldName = "name";
    /**
     * Column name for desc. DESC is an SQL keyword, so queries may need to quote this column.
     */
    public static final String fieldDesc = "desc";

    private Integer formulaId;
    private Integer id;
    private Formula formula;
    private String name;
    private String desc;
    public Spice[] spices;
    /**
     * spiceList is separate from the spices array; setting one does not update the other.
     */
    private List<Spice> spiceList;

    public SpiceGroup(){}

    public SpiceGroup(Integer id){
        this.id = id;
    }

    public SpiceGroup(Integer id, Formula formula, String name, String desc){
        this.id = id;
        this.formula = formula;
        this.name = name;
        this.desc = desc;
    }

    public SpiceGroup(Integer id, Formula formula, String name, String desc, Spice[] spices){
        this.id = id;
        this.formula = formula;
        this.name = name;
        this.desc = desc;
        this.spices = spices;
    }

    public Integer getFormulaId() {
        return formulaId;
    }

    public void setFormulaId(Integer formulaId) {
        this.formulaId = formulaId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Formula getFormula() {
        return formula;
    }

    public void setFormula(Formula formula) {
        this.formula = formula;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<Spice> getSpiceList() {
        return spiceList;
    }

    public void setSpiceList(List<Spice> spiceList) {
        this.spiceList = spiceList;
    }
}
