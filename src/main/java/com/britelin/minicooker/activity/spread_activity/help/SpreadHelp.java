/*
 * Fills ReloadTextView widgets on the spread screen with the member's power, the internal child
 * count and the external "have person" count. Each load method first shows the value cached in a
 * local formation ("MEMBER_INFO", "SPREAD_MEMBER_COUNT", "SPREAD_HAVE_PARSON_COUNT") and then asks
 * SpreadManager to refresh it. The sync methods re-read the same formation on success and update
 * the view on the UI thread. On failure they show "点击刷新" and lock the view for clicks, but only
 * when they were forced because nothing was cached.
 */
package com.britelin.minicooker.activity.spread_activity.help;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.britelin.minicooker.activity.spread_activity.manager.SpreadManager;
import com.britelin.minicooker.ext.view.ReloadTextView;
import com.britelin.minicooker.listener.OnBackListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.Member;
import com.britelin.minicooker.pojo.UserInfo;

/**
 * that, db and userInfo are shared by every load and sync method; userInfo can be swapped later
 * through setUserInfo.
 */
public class SpreadHelp {
    Activity that ;
    SQLiteDatabase db;
    UserInfo userInfo ;
    public SpreadHelp(Activity activity ,SQLiteDatabase db, UserInfo userInfo){
        this.that = activity;
        this.db = db;
        this.userInfo = userInfo;
    }
    public void setUserInfo(UserInfo userInfo){
        this.userInfo = userInfo;
    }
    /***
     * 自身权力
     * **/
    public void loadMemberInfo(ReloadTextView textView){
        Formation formationMemberInfo = FormationManager.getFormation("MEMBER_INFO",db);
        // A null formation means no cached value, so the view stays as it is until the forced sync
        // either fills it or marks it as an error.
        if (formationMemberInfo == null){
            syncMemberInfo(textView,true);
        }else {
            setPower(textView,formationMemberInfo.value);
            syncMemberInfo(textView,false);
        }
    }

        /**
         * force is true only when there was no cached value; with a cached value, a failed refresh
         * leaves the cached text in place.
         */
        private void syncMemberInfo(ReloadTextView textView, boolean force) {
            SpreadManager.getMemberInfo(userInfo, new OnBackListener() {
                @Override
                public void listener(boolean b) {
                    that.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(b){
                                Formation formationMemberInfo = FormationManager.getFormation("MEMBER_INFO",db);
                                setPower(textView,formationMemberInfo.value);
                            }else {
                                if(force){
                                    loadAsyncTextViewError(textView);
                                }
                            }
                        }
                    });
                }
            },db);
        }

        private void setPower(ReloadTextView textView, String memberInfo) {
            // The formation value is parsed as a Member JSON object, and only its power is shown.
            Member member = JSON.parseObject(memberInfo, Member.class);
            textView.setText(""+member.getPower());
        }


    /***
     * 下级总数
     * **/
    public void loadInsideChildNodeCount(ReloadTextView textView){
        // Same cache-then-refresh order as loadMemberInfo, using the internal child-count
        // formation.
        Formation formationInsideChildNodeCount = FormationManager.getFormation("SPREAD_MEMBER_COUNT",db);
        if (formationInsideChildNodeCount == null){
            syncInsideChildNodeCount(textView,true);
        }else {
            setTextView(textView,formationInsideChildNodeCount.value);
            syncInsideChildNodeCount(textView,false);
        }
    }
    /***
     * 异步获取内部推广总人数。
     * **/
    public void syncInsideChildNodeCount(ReloadTextView textView,boolean force) {
        // The lambda posts to the UI thread before branching, so both the success and the error
        // update run on the main thread.
        SpreadManager.getInsideChildNodeCount(userInfo, b -> that.runOnUiThread(() -> {
            if(b){
                Formation formationInsideChildNodeCount = FormationManager.getFormation("SPREAD_MEMBER_COUNT",db);
                setTextView(textView,formationInsideChildNodeCount.value);
            }else {
                if(force){
                    loadAsyncTextViewError(textView);;
                }
            }
        }),db);
    }

    /***
     * 外部推广成功总数
     * **/
    public void loadOutsideChildNodeCount(ReloadTextView textView){
        //加载下级总数
        Formation formationChildNodeCount = FormationManager.getFormation("SPREAD_HAVE_PARSON_COUNT",db);
        // The external count uses its own formation key, so it is cached and refreshed apart from
        // the internal count.
        if (formationChildNodeCount == null){
            syncOutsideChildNodeCount(textView,true);
        }else {
            loadHaveParson(textView,formationChildNodeCount.value);
            syncOutsideChildNodeCount(textView,false);
        }
    }
    /***
     * 有人员的 最新信息 更新
     * **/
    public void loadHaveParson(ReloadTextView textView,String haveParsonCount) {
        // Shows a value such as 5 as "共5人" and clears the click lock that an earlier error may
        // have set.
        textView.setText("共"+ haveParsonCount +"人");
        textView.setClickLock(false);
    }

    /***
     * 异步获取外部推广总人数。
     * **/
    public void syncOutsideChildNodeCount(ReloadTextView textView,boolean force) {
        // On success the external count is read back from the formation that the refresh call is
        // expected to have updated.
        SpreadManager.getOutsideChildNodeCount(userInfo, b -> that.runOnUiThread(() -> {
            if(b){
                //加载外部推广成功个数
                Formation formationHaveParsonCount = FormationManager.getFormation("SPREAD_HAVE_PARSON_COUNT",db);
                loadHaveParson(textView,formationHaveParsonCount.value);
            }else {
                if(force){
                    loadAsyncTextViewError(textView);
                }
            }
        }),db);
    }

    /***
     * 异步获取错误。设置textView控件充错状态
     * **/
    public void loadAsyncTextViewError(ReloadTextView textView) {
        // Setting the click lock to true marks the view as being in its retry state;
        // loadHaveParson and setTextView set it back to false once a value is shown.
        textView.setText("点击刷新");
        textView.setClickLock(true);
    }

    /***
     * 设置TextView
     * **/
    public void setTextView(ReloadTextView textView,String childNodeCount) {
        // Formats the count in the same way as loadHaveParson and likewise unlocks the view.
        textView.setText("共" + childNodeCount + "人");
        textView.setClickLock(false);
    }
}
