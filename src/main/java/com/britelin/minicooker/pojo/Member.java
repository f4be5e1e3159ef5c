/*
 * Plain data holder for a member record, filled through the no-argument constructor and setters
 * and read back through getters, with no checks or derived values. Every field is a boxed Integer
 * or a String, so a value that was never set reads back as null rather than zero.
 */
package com.britelin.minicooker.pojo;

public class Member {

    private Integer id;
    private Integer account;
    private Integer income;
    private Integer power;
    private String parentName;

    public Member() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAccount() {
        return account;
    }

    public void setAccount(Integer account) {
        this.account = account;
    }

    public Integer getIncome() {
        return income;
    }

    public void setIncome(Integer income) {
        this.income = income;
    }

    public Integer getPower() {
        return power;
    }

    public void setPower(Integer power) {
        this.power = power;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
}
