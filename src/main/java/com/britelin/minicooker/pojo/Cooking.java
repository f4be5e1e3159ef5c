/*
 * Holds one stir-frying step of a formula: its text, its sort position, a heat level and a cooking
 * time, with the table and column names used to store it. findFire turns the numeric heat level
 * into a display label, and the other members read and write the fields.
 */
package com.britelin.minicooker.pojo;

/**
    炒制阶段
 */
public class Cooking {

    /**
     * Table and column names for storing these rows; formulaId maps to the f_id column, which
     * links each step to its formula.
     */
    public static final String tableName = "t_cooking";
    public static final String fieldContent = "content";
    public static final String fieldFormulaId = "f_id";
    public static final String fieldSort = "sort";
    public static final String fieldFire = "fire";
    public static final String fieldCookingTime = "cooking_time";



    private Integer formulaId;
    private String content;
    private Integer sort;
    private Integer fire;
    private Integer cookingTime;

    public Cooking(){}
    /**
     * Leaves sort and fire null, so findFire returns null for steps built this way.
     */
    public Cooking(Integer formulaId,String content,Integer cookingTime){
        this.formulaId = formulaId;
        this.content = content;
        this.cookingTime = cookingTime;
    }
    public Cooking(Integer formulaId,String content,Integer cookingTime,Integer sort,Integer fire){
        this.formulaId = formulaId;
        this.content = content;
        this.cookingTime = cookingTime;
        this.sort = sort;
        this.fire = fire;
    }

    /**
     * Maps fire 0, 1 and 2 to the labels for low, medium and high heat. A null fire or any other
     * value, such as 3 or -1, returns null, so callers must handle a missing label.
     */
    public String findFire(){
        if(fire == null){
            return null;
        }
        switch (fire){
            case 0:
                return "小火";
            case 1:
                return "中火";
            case 2:
                return "大火";
            default:
                return null;
        }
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

    public Integer getCookingTime() {
        return cookingTime;
    }

    public void setCookingTime(Integer cookingTime) {
        this.cookingTime = cookingTime;
    }

    public Integer getFire() {
        return fire;
    }

    public void setFire(Integer fire) {
        this.fire = fire;
    }
}
