/*
 * Holds one ready step of a formula: the formula id, its text, its sort position and an
 * outSpiceIds string, with table and column names for storage.
 */
package com.britelin.minicooker.pojo;

public class Ready {
    public static final String tableName = "t_ready";




    public static final String fieldFormulaId = "f_id";
    public static final String fieldContent = "content";
    /**
     * outSpiceIds is stored in the out_spice column. The field name and the column name differ, so
     * mapping code must use this constant.
     */
    public static final String fieldOutSpice = "out_spice";
    public static final String fieldSort = "sort";

    private Integer formulaId;
    private String content;
    private Integer sort;
    /**
     * Kept as a single String, not a list, so any splitting into separate values happens outside
     * this class.
     */
    private String outSpiceIds;

    public Ready(){}
    public Ready(Integer formulaId,String content,Integer sort,String outSpiceIds){
        this.formulaId = formulaId;
        this.content = content;
        this.sort = sort;
        this.outSpiceIds = outSpiceIds;
    }
    /**
     * Leaves sort and outSpiceIds null.
     */
    public Ready(Integer formulaId,String content){
        this.formulaId = formulaId;
        this.content = content;
    }

    public String getOutSpiceIds() {
        return outSpiceIds;
    }

    public void setOutSpiceIds(String outSpiceIds) {
        this.outSpiceIds = outSpiceIds;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getFormulaId() {
        return formulaId;
    }

    public void setFormulaId(Integer formulaId) {
        this.formulaId = formulaId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
