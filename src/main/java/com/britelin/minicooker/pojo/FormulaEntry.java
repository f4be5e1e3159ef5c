/*
 * Data holder for a formula, made of an id, a code and a name, plus a public list of formula
 * types.
 */
package com.britelin.minicooker.pojo;

import java.util.List;

public class FormulaEntry implements FormulaInterface {

    private Integer id;
    private String code;
    private String name;

    public FormulaEntry() {
    }

    /**
     * The parameter order is id, name, code, unlike the field order, and swapping name and code
     * would still compile.
     */
    public FormulaEntry(Integer id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This public field is set by neither constructor, so it stays null until a caller assigns it.
     */
    public List<FormulaType> formulaTypeList;
}
