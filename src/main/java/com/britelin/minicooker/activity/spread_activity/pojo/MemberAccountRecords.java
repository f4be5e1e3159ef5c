/*
 * Data holder for one income-account entry, made of an amount and a creation time, plus a display
 * helper that formats the amount as yuan.
 */
package com.britelin.minicooker.activity.spread_activity.pojo;

import com.britelin.minicooker.util2.MoneyUtil;

import java.util.Date;

/**
 * 收益账户明细. amount 以分为单位
 */
public class MemberAccountRecords {
    private Integer amount;

    private Date createDate;

    /**
     * Formatting is left to MoneyUtil.castMoneyFenToYuan, which receives the raw amount, including
     * null when it was never set.
     */
    public String amount(){
        return MoneyUtil.castMoneyFenToYuan(amount);
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
