/*
 * Runs the home screen's per-start flow; MainActivity calls exec on every onStart once first-run
 * consent exists. In beginner mode it overlays a GuideView that highlights the first category
 * button, uses the rest as assist views, and gives them all the same empty listener. Otherwise it
 * shows notice and message dialogs in an order set by stored flags and the user's phone binding.
 * It also supplies the persisted device id that the heartbeat sends.
 */
package com.britelin.minicooker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;

import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.GuideView;
import com.britelin.minicooker.listener.GuideViewHViewOnClickListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.UniqueTools;
import com.britelin.minicooker.window.ShootMessageDialog;
import com.britelin.minicooker.window.ShowNotifyDialog;
import com.britelin.minicooker.window.ShowShineNotifyDialog;

/**
 * 主页面每次启动时的初始化
 */
public class MainActivityInit {
    MainActivity that;
    SQLiteDatabase db;

    ShowShineNotifyDialog showShineNotifyDialog;
    ShowNotifyDialog showNotifyDialog;
    ShootMessageDialog shootMessageDialog;

    /**
     * The dialogs are built once here and reused by every exec call.
     */
    public MainActivityInit(MainActivity context,SQLiteDatabase db){
        this.that = context;
        this.db = db;
        showShineNotifyDialog = new ShowShineNotifyDialog(that,"spread");
        showNotifyDialog = new ShowNotifyDialog(that,"phone");
        shootMessageDialog = new ShootMessageDialog(that);
    }
    public void exec(){
        if (that.isBeginnerModel) {
            GuideView guideView = new GuideView(that);
            guideView.setHighView(findViewById(R.id.lysc));
            guideView.setGuideViewHViewOnClickListener(hViewOnClickListener);
            guideView.setTipContent("欢迎来到，新手模式！这里有6个菜品分类，均可点击进入！");
            // Index 0 is the highlighted view, so the assist views cover indexes 1 to
            // ids.length-1; with 10 ids this gives 9 views and 9 listeners.
            View[] views = new View[that.ids.length - 1];
            for (int i = 1; i < that.ids.length; i++) {
                views[i - 1] = findViewById(that.ids[i]);
            }
            guideView.setAssistHighViews(views);
            GuideViewHViewOnClickListener[] listeners = new GuideViewHViewOnClickListener[views.length];
            for (int i = 0; i < listeners.length; i++) {
                listeners[i] = hViewOnClickListener;
            }
            guideView.setAssistHighViewsListener(listeners);
            guideView.show(false);
        }else{
            // Without an INPUT_INVITE_CODE row, the shine dialog comes first, and the phone notice
            // is checked only if that dialog reports it did not open; with the row, the notice is
            // checked directly. The message dialog shows in both cases.
            Formation formation = FormationManager.getFormation("INPUT_INVITE_CODE",db);
            if(formation==null) {
                showShineNotifyDialog.show();
                if (!showShineNotifyDialog.opened)
                    noLoginNoBindPhoneUserShowNotify();
            }else{
                noLoginNoBindPhoneUserShowNotify();
            }
            shootMessageDialog.show();

        }
    }

    private void noLoginNoBindPhoneUserShowNotify(){
        // 未登录或未绑定电话
        UserInfo info = IncludeActivity.getUserInfo(that);
        // The literal text null counts as unbound, just like a null user or phone.
        if(info==null || info.getPhone() == null || info.getPhone().equals("null")){
            // 在数据库没有获取到绑定信息时
            showNotifyDialog.show();
        }
    }


    /**
     * Does nothing, so taps on the highlighted views trigger no action from this class.
     */
    GuideViewHViewOnClickListener hViewOnClickListener= new GuideViewHViewOnClickListener() {
        @Override
        public void onClick(GuideView view, MotionEvent event) {
        }
    };

    /**
     * Lets exec look up views in the owning activity.
     */
    protected <T extends View> T findViewById(int id) {
        return that.findViewById(id);
    }
    /**
     * On the first call it generates an id and stores it under app_unique_psuedo_id; later calls,
     * including the timer thread's, return the first stored row's value.
     */
    public static String createUniquePsuedoID(Context context){
        FormationManager formationManager = new FormationManager(DBHelper.getInstance(context));
        Formation app_unique_psuedo_id = formationManager.getFormation("app_unique_psuedo_id");
        if(app_unique_psuedo_id==null) {
            String m_szLongID = UniqueTools.getUniquePsuedoID();
            formationManager.insert("app_unique_psuedo_id", m_szLongID);
            return m_szLongID;
        }
        return formationManager.findFormationListByKey("app_unique_psuedo_id").get(0).value;
    }
}
