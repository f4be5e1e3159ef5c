/*
 * Data holder with an id, an activity id, an integer amount, a rewordState, an openr value and an
 * open date. Each field has a plain getter and setter, and amount() also gives a formatted text
 * form of the amount.
 */
package com.britelin.minicooker.activity.red_packet.pojo;

import com.britelin.minicooker.util2.MoneyUtil;

import java.util.Date;

public class RedPacket {
    private Integer id;

    private Integer redActivityId;

    /**
     * The raw integer amount. amount() passes it to MoneyUtil.castMoneyFenToYuan, so it is held in
     * fen.
     */
    private Integer amount;

    private Integer rewordState;

    private Integer openr;

    private Date openDate;

    /**
     * Returns the String built by MoneyUtil instead of the Integer. It has no get prefix, so it
     * does not form a bean property beside getAmount.
     */
    public String amount(){
        return MoneyUtil.castMoneyFenToYuan(amount);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRedActivityId() {
        return redActivityId;
    }

    public void setRedActivityId(Integer redActivityId) {
        this.redActivityId = redActivityId;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getRewordState() {
        return rewordState;
    }

    public void setRewordState(Integer rewordState) {
        this.rewordState = rewordState;
    }

    public Integer getOpenr() {
        return openr;
    }

    public void setOpenr(Integer openr) {
        this.openr = openr;
    }

    public Date getOpenDate() {
        return openDate;
    }

    public void setOpenDate(Date openDate) {
        this.openDate = openDate;
    }
}
