/*
 * Lets a signed-in user fetch a system invite code, but only once a phone number is bound; a
 * missing phone, or one stored as the text "null", counts as unbound. When unbound, a dialog
 * either closes the page or opens BindPhoneActivity and queues the fetch in runnableList, which
 * onRestart runs after reloading the user info. With a phone present, the code is stored in the
 * static SYSTEM_INVITE_CODE and offered in a confirm dialog. Accepting opens ShowInviteDialog
 * prefilled with it, whose result refreshes VIP status, records INPUT_INVITE_CODE and closes the
 * page.
 */
package com.britelin.minicooker.activity.spread_activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.userinfo_activity.BindPhoneActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.manager.UserInfoManager;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.window.ShowInviteDialog;

import java.util.LinkedList;

public class NoMemberCodeActivity extends AppCompatActivity implements ActivityConstrains {

    Button getSystemInviteButton;
    TextView inviteCodeTextView;
    UserInfoManager userInfoManager;
    FormationManager formationManager;

    /**
     * Assigned in initData, which runs after setListeners, so the listeners may use it because
     * they only read it when clicked.
     */
    NoMemberCodeActivity that;

    /**
     * 获取系统分配的邀请码
     */
    public static String SYSTEM_INVITE_CODE;

    UserInfo userInfo;
    // 需要返回重新执行的任务
    LinkedList<Runnable> runnableList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_member_code);

        findViews();
        setListeners();
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (runnableList != null && runnableList.size() > 0) {
            // The queued callback reads the userInfo field, so it is reloaded first to see a phone
            // bound on the other screen.
            userInfo = IncludeActivity.getUserInfo(this);
            runnableList.removeFirst().run();
        }
    }

    @Override
    public void findViews() {
        getSystemInviteButton = findViewById(R.id.getSystemInviteButton);
        inviteCodeTextView = findViewById(R.id.inviteCodeTextView);
    }

    @Override
    public void setListeners() {
        getSystemInviteButton.setOnClickListener(v -> {
            checkUserPhone(() -> {
                // 检查手机号是否绑定
                if (null != userInfo && null != userInfo.getPhone() && !userInfo.getPhone().equals("null")) {
                    SYSTEM_INVITE_CODE = getSystemInvite();
                    XmjsTools.showAlterDialog(that, "提示", "获取到邀请码" + SYSTEM_INVITE_CODE + ",点击直接使用当前邀请码?", "直接使用", "暂不使用", new OnDialogSelectedListener() {
                        @Override
                        public void selectedListener(boolean leftOrRight) {
                            // A true choice opens the invite dialog with the fetched code; false
                            // just closes the page.
                            if (leftOrRight) {
                                new ShowInviteDialog(that, (res, inviteCode) -> {
                                    userInfoManager.getUserIsVip(userInfo, null);
                                    // This record is what SpreadActivity looks up to decide a code
                                    // was entered, so it stops asking for one.
                                    formationManager.insert("INPUT_INVITE_CODE", "INPUT_INVITE_CODE");
                                    finish();
                                }, SYSTEM_INVITE_CODE).show();
                            } else {
                                finish();
                            }
                        }
                    });
                }
            });
        });
    }


    @Override
    public void initData() {
        that = this;
        // The field is static and outlives any single page, so each new page clears the code a
        // previous one left.
        SYSTEM_INVITE_CODE = null;
        runnableList = new LinkedList<>();
        userInfoManager = new UserInfoManager(DBHelper.getInstance(that));
        formationManager = new FormationManager(DBHelper.getInstance(that));
    }

    private void checkUserPhone(Runnable callBack) {
        userInfo = IncludeActivity.getUserInfo(this);
        if (null == userInfo || null == userInfo.getPhone() || userInfo.getPhone().equals("null")) {
            XmjsTools.showAlterDialog(this, "请绑定手机", "绑定手机后即可获取系统邀请码！", "取消", "去绑定", new OnDialogSelectedListener() {
                @Override
                public void selectedListener(boolean leftOrRight) {
                    if (leftOrRight) {
                        // The "取消" choice closes the page; the other opens the bind screen.
                        finish();
                    } else {
                        // 跳转到手机绑定界面
                        Intent i = new Intent(that, BindPhoneActivity.class);
                        that.startActivity(i);
                        // The callback is queued, not run, so it repeats on return; onRestart runs
                        // it and re-checks the phone.
                        runnableList.addLast(callBack);
                    }
                }
            });
        } else {
            callBack.run();
        }
    }

    /**
     * Every call returns the same fixed code.
     */
    private String getSystemInvite() {
        return "8899";
    }
}
