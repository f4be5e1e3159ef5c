/*
 * Lets a screen have its payment method read and set.
 */
package com.britelin.minicooker.activity.pay;

public interface PayStyle {

    /**
     * 设置支付方式
     */
    void setPayStyle(PayStyleOption payStyleOption);

    /**
     * 获取支付方式
     */
    PayStyleOption getPayStyle();

}
