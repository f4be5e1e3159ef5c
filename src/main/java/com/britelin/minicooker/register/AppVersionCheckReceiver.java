/*
 * Starts an asynchronous app version check each time a broadcast reaches this receiver. The
 * intent's contents are not read.
 */
package com.britelin.minicooker.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.britelin.minicooker.register.enter.AppVersionCheck;

public class AppVersionCheckReceiver extends BroadcastReceiver {
    public static String ACTION = "com.britelin.minicooker.register.AppVersionCheckReceiver.VERSION_CHECK";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("AppVersionCheckReceiver", "进入到验证App版本的onReceive");
        // The check runs through its own OkHttp callback, so no reference is kept here.
        new AppVersionCheck(context, true);
    }
}
