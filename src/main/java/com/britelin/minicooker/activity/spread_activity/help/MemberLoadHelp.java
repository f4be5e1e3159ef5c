/*
 * Loads member info for a screen cache-first, leaving how to show it to a subclass. loadMemberInfo
 * first shows any "MEMBER_INFO" formation already in the local database, then asks SpreadManager
 * to refresh it. When the refresh succeeds, the fresh formation value is passed to setMemberInfo
 * on the UI thread. A failed refresh calls loadAsyncTextViewError only when nothing was cached to
 * show, so stale data is kept rather than replaced by an error.
 */
package com.britelin.minicooker.activity.spread_activity.help;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.minicooker.activity.spread_activity.manager.SpreadManager;
import com.britelin.minicooker.listener.OnBackListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.UserInfo;

/**
 * Subclasses decide how the member-info JSON string and the error state are shown; both are called
 * on the UI thread.
 */
public abstract class MemberLoadHelp {
    Activity that ;
    SQLiteDatabase db;
    UserInfo userInfo ;
    public MemberLoadHelp(Activity activity ,SQLiteDatabase db, UserInfo userInfo){
        this.that = activity;
        this.db = db;
        this.userInfo = userInfo;
    }
    public void setUserInfo(UserInfo userInfo){
        this.userInfo = userInfo;
    }
    /***
     * 会员信息
     * **/
    public void loadMemberInfo(){
        Formation formationMemberInfo = FormationManager.getFormation("MEMBER_INFO",db);
        // With no cached row, the refresh is forced so that a failure surfaces as an error; with a
        // cached row, the cached value is shown first and a failure stays silent.
        if (formationMemberInfo == null){
            syncMemberInfo(true);
        }else {
            setMemberInfo(formationMemberInfo.value);
            syncMemberInfo(false);
        }
    }

    protected abstract void setMemberInfo(String memberInfoStr);

    protected abstract void loadAsyncTextViewError();

    /***
     * 异步获取会员信息
     * **/
        private void syncMemberInfo(boolean force) {
            // userInfo is read when the request is made, so a setUserInfo call affects only later
            // refreshes.
            SpreadManager.getMemberInfo(userInfo, new OnBackListener() {
                @Override
                public void listener(boolean b) {
                    that.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(b){
                                // On success the formation is read again from db to pick up the
                                // newly stored value, not the one shown earlier.
                                Formation formationMemberInfo = FormationManager.getFormation("MEMBER_INFO",db);
                                setMemberInfo(formationMemberInfo.value);
                            }else {
                                if(force){
                                    loadAsyncTextViewError();
                                }
                            }
                        }
                    });
                }
            },db);
        }


}
