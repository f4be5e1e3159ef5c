/*
 * Data holder for a member's billing entry, made of a member id, a name, an account value and a
 * path, with a no-arg constructor and setters so it can be filled from JSON or by hand.
 */
package com.britelin.minicooker.pojo;

public class BillingCode {

    private Integer memberId;
    private String billingName;
    /**
     * This is a boxed Integer and stays null until it is set.
     */
    private Integer account;
    /**
     * The path is kept as a plain string; nothing here checks or resolves it.
     */
    private String billingCodePath;

    public BillingCode() {
    }

    public Integer getMemberId() {
        return memberId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public String getBillingName() {
        return billingName;
    }

    public void setBillingName(String billingName) {
        this.billingName = billingName;
    }

    public Integer getAccount() {
        return account;
    }

    public void setAccount(Integer account) {
        this.account = account;
    }

    public String getBillingCodePath() {
        return billingCodePath;
    }

    public void setBillingCodePath(String billingCodePath) {
        this.billingCodePath = billingCodePath;
    }
}
