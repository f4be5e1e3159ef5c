/*
 * Data holder for a formula type, made of an id, a display name and a type string.
 */
package com.britelin.minicooker.pojo;

public class FormulaType {

    private Integer id;
    private String name;
    /**
     * type is free text here, and no allowed values are checked.
     */
    private String type;

    public FormulaType() {
    }

    /**
     * The parameter order id, name, type matches the fields, and all three are stored as given.
     */
    public FormulaType(Integer id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
