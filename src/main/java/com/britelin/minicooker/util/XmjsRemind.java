/*
 * Plays alert sounds with MediaPlayer: a system default sound chosen by ringtone type, a raw
 * resource once, or a resource repeated a set number of times with pauses. The resource methods
 * return the player so the caller can restart, stop or release it.
 */
package com.britelin.minicooker.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import java.io.IOException;

public class XmjsRemind {


    public static void soundRing(Context context, int type) {
        MediaPlayer mp = new MediaPlayer();
        mp.reset();

        try {
            // type is a RingtoneManager type constant, and that type's default sound URI is
            // played.
            mp.setDataSource(context, RingtoneManager.getDefaultUri(type));
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.start();
    }

    public static MediaPlayer soundRingRes(Context context, int res) {
        MediaPlayer mPlayer;
        // MediaPlayer.create prepares the player from the raw resource, so start can follow
        // directly.
        mPlayer = MediaPlayer.create(context, res);
        mPlayer.start();
        return mPlayer;
    }

    /**
     * 未在播放时重新开始播放
     * @param mPlayer
     */
    public static void resetRinges(MediaPlayer mPlayer){

            // A null player is ignored, and a player that is still playing is left alone.
            if (mPlayer != null && !mPlayer.isPlaying()) {
                mPlayer.start();
            }
    }


    /**
     * @param context   上下文
     * @param res       响铃的声音
     * @param count     响啦多少次
     * @param idleTime    两次响铃之间的间隔（毫秒）
     * @return
     */
    public static MediaPlayer soundRingRes
    (Context context, int res, int count ,int idleTime) {
        MediaPlayer mPlayer=soundRingRes(context,res);
        // The first play has already started, so count - 1 restarts remain; e.g. count 3 gives two
        // more plays, and count 1 or less returns at once.
        int i = count - 1;
        // The loop blocks the calling thread for every play and pause, polling every 10 ms, so it
        // should not run on the main thread.
        while (i > 0){
            if(!mPlayer.isPlaying()){
                try {
                    // The idleTime pause in milliseconds starts only after a play has finished.
                    Thread.sleep(idleTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mPlayer.start();
                --i;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return  mPlayer;
    }
}
