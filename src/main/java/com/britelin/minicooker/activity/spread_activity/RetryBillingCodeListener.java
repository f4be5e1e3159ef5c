/*
 * Retry dialog callback for CashOutActivity. Choosing true calls initBillingCode again, and false
 * does nothing.
 */
package com.britelin.minicooker.activity.spread_activity;

import com.britelin.minicooker.listener.OnDialogSelectedListener;

class RetryBillingCodeListener extends OnDialogSelectedListener {
    final CashOutActivity cashOutActivity;

    RetryBillingCodeListener(CashOutActivity cashOutActivity) {
        this.cashOutActivity = cashOutActivity;
    }

    @Override
    public void selectedListener(boolean leftOrRight) {
        if (leftOrRight) {
            cashOutActivity.initBillingCode();
        }
    }
}
