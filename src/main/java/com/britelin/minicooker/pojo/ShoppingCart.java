/*
 * Pairs a recipe's formulaCode with its formulaName for one cart entry, built either empty and
 * filled by setters or all at once by the two-argument constructor.
 */
package com.britelin.minicooker.pojo;

public class ShoppingCart {

    private String formulaCode;
    private String formulaName;

    public ShoppingCart() {
    }

    /**
     * Stores both values as given; no CheckUtil.isFormulaCode check is made here.
     */
    public ShoppingCart(String formulaCode, String formulaName) {
        this.formulaCode = formulaCode;
        this.formulaName = formulaName;
    }

    public String getFormulaCode() {
        return formulaCode;
    }

    public void setFormulaCode(String formulaCode) {
        this.formulaCode = formulaCode;
    }

    public String getFormulaName() {
        return formulaName;
    }

    public void setFormulaName(String formulaName) {
        this.formulaName = formulaName;
    }
}
