/*
 * Holds one placing step of a formula: the owning formula id, its text and its sort position, with
 * table and column names for storage.
 */
package com.britelin.minicooker.pojo;

public class Placing {

    public static final String tableName = "t_placing";



    /**
     * f_id is the same column name that Cooking and Ready use for their link to a formula.
     */
    public static final String fieldFormulaId = "f_id";
    public static final String fieldContent = "content";
    public static final String fieldSort = "sort";

    private Integer formulaId;
    private String content;
    private Integer sort;

    public Placing(){}
    public Placing(Integer formulaId, String content,Integer sort){
        this.formulaId = formulaId;
        this.content = content;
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

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }
}
