/*
 * Runs the promotion page: three reloadable counters, buttons to the child, intention and account
 * lists, and a share action for invite text. Each start, unless login failed, initData rebuilds
 * the helper and both dialogs and reloads the counters. A first visit shows the service intro;
 * accepting records FIRST_COME_IN_SPREAD and moves on to the invite dialog, while declining or
 * closing it finishes the page. The invite dialog shows only while no INPUT_INVITE_CODE record
 * exists, and closing it without one also finishes the page. An accepted code shows a share
 * message, broadcasts a formula sync, refreshes VIP status, writes the record and reloads the
 * counters.
 */
package com.britelin.minicooker.activity.spread_activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.FilterLoginActivity;
import com.britelin.minicooker.activity.spread_activity.help.SpreadHelp;
import com.britelin.minicooker.activity.spread_activity.manager.SpreadManager;
import com.britelin.minicooker.ext.view.ReloadTextView;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.register.support.SyncHaveFormula;
import com.britelin.minicooker.window.ShootMessageDialog;
import com.britelin.minicooker.window.ShowInviteDialog;
import com.britelin.minicooker.window.SpreadServicesInfoDialog;

public class SpreadActivity extends FilterLoginActivity implements ActivityConstrains {

    Button inviteFriendButton, childrenActivityButton, intentionPayButton, accountButton;

    ReloadTextView child_countTextView;
    ReloadTextView have_parsonTextView;
    ReloadTextView powerTextView;

    SpreadActivity that;
    ShowInviteDialog showInviteDialog;
    FormationManager formationManager;
    SpreadHelp spreadHelp;

    SpreadServicesInfoDialog spreadServicesInfoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spread);

        findViews();
        setListeners();
    }


    @Override
    public void findViews() {
        inviteFriendButton = findViewById(R.id.inviteFriend);

        child_countTextView = findViewById(R.id.child_count);
        have_parsonTextView = findViewById(R.id.have_parson);
        powerTextView = findViewById(R.id.power);

        childrenActivityButton = findViewById(R.id.childrenActivityButton);
        intentionPayButton = findViewById(R.id.intentionPayButton);
        accountButton = findViewById(R.id.accountButton);
    }

    @Override
    public void setListeners() {
        inviteFriendButton.setOnClickListener(v -> {
            createInvite();
        });


        // Tapping a counter reloads just that value into the tapped view.
        child_countTextView.setOnClickListener((v) -> { spreadHelp.loadInsideChildNodeCount((ReloadTextView) v); });
        have_parsonTextView.setOnClickListener((v) -> { spreadHelp.loadOutsideChildNodeCount((ReloadTextView) v); });
        powerTextView.setOnClickListener((v) -> { spreadHelp.loadMemberInfo((ReloadTextView) v); });

        // 跳转到下级列表界面
        childrenActivityButton.setOnClickListener(v -> {
            Intent i = new Intent(that, ChildrenActivity.class);
            startActivity(i);
        });

        // 跳转到意向客户列表界面
        intentionPayButton.setOnClickListener(v -> {
            Intent i = new Intent(that, IntentionActivity.class);
            startActivity(i);
        });

        // 跳转到收益明细列表
        accountButton.setOnClickListener(v -> {
            Intent i = new Intent(that, AccountActivity.class);
            startActivity(i);
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // When the inherited login check failed, nothing is built and no dialog is shown.
        if (loginFailure) {
            return;
        }

        initData();

        // 判断是否已经进入
        if (!formationManager.exist("FIRST_COME_IN_SPREAD")) {
            showSpreadServicesInfo();
        } else {
            showInviteDialog();
        }

        // 设置用户信息
        spreadHelp.setUserInfo(userInfo);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (showInviteDialog != null && showInviteDialog.isShowing()) {
            // A code may have been recorded while the page was hidden, such as by
            // NoMemberCodeActivity. The stop listener is removed before dismissing so that closing
            // the dialog here does not finish the page.
            if (formationManager.getFormation("INPUT_INVITE_CODE") != null) {
                showInviteDialog.setOnStopListener(null);
                showInviteDialog.dismiss();
            }
        }
    }

    // 获取邀请内容
    private void createInvite() {
        SpreadManager spreadManager = new SpreadManager();
        // The callback reads the synced invite text from the "invite_content" record. If no record
        // exists it reports a network error, otherwise it opens a share chooser.
        spreadManager.syncSpreadContent(userInfo, success -> {
            Formation formation = FormationManager.getFormation("invite_content", db);
            if (null != formation) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, formation.value);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chooser start is posted to the main thread, as the sync callback may arrive
                // on another thread.
                runOnUiThread(() -> {
                    startActivity(Intent.createChooser(intent, getTitle()));
                });
            } else {
                netError();
            }
        }, this, true);
    }


    @Override
    public void initData() {
        that = this;
        spreadHelp = new SpreadHelp(this, db, userInfo);
        formationManager = new FormationManager(dbHelper);
        // Dialogs an earlier start left showing close first, without the stop listeners that
        // finish this page, so that the new ones do not stack on them.
        if (showInviteDialog != null) {
            showInviteDialog.setOnStopListener(null);
            showInviteDialog.dismiss();
            // Both dialogs are created together below, so this one is non-null whenever the invite
            // dialog is.
            spreadServicesInfoDialog.setOnStopListener(null);
            spreadServicesInfoDialog.dismiss();
        }
        showInviteDialog = new ShowInviteDialog(that, (res, inviteCode) -> {
            // Removed first so that closing the dialog after this result no longer finishes the
            // page.
            showInviteDialog.setOnStopListener(null);

            if (res) {
                // 展示转发信息
                ShootMessageDialog shootMessageDialog = new ShootMessageDialog(that, userInfo.getUsername());
                shootMessageDialog.show();
                // 发送配方同步广播
                SyncHaveFormula.syncStatus = 1;
                Intent i = new Intent("com.britelin.minicooker.register.FormulaSyncReceiver.SYNC_FORMULA");
                // Naming the component makes the broadcast explicit, so a receiver declared in the
                // manifest can get it on newer Android versions, which do not deliver implicit
                // ones to such receivers.
                i.setComponent(new ComponentName("com.britelin.minicooker", "com.britelin.minicooker.register.FormulaSyncReceiver"));
                sendBroadcast(i);
                Log.e("发送广播","发送广播");



                // 输入了邀请码
                userInfoManager.getUserIsVip(userInfo,null);

                // With this record, later starts skip the invite dialog and the stop listener no
                // longer finishes the page.
                formationManager.insert("INPUT_INVITE_CODE", "INPUT_INVITE_CODE");

                // The counters are reloaded because entering a code can change the values they
                // show.
                spreadHelp.loadInsideChildNodeCount(child_countTextView);
                spreadHelp.loadOutsideChildNodeCount(have_parsonTextView);
                spreadHelp.loadMemberInfo(powerTextView);
            }
        }, true);
        // Finishes only when no code was recorded, but showInviteDialog replaces this listener
        // with one that finishes unconditionally.
        showInviteDialog.setOnStopListener(success -> {
            // 判断是否输入了邀请码
            Formation formation = formationManager.getFormation("INPUT_INVITE_CODE");
            if (null == formation) {
                // 关闭当前页面
                finish();
            }
        });

        // Accepting the intro records the first visit so it is not shown again, then goes on to
        // the invite dialog; declining closes the page.
        spreadServicesInfoDialog = new SpreadServicesInfoDialog(that, (success) -> {
            if (success) {
                formationManager.insert("FIRST_COME_IN_SPREAD", "FIRST_COME_IN_SPREAD");
                showInviteDialog();
            } else {
                finish();
            }
        });

        // These run on every start, so the counters refresh each time the page comes back.
        spreadHelp.loadInsideChildNodeCount(child_countTextView);
        spreadHelp.loadOutsideChildNodeCount(have_parsonTextView);
        spreadHelp.loadMemberInfo(powerTextView);
    }

    /**
     * 展示推广服务介绍
     */
    private void showSpreadServicesInfo() {
        // Closing the intro by any means other than its result callback leaves the page.
        spreadServicesInfoDialog.setOnStopListener((success -> {
            finish();
        }));
        spreadServicesInfoDialog.show();
    }

    private void showInviteDialog() {
        // Shown only while no code is recorded; the listener set after showing finishes the page
        // whenever the dialog stops, unless the result callback cleared it first.
        if (formationManager.getFormation("INPUT_INVITE_CODE") == null) {
            showInviteDialog.show();
            showInviteDialog.setOnStopListener((success -> {
                finish();
            }));
        }
    }
}
