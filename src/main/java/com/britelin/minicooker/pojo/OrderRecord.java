/*
 * Holds one order row (pay date, BigDecimal amount, VIP flag, recipe codes and offer flag) filled
 * through setters, plus a static helper that maps an order type code to a display label.
 */
package com.britelin.minicooker.pojo;

import java.math.BigDecimal;
import java.util.Date;

public class OrderRecord {

    private Date payDate;
    private BigDecimal amount;
    /**
     * Primitive, so an unset record reads as false; isOffer below is a Boolean and stays null
     * until set.
     */
    private boolean vipOrder;
    private String formulaCodes;
    private Boolean isOffer;

    public OrderRecord() {
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public boolean getVipOrder() {
        return vipOrder;
    }

    public void setVipOrder(boolean vipOrder) {
        this.vipOrder = vipOrder;
    }

    public String getFormulaCodes() {
        return formulaCodes;
    }

    public void setFormulaCodes(String formulaCodes) {
        this.formulaCodes = formulaCodes;
    }

    public Boolean getIsOffer() {
        return isOffer;
    }

    public void setIsOffer(Boolean isOffer) {
        this.isOffer = isOffer;
    }

    /**
     * Label of a member's order type: null or "" nothing bought, "2"/"4" VIP (the vipType codes the
     * order screens send), anything else recipes.
     */
    public static String getOrderType(String type) {
        // null is tested before isEmpty, so a null type never throws.
        if (type == null || type.isEmpty()) {
            return "未购买";
        }
        // Equality is tested on the literal, so any other non-empty code, e.g. "1", falls to the
        // recipe label.
        return "2".equals(type) || "4".equals(type) ? "VIP会员" : "菜谱";
    }
}
