/*
 * Handles the ACTION broadcast only by constructing SyncHaveFormula with this context and null;
 * that constructor carries out the whole sync.
 */
package com.britelin.minicooker.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.britelin.minicooker.register.support.SyncHaveFormula;

public class FormulaSyncReceiver extends BroadcastReceiver {

    public static final String ACTION="com.britelin.minicooker.register.FormulaSyncReceiver.SYNC_FORMULA";

    @Override
    public void onReceive(Context context, Intent intent) {
        new SyncHaveFormula(context,null);
    }
}
