/*
 * Data holder for one cash-out record, made of a result code, an amount, the balance, three
 * timestamps and a receipt string, with getters and setters only.
 */
package com.britelin.minicooker.pojo;

import java.util.Date;

public class CashOutRecord {

    /**
     * success is an Integer, not a boolean, and its codes are not interpreted here, so compare it
     * by value after a null check.
     */
    private Integer success;
    /**
     * price and currentBalance are plain Integers with no unit conversion or range check here.
     */
    private Integer price;
    private Integer currentBalance;
    /**
     * The getters return the stored mutable Date instances, and each is null until it is set.
     */
    private Date createDate;
    private Date lastTime;
    private Date finishDate;
    /**
     * The receipt is an opaque string, stored and returned unchanged.
     */
    private String receipt;

    public CashOutRecord() {
    }

    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(Integer currentBalance) {
        this.currentBalance = currentBalance;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }
}
