/*
 * Account screen that shows income, balance and power from member info, a list of account records,
 * a cash-out button and an instructions link. onCreate calls findViews, setListeners and initData
 * in that order, because listeners need the views and the loaders need the database. initData
 * builds a MemberLoadHelp subclass whose two callbacks either fill the three number views or
 * switch them to a refresh prompt. A tap on any of those views reloads member info. Each onStart
 * checks the INPUT_INVITE_CODE formation and closes the screen on cancel when it is absent.
 */
package com.britelin.minicooker.activity.spread_activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.FilterLoginActivity;
import com.britelin.minicooker.activity.spread_activity.adapter.AccountListAdapter;
import com.britelin.minicooker.activity.spread_activity.help.MemberLoadHelp;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.ReloadTextView;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Member;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.TextUtil;
import com.britelin.minicooker.window.ShowInviteDialog;

/**
 * 这里是账户界面
 */
public class AccountActivity extends FilterLoginActivity implements ActivityConstrains {
    ShowInviteDialog showInviteDialog;
    TextView instructionManualTextView;
    ReloadTextView incomeTextView;
    ReloadTextView accountTextView;
    ReloadTextView powerTextView;
    ListView accountRecordListView;
    Button cashOutButton;
    /**
     * Points to this activity and is set in initData. Listener lambdas and helpers use it as their
     * Context.
     */
    AccountActivity that;
    /**
     * Writable database that is shared by the member loader and the record adapter.
     */
    SQLiteDatabase db = null;
    DBHelper dbHelper = null;
    AccountListAdapter accountListAdapter;
    FormationManager formationManager;
    MemberLoadHelp accountHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        findViews();
        setListeners();
        initData();
    }

    @Override
    public void findViews() {
        incomeTextView = findViewById(R.id.incomeTextView);
        accountTextView = findViewById(R.id.accountTextView);
        powerTextView = findViewById(R.id.powerTextView);
        accountRecordListView = findViewById(R.id.accountRecordListView);
        cashOutButton = findViewById(R.id.cashOutButton);
        instructionManualTextView = findViewById(R.id.instructionManualTextView);
    }

    @Override
    public void setListeners() {
        //内部父类实现了异常点击时是否能够点击的功能
        TextView.OnClickListener textViewListener = v -> {
            // accountHelp is assigned in initData, which runs after setListeners. The lambda reads
            // the field only when clicked, so it is set by then.
            accountHelp.loadMemberInfo();
        };
        // The same listener is shared by the three number views, so a tap on any of them reloads
        // all three.
        incomeTextView.setOnClickListener(textViewListener);
        accountTextView.setOnClickListener(textViewListener);
        powerTextView.setOnClickListener(textViewListener);
        //提现按钮监听
        cashOutButton.setOnClickListener(v -> {
            Intent intent = new Intent(that, CashOutActivity.class);
            startActivity(intent);
            // Called right after startActivity so the zoom animations apply to this transition.
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        });
        //说明按钮
        instructionManualTextView.setOnClickListener(v -> {
            final String url = "http://www.cooker-app.example/res/accountInstructionManual.html";
            // Opens the instruction page through AndroidTools.openURL, with this activity as the
            // context.
            AndroidTools.openURL(url, that);
        });
    }

    @Override
    public void initData() {
        that = this;
        dbHelper = DBHelper.getInstance(that);
        // The same db handle is passed to MemberLoadHelp and AccountListAdapter below.
        db = dbHelper.getWritableDatabase();
        // Used by showInviteDialog in onStart. onStart runs after onCreate, so the manager already
        // exists.
        formationManager = new FormationManager(dbHelper);
        // Anonymous subclass that supplies the success and error callbacks. loadMemberInfo is the
        // call that triggers them.
        accountHelp = new MemberLoadHelp(that, db, userInfo) {

            @Override
            protected void setMemberInfo(String json) {
                Member member = JSON.parseObject(json, Member.class);
                // Income and account are read as fen and divided by 100.0 before formatting, so
                // 12345 becomes 123.45. getIncome and getAccount must be non-null here.
                incomeTextView.setText(TextUtil.numberDf2w.format(member.getIncome().intValue() / 100.0));
                accountTextView.setText(TextUtil.numberDf2w.format(member.getAccount().intValue() / 100.0));
                // Power is shown as-is with no scaling.
                powerTextView.setText(member.getPower().toString());
                incomeTextView.setClickLock(false);
                accountTextView.setClickLock(false);
                powerTextView.setClickLock(false);
            }

            @Override
            protected void loadAsyncTextViewError() {
                // On a failed load all three views show the refresh prompt and get click lock
                // true. The success callback sets it back to false.
                incomeTextView.setText("点击刷新");
                accountTextView.setText("点击刷新");
                powerTextView.setText("点击刷新");
                incomeTextView.setClickLock(true);
                accountTextView.setClickLock(true);
                powerTextView.setClickLock(true);
            }
        };
        // First load of member info. Later loads come only from taps on the three views.
        accountHelp.loadMemberInfo();
        accountListAdapter = new AccountListAdapter(db, that, accountRecordListView, userInfo);
        // The adapter gets the same db, the list view and userInfo, and fills the list itself.
        accountListAdapter.loadAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, so the invite-code check repeats on
        // each return.
        showInviteDialog();
    }

    private void showInviteDialog() {
        //判断这里是否需要展示输入邀请码 没有输入邀请码的返回键直接关闭此页面
        if (formationManager.getFormation("INPUT_INVITE_CODE") == null) {
            // Only cancelling the message closes this activity. Other dismissal paths depend on
            // XmjsTools.messageShow.
            XmjsTools.messageShow(that, "提醒", "您当前没有推广账户，需要您先加入推广圈!", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AccountActivity.this.finish();
                }
            });
        }
    }

}
