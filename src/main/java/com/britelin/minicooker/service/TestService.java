/*
 * Debug service that starts playing R.raw.jy when created and then ticks once a second on a
 * Handler. Each tick re-arms the player through XmjsRemind.resetRinges, and when the count runs
 * out the player is stopped. onBind throws, so the service can only be started, not bound.
 */
package com.britelin.minicooker.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.britelin.minicooker.R;
import com.britelin.minicooker.util.LogUtil;
import com.britelin.minicooker.util.XmjsRemind;

/**
 * 调试过程中使用的后台服务，后台播放倒计时音乐
 */
public class TestService extends Service implements Runnable{

    Handler h = null;
    /**
     * One tick per second, so 5*60*60 = 18000 ticks last five hours.
     */
    int count = 5 * 60 * 60; //5小时
    MediaPlayer mPlayer = null;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void run() {
        count--;
        if(count>0){
            LogUtil.w(this,"离测试倒计时结束还有"+count+"分种");
            h.postDelayed(this,1000);
            XmjsRemind.resetRinges(mPlayer);
        }else{
            LogUtil.w(this,"恭喜,测试倒计时结束!");
            mPlayer.stop();
        }
    }



    @Override
    public void onCreate() {
                LogUtil.w(this,"开始播放音乐");
                mPlayer = XmjsRemind.soundRingRes(this,R.raw.jy);
                h = new Handler();
                h.postDelayed(this, 1000);

        super.onCreate();
    }
}
