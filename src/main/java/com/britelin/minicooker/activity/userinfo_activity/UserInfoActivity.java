/*
 * Shows the signed-in user's id, nickname, username, head image and VIP status, and wires each
 * menu entry to open another screen, trigger a formula sync broadcast, log out, or start the
 * invite flow. onCreate runs findViews, setListeners, initData and initVip in that order.
 * Listeners need the views found first, and initVip needs the managers and userInfo that initData
 * creates. VIP status comes from a cached "vip_info" formation when present, else from
 * UserInfoManager.getUserIsVip, and either way it lands in getUserVipListener, which updates the
 * labels on the UI thread. The invite dialogs built in initData share createInvite, which fetches
 * share text and opens a system share chooser.
 */
package com.britelin.minicooker.activity.userinfo_activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.FilterActivity;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.base.ShowSyncStatusActivity;
import com.britelin.minicooker.activity.config_activity.BluetoothActivity;
import com.britelin.minicooker.activity.formula_activity.ShoppingCarActivity;
import com.britelin.minicooker.activity.red_packet.RedPacketRecordActivity;
import com.britelin.minicooker.activity.spread_activity.AccountActivity;
import com.britelin.minicooker.activity.spread_activity.SpreadActivity;
import com.britelin.minicooker.activity.spread_activity.manager.SpreadManager;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.listener.GetUserVipListener;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.listener.ShowInviteDialogListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.manager.UserInfoManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.register.support.SyncHaveFormula;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.CacheRead;
import com.britelin.minicooker.util2.ExecutionLimit;
import com.britelin.minicooker.window.ShootMessageDialog;
import com.britelin.minicooker.window.ShowInviteDialog;
import com.britelin.minicooker.window.ShowVipDialog;
import com.britelin.minicooker.window.SimpleDialog;

import java.io.File;

/**
 * 用户信息主页面。用于显示用户信息，并且有导航到其他功能的按钮。
 */
public class UserInfoActivity extends ShowSyncStatusActivity implements ActivityConstrains {
    /**
     * Writable database opened in initData; createInvite reads the "invite_content" formation from
     * it.
     */
    SQLiteDatabase db;

    /**
     * Self-reference set in findViews so that lambdas and anonymous classes can pass this activity
     * as a Context; it is null until findViews runs.
     */
    UserInfoActivity that;
    /**
     * Current user loaded in initData through IncludeActivity.getUserInfo; the invite callbacks,
     * the VIP lookup and createInvite all read it.
     */
    UserInfo userInfo = null;

    UserInfoManager userInfoManager = null;
    FormationManager formationManager = null;

    TextView bandPhoneText = null;
    TextView myOrderTextView = null;

    //购物车菜单
    TextView shopCart = null;

    TextView bluetoothButton = null;


    //同步配方
    TextView syncButton = null;
    TextView spreadButton = null;
    TextView getFreeOfChargeTimeButton = null;

    TextView redPacketRecord = null;
    TextView accountButton = null;

    CacheRead cacheRead = null;

    Button quitButton = null;
    TextView inviteTextView = null;
    ShowInviteDialog showInviteDialog = null;
    SimpleDialog inviteCodeUsedDialog = null;
    SimpleDialog inviteChoiceDialog = null;
    /**
     * Callback fed either by initVip from cached JSON or by getUserIsVip. It switches on vipGroup:
     * "pay" shows the permanent-VIP label, "temp" shows vipType.vipName plus lastDate as the
     * expiry line, and "normal" shows the ordinary-user label. Any other value leaves the labels
     * unchanged. View updates are wrapped in runOnUiThread because the callback may arrive off the
     * main thread.
     */
    GetUserVipListener getUserVipListener = new GetUserVipListener() {
        @Override
        public void getUserVipListener(com.alibaba.fastjson.JSONObject jsonObject) {
            String vipGroup = jsonObject.getString("vipGroup");
            TextView vipGroupTextView = (TextView) findViewById(R.id.vipGroup);
            switch (vipGroup) {
                case "pay":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vipGroupTextView.setText("永久VIP");
                        }
                    });

                    break;
                case "temp":
                    // The temp branch looks up the view and reads the nested vipType object before
                    // posting, so only the setText calls run inside the UI-thread Runnable.
                    TextView textView = (TextView) findViewById(R.id.lastDate);
                    com.alibaba.fastjson.JSONObject vipType = jsonObject.getJSONObject("vipType");
                    String vipName = vipType.getString("vipName");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vipGroupTextView.setText(vipName);
                            textView.setText("到期时间:" + jsonObject.getString("lastDate"));
                        }
                    });
                    break;
                case "normal":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vipGroupTextView.setText("普通用户");
                        }
                    });
                    break;
            }
            // The VIP block is made visible after every branch, including an unrecognized
            // vipGroup, so it stays hidden until the first result arrives.
            runOnUiThread(() -> findViewById(R.id.vipLayout).setVisibility(View.VISIBLE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        findViews();
        setListeners();
        initData();
        // Passes null to FilterActivity.setActivity, as the logout handler also does before
        // finishing.
        FilterActivity.setActivity(null);
        initVip();
    }

    @Override
    public void findViews() {
        this.that = this;
        this.bandPhoneText = findViewById(R.id.bandPhone);
        // Created here because setListeners uses it for every menu icon.
        this.cacheRead = new CacheRead();
        this.myOrderTextView = findViewById(R.id.myOrder);
        //购物车
        this.shopCart = findViewById(R.id.shopCart);

        this.bluetoothButton = findViewById(R.id.bluetooth);
        //同步配方
        this.syncButton = findViewById(R.id.sync);
        this.quitButton = findViewById(R.id.quit);
        this.inviteTextView = findViewById(R.id.invite);
        this.spreadButton = findViewById(R.id.spread);
        this.getFreeOfChargeTimeButton = findViewById(R.id.getFreeOfChargeTimeButton);
        this.redPacketRecord = findViewById(R.id.redPacketRecord);
        this.accountButton = findViewById(R.id.accountButton);
    }

    @Override
    public void setListeners() {
        this.bandPhoneText.setOnClickListener(v -> startActivity(new Intent(that, BindPhoneActivity.class)));
        // Each menu entry is paired with an image file name that is handed to
        // CacheRead.setTextViewImage together with its view.
        cacheRead.setTextViewImage(this, this.bandPhoneText, "手机.jpg");

        //设置我的订单。查看订单。
        this.myOrderTextView.setOnClickListener(v -> {
            Intent i = new Intent(that, OrderListActivity.class);
            startActivity(i);
        });
        cacheRead.setTextViewImage(that, this.myOrderTextView, "订单.jpg");

        this.shopCart.setOnClickListener(v -> AndroidTools.showActivity(that, ShoppingCarActivity.class));
        cacheRead.setTextViewImage(that, this.shopCart, "购物车.jpg");

        this.bluetoothButton.setOnClickListener(v -> {
            Intent i = new Intent(that, BluetoothActivity.class);
            startActivity(i);
        });
        cacheRead.setTextViewImage(that, this.bluetoothButton, "机器.jpg");
        cacheRead.setTextViewImage(that, this.syncButton, "同步.jpg");
        this.syncButton.setOnClickListener(v -> {
            //限制一分钟只能同步三次。
            ExecutionLimit executionLimit = ExecutionLimit.getInstance(1, 3);
            // When the limit is exceeded, a message is shown and the handler returns, so
            // syncStatus is not touched and nothing is broadcast.
            if (!executionLimit.execution()) {
                XmjsTools.messageShow(that, "请不要频繁同步", "1分钟只能同步3次！");
                return;
            }
            //发送广播同步配方
            SyncHaveFormula.syncStatus = 1;
            //发送广播给FormulaSyncReceiver去同步配方。
            Intent i = new Intent("com.britelin.minicooker.register.FormulaSyncReceiver.SYNC_FORMULA");
            // Naming the receiver class in this package as an explicit component makes the
            // broadcast go only to that component, not to any app listening for the action string.
            i.setComponent(new ComponentName("com.britelin.minicooker", "com.britelin.minicooker.register.FormulaSyncReceiver"));
            sendBroadcast(i);
            Log.e("发送广播", "发送广播");
            // startLoadingSync comes from ShowSyncStatusActivity; it is called right after the
            // broadcast is sent.
            that.startLoadingSync();

        });

        this.quitButton.setOnClickListener(view -> {
            XmjsTools.showAlterDialog(that, "退出调味宝", "确定要退出吗？", "是", "否", new OnDialogSelectedListener() {
                @Override
                public void selectedListener(boolean status) {
                    // Logout happens only on the affirmative choice: a fresh UserInfoManager calls
                    // quit, the FilterActivity reference is cleared and this screen finishes. The
                    // negative choice does nothing.
                    if (status) {
                        UserInfoManager userInfoManager = new UserInfoManager(DBHelper.getInstance(that));
                        userInfoManager.quit();
                        FilterActivity.setActivity(null);
                        finish();
                    }
                }
            });
        });
        cacheRead.setTextViewImage(that, this.inviteTextView, "邀请.jpg");
        // showInviteDialog is assigned in initData, which runs after setListeners but still inside
        // onCreate, before any click can be delivered.
        this.inviteTextView.setOnClickListener(view -> showInviteDialog.show());

//        分享推广有礼专属页面
        this.spreadButton.setOnClickListener(v -> {
            Intent i = new Intent(that, SpreadActivity.class);
            startActivity(i);
        });
        cacheRead.setTextViewImage(that, this.spreadButton, "推广有礼.jpg");

//        获取免费时间
        this.getFreeOfChargeTimeButton.setOnClickListener(view -> {
            Intent i = new Intent(that, GetFreeOfChargeTimeActivity.class);
            startActivity(i);
        });
        cacheRead.setTextViewImage(that, this.getFreeOfChargeTimeButton, "获取免费时长.jpg");


        //        红包记录页面
        this.redPacketRecord.setOnClickListener(view -> {
            Intent i = new Intent(that, RedPacketRecordActivity.class);
            startActivity(i);
        });
        cacheRead.setTextViewImage(that, this.redPacketRecord, "红包记录.jpg");


//        账户
        this.accountButton.setOnClickListener(v -> {
            startActivity(new Intent(that, AccountActivity.class));
        });
        cacheRead.setTextViewImage(that, this.accountButton, "收益.jpg");
    }

    @Override
    public void initData() {
        // Sets up the database, the managers and the user, fills the header views, and builds the
        // invite dialogs that the click handlers and createInvite depend on.
        DBHelper dbHelper = DBHelper.getInstance(this);
        this.db = dbHelper.getWritableDatabase();
        this.formationManager = new FormationManager(dbHelper);
        this.userInfoManager = new UserInfoManager(dbHelper);
        this.userInfo = IncludeActivity.getUserInfo(this);
        TextView useridTextView = findViewById(R.id.userid);
        TextView nickNameTextView = findViewById(R.id.nickName);
        TextView usernameTextView = findViewById(R.id.username);
        // userInfo is used directly, so getUserInfo is expected to return a user at this point.
        useridTextView.setText("(id:" + userInfo.getId() + ")");
        nickNameTextView.setText(userInfo.getNickname());
        usernameTextView.setText(userInfo.getUsername());
        // The head image is loaded from Constant.RES_IMAGE_URL only when the file exists;
        // otherwise the layout's own image stays.
        File imageFile = new File(Constant.RES_IMAGE_URL, "headimg.jpg");
        ImageView headimgView = findViewById(R.id.headimg);
        if (imageFile.exists()) {
            Glide.with(this).load(imageFile).into(headimgView);
        }
        // Shown after a failed invite-code check. It has no left label; the right button
        // (leftOrRight false) starts createInvite, and every choice dismisses the dialog.
        inviteCodeUsedDialog = new SimpleDialog(that, "\t一个用户只能使用一次邀请码。\n您还可以邀请朋友一起来，可以不限次数获取权限！", null,
                "邀请朋友", new OnDialogSelectedListener() {
            @Override
            public void selectedListener(Dialog dialog, boolean leftOrRight) {
                if (leftOrRight == false) {
                    createInvite();
                }
                dialog.dismiss();
            }
        });
        showInviteDialog = new ShowInviteDialog(that, new ShowInviteDialogListener() {
            @Override
            public void clickCheckInvite(boolean res, String inviteCode) {
                if (res) {
                    ShootMessageDialog shootMessageDialog = new ShootMessageDialog(that, userInfo.getUsername());
                    shootMessageDialog.show();
                    //发送广播同步配方
                    SyncHaveFormula.syncStatus = 1;
                    Intent i = new Intent("com.britelin.minicooker.register.FormulaSyncReceiver.SYNC_FORMULA");
                    i.setComponent(new ComponentName("com.britelin.minicooker", "com.britelin.minicooker.register.FormulaSyncReceiver"));
                    sendBroadcast(i);
                    Log.e("发送广播", "发送广播");
                    that.startLoadingSync();
                    userInfoManager.getUserIsVip(userInfo, getUserVipListener);
                    // Stores INPUT_INVITE_CODE as both the formation key and its value.
                    formationManager.insert("INPUT_INVITE_CODE", "INPUT_INVITE_CODE");
                } else {

                    inviteCodeUsedDialog.show();
                }
            }
        });
        // Two-way choice: the left button opens the code-entry dialog and the right one shares an
        // invite. Either way the dialog is dismissed.
        inviteChoiceDialog = new SimpleDialog(that, "录入邀请码 或 者邀请朋友", "我要录入邀请码", "我要邀请朋友来注册",
                new OnDialogSelectedListener() {
                    @Override
                    public void selectedListener(Dialog dialog, boolean leftOrRight) {
                        if (leftOrRight) {
                            showInviteDialog.show();
                        } else {
                            createInvite();
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Prefers the cached "vip_info" formation, parsed as JSON, which fills the labels
     * synchronously. Without it, it asks userInfoManager and waits for the callback. It also wires
     * the look view to open a new ShowVipDialog on each click.
     */
    private void initVip() {

        Formation formation = this.formationManager.getFormation("vip_info");
        if (formation != null) {
            com.alibaba.fastjson.JSONObject jsonObject = JSONObject.parseObject(formation.value);
            getUserVipListener.getUserVipListener(jsonObject);
        } else {
            this.userInfoManager.getUserIsVip(this.userInfo, this.getUserVipListener);
        }
        findViewById(R.id.look).setOnClickListener(v->{
            ShowVipDialog showVipDialog = new ShowVipDialog(that);
            showVipDialog.show();
        });
    }

    /**
     * Asks SpreadManager to sync share content for the user. On success it reads "invite_content"
     * from the local database and sends it as plain text through a chooser titled with this
     * activity's title. On failure it shows a network-error message.
     */
    private void createInvite() {
        SpreadManager spreadManager = new SpreadManager();
        spreadManager.syncSpreadContent(userInfo, success -> {
            if (success) {
//                创建intent，然后分享这个app出去。
                Formation formation = FormationManager.getFormation("invite_content", this.db);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(intent.EXTRA_TEXT, formation.value);
                // The callback may run off the main thread, so both the chooser launch and the
                // error message are posted with runOnUiThread.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                runOnUiThread(() -> startActivity(Intent.createChooser(intent, getTitle())));
            } else {
                runOnUiThread(() -> XmjsTools.messageShow(that, "网络连接失败", "请重试！"));
            }
        }, that);
    }

    @Override
    protected void onDestroy() {
        // Pairs with ExecutionLimit.getInstance in the sync handler, calling destroy before the
        // activity itself is torn down.
        ExecutionLimit.destroy();
        super.onDestroy();
    }
}
