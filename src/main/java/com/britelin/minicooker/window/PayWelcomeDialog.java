/*
 * Shows a full-screen purchase screen for one formula, which must be supplied through
 * setFormulaEntry before the dialog is shown. onCreate builds the window, binds the views and
 * buttons and creates the main-thread handler; onStart then loads the formula image and name and
 * starts run() as a once-a-second poll. The poll shows a progress box while a data sync is running
 * and, once the formula exists in local storage, closes the box and offers to open it. Buying goes
 * through a confirm box, a login check against the server, a shopping-cart insert and the order
 * screen; other buttons open the VIP, intention and free-time screens.
 */
package com.britelin.minicooker.window;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.base.ShowSyncStatusActivity;
import com.britelin.minicooker.activity.formula_activity.help.Formula_Info_page2_Util;
import com.britelin.minicooker.activity.pay.OpenVipActivity;
import com.britelin.minicooker.activity.pay.OrderActivity;
import com.britelin.minicooker.activity.spread_activity.IntentionActivity;
import com.britelin.minicooker.activity.userinfo_activity.GetFreeOfChargeTimeActivity;
import com.britelin.minicooker.activity.userinfo_activity.MainLoginActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.manager.ShoppingCartManager;
import com.britelin.minicooker.pojo.FormulaEntry;
import com.britelin.minicooker.pojo.ShoppingCart;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.CacheRead;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 缴费界面
 **/
public class PayWelcomeDialog extends Dialog implements Runnable, ActivityConstrains {
    private Activity context;
    /**
     * Read once here and may be null when no one is logged in; the purchase path reads it again,
     * so a login made after construction is still used.
     */
    private UserInfo userInfo;

    public PayWelcomeDialog(Activity context) {
        super(context, R.style.Theme_AppCompat);
        this.context = context;
        userInfo = IncludeActivity.getUserInfo(context);
        // Each manager wraps the DBHelper returned by getInstance; the cart manager is written on
        // a confirmed purchase, and the formula manager is what the poll and the buy button query.
        shoppingCartManager = new ShoppingCartManager(DBHelper.getInstance(context));
        formulaManager = new FormulaManager(DBHelper.getInstance(context));
        formationManager = new FormationManager(DBHelper.getInstance(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before findViews looks up widgets, and listeners need those
        // widgets, so this order is fixed; initData also creates the handler that onStart needs.
        super.onCreate(savedInstanceState);
        dialogInit();
        findViews();
        setListeners();
        initData();
    }

    /**
     * Created in initData on the thread running onCreate, so run() and its reposts execute on the
     * UI thread; onStop removes its pending callbacks.
     */
    private Handler handler;

    /**
     * 中部图像控件对象（副）
     */
    ImageView midImageView = null;


    /**
     * 配方名称对象
     */
    TextView formulaNameTextView = null;

    /**
     * 永久VIP图片对象
     */
    ImageView 永久VIPImageView = null;

    /**
     * Dialog初始化
     */
    private void dialogInit() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_pay_welcome);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Looks up the watermarked image by the formula code plus the .jpg suffix, so formulaEntry
     * must be set; the view is made visible once the load is requested, undoing the INVISIBLE set
     * in onStop.
     */
    private void loadMidImage() {
        // 加载带文字水印的配方原图，回调不在主线程时切回主线程显示
        CacheRead.setFormulaPrimevalImageAddTextWatermark(formulaEntry.getCode() + ".jpg",
                (file, data, flag) -> {
                    // A true flag takes the direct path; only the other path wraps the Glide call
                    // in a catch, where a failure is printed and the view is still shown.
                    if (flag) {
                        Glide.with(context).load(file).into(midImageView);
                        midImageView.setVisibility(View.VISIBLE);
                    } else {
                        context.runOnUiThread(() -> {
                            try {
                                Glide.with(context).load(file).into(midImageView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            midImageView.setVisibility(View.VISIBLE);
                        });
                    }
                });
    }

    private void showPayDialog() {
        new SimpleDialog(context,
                "确定购买【" + formulaEntry.getName() + "】吗？",
                "取消",
                "确定",
                new OnDialogSelectedListener() {
            @Override
            public void selectedListener(Dialog dialog, boolean leftOrRight) {
                if (!leftOrRight) {
                    // A false choice is the purchase path. The user is read again at this moment;
                    // with no user the login tip replaces the purchase, and the confirm box is
                    // closed before returning.
                    userInfo = IncludeActivity.getUserInfo(context);
                    if (userInfo == null) {
                        showDialogTip();
                        dialog.dismiss();
                        return;
                    }
                    submit(userInfo);
                }
                // Reached for the cancel choice and after submit starts, so the confirm box closes
                // in both cases.
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Sends the stored username and token to the login-check endpoint; only a reply of exactly 1
     * adds the formula to the cart and opens the order screen.
     */
    private void submit(UserInfo userInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("username", userInfo.getUsername());
        map.put("token", userInfo.getToken());
        AndroidTools.getDataAsync("https://www.recipe-host.example/app/client/checkLogin", new OkHttpResponseListener() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A reply of 1 means the username and token are accepted; any other body, an
                // error page too, asks for the login again.
                String res = response.body().string();
                if (res.equals("1")) {
                    // 加入购物车
                    shoppingCartManager.insertShoppingCart(
                            new ShoppingCart(formulaEntry.getCode(),
                            formulaEntry.getName()));
                    // 跳转订单界面
                    Intent i = new Intent(context, OrderActivity.class);
                    // OrderActivity receives an array even for a single formula, e.g. a code of
                    // F12 becomes {"F12"}.
                    i.putExtra("codes", new String[]{formulaEntry.getCode()});
                    context.startActivity(i);
                } else {
                    // The tip builds a dialog, so it is posted to the UI thread instead of running
                    // inside the response callback.
                    context.runOnUiThread(() -> showDialogTip());
                }
            }
        }, map);
    }

    public void showDialogTip() {
        XmjsTools.showAlterDialog(context,
                "请重新登录",
                "未登录，或已经过期。",
                "现在登录", "不登录",
                onDialogSelectedListener);
    }

    OnDialogSelectedListener onDialogSelectedListener = new OnDialogSelectedListener() {
        @Override
        public void selectedListener(boolean status) {
            // A true status opens the login screen; a false one does nothing.
            if (status) {
                Intent i = new Intent(context, MainLoginActivity.class);
                context.startActivity(i);
            }
        }
    };

    /**
     * One poll step. While a sync runs it shows a single progress box, reusing the existing one
     * instead of stacking a new box each second, and otherwise closes any box left open. If the
     * formula is now stored locally, the box is closed, the opened-successfully prompt is shown
     * and no further step is posted; otherwise the next step runs 1000 ms later. A formula already
     * owned when the dialog starts triggers the prompt on the first step.
     */
    @Override
    public void run() {
        // 判断是否是还在同步数据的过程中
        if (ShowSyncStatusActivity.isSyncing()) {
            // 同步数据旋转进度框
            if (progressDialog == null)
                progressDialog = XmjsTools.showProgressDialog(context,
                        "提示",
                        "配方正在同步中，请等待!",
                        false);
        } else {
            // Called on the UI thread, runOnUiThread runs the closer at once, so progressDialog is
            // null before the existence check below.
            context.runOnUiThread(closeProgressDialog);
        }
        if (formulaManager.isExistFormula(formulaEntry.getCode())) {
            // 关闭正在同步列表的进度对话框
            context.runOnUiThread(closeProgressDialog);
            // 显示提示框
            showInFormulaDialog("配方【" + formulaEntry.getName() + "】已开通成功");
        } else {
            // Rescheduling only here keeps the poll going until the formula appears or onStop
            // removes the callback.
            handler.postDelayed(this, 1000);
        }
    }

    /**
     * 用户端已经拥有配方，对话框提示
     */
    private void showInFormulaDialog(String title) {
        // Either button also dismisses this purchase dialog; only the enter choice logs a
        // stay-time record with 0 and opens the formula page by code and id.
        XmjsTools.showAlterDialog(context,
                title,
                "现在是否点击进入菜谱",
                "进入", "取消",
                new OnDialogSelectedListener() {
                    @Override
                    public void selectedListener(boolean leftOrRight) {
                        if (leftOrRight) {
                            formulaManager.stayTimeRecord(formulaEntry.getCode(),
                                    "菜谱列表单击（已拥有）",
                                    0,
                                    userInfo);
                            // 进入配方页面
                            formula_info_page2_util.inFormulaPage(formulaEntry.getCode(),
                                    formulaEntry.getId().toString());
                        }
                        PayWelcomeDialog.this.dismiss();
                    }
                });
    }

    /**
     * Non-null only while the sync progress box is shown; closeProgressDialog resets it to null so
     * a later sync can create a new box.
     */
    ProgressDialog progressDialog;

    /**
     * 关闭进度对话框
     */
    Runnable closeProgressDialog = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        loadMidImage();
        // 配方名称对象
        formulaNameTextView.setText(formulaEntry.getName());
        // The first poll step waits one second, and each step reposts itself.
        handler.postDelayed(this, 1000);
    }

    @Override
    protected void onStop() {
        // Removing the pending step stops the poll while the dialog is hidden; onStart restarts
        // it.
        handler.removeCallbacks(this);
        super.onStop();
        midImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * 本次需要访问的配方实体类
     */
    FormulaEntry formulaEntry;

    /**
     * Must be called before show(), because onStart and the button paths read formulaEntry without
     * a null check.
     */
    public void setFormulaEntry(FormulaEntry formulaEntry) {
        this.formulaEntry = formulaEntry;
    }

    Button formulaPayButton;
    Button vipPayButton;
    Button intentionPayButton;
    Button freeOfChargeTimeButton;

    @Override
    public void findViews() {
        midImageView = (ImageView) findViewById(R.id.formulaImageView);

        // 配方名称对象
        formulaNameTextView = (TextView) findViewById(R.id.formulaNameTextView);

        // 永久VIP图片对象
        永久VIPImageView = (ImageView) findViewById(R.id.永久VIPImageView);

        formulaPayButton = (Button) findViewById(R.id.formulaPayButton);
        vipPayButton = (Button) findViewById(R.id.vipPayButton);
        intentionPayButton = (Button) findViewById(R.id.intentionPayButton);
        freeOfChargeTimeButton = (Button) findViewById(R.id.freeOfChargeTimeButton);
    }

    /**
     * Only the formula and VIP buttons are blocked during a sync, showing a wait message; the
     * intention and free-time buttons always open their screens.
     */
    @Override
    public void setListeners() {
        // 购买本对话框配方
        formulaPayButton.setOnClickListener(view -> {
            // 同步过程中不允许点击配方查看具体信息
            if (ShowSyncStatusActivity.isSyncing()) {
                XmjsTools.messageShow(context, "提示", "配方正在同步中，请等待!");
                return;
            }

            // 判断是否用户端已经拥有配方
            if (formulaManager.isExistFormula(formulaEntry.getCode())) {
                // 提示已拥有该配方
                showInFormulaDialog("配方【" + formulaEntry.getName() + "】");
            } else {
                // 显示是否需要购买配方对话框
                showPayDialog();
            }
        });

        // 永久VIP
        vipPayButton.setOnClickListener(view -> {
            // 同步过程中不允许操作
            if (ShowSyncStatusActivity.isSyncing()) {
                XmjsTools.messageShow(context, "提示", "配方正在同步中，请等待!");
                return;
            }
            Intent i = new Intent(context, OpenVipActivity.class);
            context.startActivity(i);
        });

        // 意向用户缴费
        intentionPayButton.setOnClickListener(v -> {
            context.startActivity(new Intent(context, IntentionActivity.class));
        });

        // 领取免费时长
        freeOfChargeTimeButton.setOnClickListener(v -> {
            context.startActivity(new Intent(context, GetFreeOfChargeTimeActivity.class));
        });
    }

    /**
     * 窗口宽高
     */
    int[] wh;

    /**
     * 底部布局 副
     */
    LinearLayout bottomLayout;

    Formula_Info_page2_Util formula_info_page2_util;
    ShoppingCartManager shoppingCartManager;
    FormulaManager formulaManager;
    FormationManager formationManager;

    @Override
    public void initData() {
        handler = new Handler();
        // Index 0 is the display width and index 1 its height, the same order the other dialogs
        // read.
        wh = AndroidTools.getDisplayWidthAndHeight(context);
        //设置topLayOut高
        LinearLayout topLayout = (LinearLayout) findViewById(R.id.topLayout);
        ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
        // The top area is made as tall as the screen is wide, a square; the bottom takes what is
        // left minus 50 pixels, e.g. on a 1080 by 2340 display the top is 1080, the surplus 1260
        // and the bottom 1210.
        layoutParams.height = wh[0];
        int surplusHeight = wh[1] - wh[0];

        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        bottomLayout.getLayoutParams().height = surplusHeight - 50;

        formula_info_page2_util = new Formula_Info_page2_Util(context);

        // 永久VIP图片
        Glide.with(context)
                .load("http://www.recipe-host.example/app/imagesDir/永久VIP.jpg")
                .into(永久VIPImageView);
    }
}
