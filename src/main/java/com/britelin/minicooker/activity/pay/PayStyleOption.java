package com.britelin.minicooker.activity.pay;

/**
 * 支付方式选项
 */
public enum PayStyleOption {
    /**
     * 使用收益账户支付
     */
    ACCOUNT,
    /**
     * 使用微信支付
     */
    WEIXIN
}
