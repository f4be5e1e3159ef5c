/*
 * A started service that refuses binding, since onBind returns null; it defines no other
 * behaviour.
 */
package com.britelin.minicooker.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 调度服务：欢迎屏启动时开启，欢迎屏销毁时停止
 */
public class SyncServerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
