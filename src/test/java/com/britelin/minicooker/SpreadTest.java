/*
 * Robolectric tests of the referral screens: invite codes, the inviter's member list, the
 * intention form, and earnings with cash-out. They use LoginTest's static helpers to make users,
 * log them in and out, tap views, read alerts as title and message joined by "|", and poll. Each
 * test resets Screens. tearDown settles pending work and clears any failure injected through
 * /__test/fail, so a broken path set by one test does not carry over. member joins a user to a
 * circle and serves as the shared setup for inviter and invitee.
 */
package com.britelin.minicooker;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.*;

import com.alibaba.fastjson.*;
import com.britelin.minicooker.activity.spread_activity.*;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.XmjsTools;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;

import static com.britelin.minicooker.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpreadTest {
    @Before
    public void setUp() throws Exception { Screens.reset(); }

    @After
    public void tearDown() throws Exception { settle(); http("/__test/fail"); }

    /**
     * Returns the latest dialog of any kind, so callers read it right after the action that shows
     * it.
     */
    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    /** a logged-in user who joined the referral circle with code */
    static UserInfo member(String code) throws Exception {
        String n = newUser();
        UserInfo u = logIn(n);
        http("/cooker/client/useInviteCode?username=" + n + "&token=" + u.getToken() + "&inviteCodeNumber=" + code);
        // Logging out and back in makes the app reload the membership that was set only on the
        // server, and the wait below ensures the invite code has been stored before the user is
        // returned.
        quit();
        u = logIn(n);
        assertTrue(until(() -> stored("INPUT_INVITE_CODE") != null));
        return u;
    }

    @Test
    public void aPhoneUserTakesTheSystemCodeThenAnotherUserEntersTheFirstOnesCode() throws Exception {
        // nanoTime modulo 10^8, padded to eight digits, gives a fresh 11-digit number on each run,
        // so the phone registers as a new user.
        String phone = "136" + String.format("%08d", System.nanoTime() % 100000000);
        String vid = JSON.parseObject(http("/app/user/sendPhoneCheckCode?phone=" + phone)).getJSONObject("data").getString("vId");
        // The verification code is read back through /__test/smsCode, and the phone login's data
        // supplies the id and token that loginSuccessInit stores; the callback does nothing.
        JSONObject d = JSON.parseObject(http("/app/user/phoneLogin?phone=" + phone + "&vid=" + vid + "&vcode=" + http("/__test/smsCode?phone=" + phone))).getJSONObject("data");
        XmjsTools.loginSuccessInit(app(), d.getInteger("id"), phone, null, d.getString("token"), phone, (a, b, c, m) -> { }); // no nickname yet
        ActivityController<SpreadActivity> hub = Robolectric.buildActivity(SpreadActivity.class).setup();
        answered();
        tap(dialog(), R.id.use);
        Dialog invite = dialog();
        tap(invite, R.id.addDefaultMemberButton);
        // The hub is paused and stopped while NoMemberCodeActivity runs from its launch intent,
        // which matches leaving the screen and coming back.
        hub.pause().stop();
        Activity noCode = Screens.start(started());
        tap(noCode, R.id.getSystemInviteButton);
        assertEquals("提示|获取到邀请码8899,点击直接使用当前邀请码?", alert());
        button(AlertDialog.BUTTON_NEGATIVE);
        tap(dialog(), R.id.checkInvite);
        assertTrue(until(noCode::isFinishing));
        // Once the system code is used, the hub must have closed the invite dialog it left open.
        hub.restart().resume();
        assertFalse(invite.isShowing());
        tap(hub.get(), R.id.inviteFriend);
        assertTrue(until(() -> shadowOf(app()).peekNextStartedActivity() != null));
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // A user's own invite code is 100000 plus the user id; for id 42 that is 100042. With no
        // nickname set, the share text must begin with the phone number.
        String code = String.valueOf(100000 + d.getInteger("id"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches(phone + "邀请您.*" + code + ".*"));

        quit();
        logIn(newUser());
        ActivityController<SpreadActivity> hub2 = Robolectric.buildActivity(SpreadActivity.class).setup();
        answered();
        tap(dialog(), R.id.use);
        Dialog left = dialog();
        hub2.pause().stop().restart().resume(); // the user looks away and back: one invite dialog
        answered();
        assertFalse(left.isShowing() || hub2.get().isFinishing());
        Dialog invite2 = dialog();
        // A two-digit entry must be rejected in the dialog's own message view before any request
        // succeeds.
        type(dialog(), R.id.inviteCode, "12");
        tap(dialog(), R.id.checkInvite);
        assertEquals("验证码不正确！", text(invite2, R.id.message));
        // With a 502 page injected for useInviteCode, a valid code must produce the system-error
        // message, not success.
        http("/__test/fail?path=/cooker/client/useInviteCode&status=502&body=Bad+Gateway");
        type(dialog(), R.id.inviteCode, code);
        tap(dialog(), R.id.checkInvite);
        assertTrue(until(() -> text(invite2, R.id.message).equals("系统错误！")));
        http("/__test/fail");
        tap(dialog(), R.id.checkInvite);
        assertTrue(until(() -> text(invite2, R.id.message).startsWith("邀请码使用成功")));
        // The member info saved locally must name the phone user as parent, which shows that the
        // code belonged to that user.
        assertTrue(until(() -> stored("MEMBER_INFO") != null && phone.equals(JSON.parseObject(stored("MEMBER_INFO")).getString("parentName"))));
        assertNotNull(stored("INPUT_INVITE_CODE"));
    }

    @Test
    public void withoutAPhoneTheSystemCodeWaitsForTheBinding() throws Exception {
        UserInfo u = logIn(newUser());
        ActivityController<NoMemberCodeActivity> a = Robolectric.buildActivity(NoMemberCodeActivity.class).setup();
        tap(a.get(), R.id.getSystemInviteButton);
        assertEquals("请绑定手机|绑定手机后即可获取系统邀请码！", alert());
        button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(started().getComponent().getClassName().endsWith("BindPhoneActivity"));
        a.pause().stop(); // bound there: on the server and in the app's store
        String phone = "135" + String.format("%08d", System.nanoTime() % 100000000), auth = "username=" + u.getUsername() + "&token=" + u.getToken();
        String vid = JSON.parseObject(http("/app/client/sendPhoneCheckCode?" + auth + "&phone=" + phone)).getString("vid");
        http("/app/client/checkPhoneVcode?" + auth + "&vid=" + vid + "&vcode=" + http("/__test/smsCode?phone=" + phone));
        // Binding is done on the server and then written to the local user store, so the resumed
        // screen sees the phone without going through BindPhoneActivity.
        new com.britelin.minicooker.manager.UserInfoManager(com.britelin.minicooker.context.DBHelper.getInstance(app())).updatePhone(u.getUsername(), phone);
        a.restart().resume();
        // On resume, the system code is offered without a second tap, because the screen rechecks
        // the bound phone.
        assertEquals("提示|获取到邀请码8899,点击直接使用当前邀请码?", alert());
    }

    @Test
    public void theInviterSeesTheInviteeAndItsLogs() throws Exception {
        UserInfo a = member("8899");
        quit();
        // The second member joins with the first member's own code, 100000 plus that member's id,
        // making the first member the inviter.
        UserInfo b = member(String.valueOf(100000 + a.getId()));
        quit();
        logIn(a.getUsername());
        Activity hub = Robolectric.buildActivity(SpreadActivity.class).setup().get();
        answered();
        tap(hub, R.id.childrenActivityButton);
        Activity children = Screens.next(hub, 1000);
        assertTrue(until(() -> text(children, R.id.child_count).equals("共1人")));
        ListView logs = children.findViewById(R.id.memberLogListView);
        assertTrue(until(() -> logs.getAdapter() != null && logs.getAdapter().getCount() == 1));
        // The first two texts in the log row, joined together, must read as the invitee's nickname
        // followed by the join text.
        assertEquals(b.getNickname() + "加入推广圈", row(logs, 0).subList(0, 2).stream().reduce("", String::concat));
        tap(children, R.id.child_count_layout);
        ViewGroup table = dialog().findViewById(R.id.table);
        assertTrue(until(() -> table.getChildCount() == 2 && table.getChildAt(1).findViewById(R.id.name) != null));
        assertEquals(b.getNickname(), text(table.getChildAt(1), R.id.name));

        String[] paths = {"getInsideChildNodeCount", "getOutsideChildNodeCount", "getMemberInfo"};
        // All three count and info endpoints return an error page for the new hub, so the values
        // shown must be the ones from the earlier visit.
        for (String p : paths) http("/__test/fail?path=/api/client/" + p + "&status=500&body=Internal+Server+Error");
        Activity again = Robolectric.buildActivity(SpreadActivity.class).setup().get();
        answered(); // the server's error pages are no counts: the page keeps the last ones
        assertEquals("共1人|共0人|11", text(again, R.id.child_count) + "|" + text(again, R.id.have_parson) + "|" + text(again, R.id.power));
    }

    @Test
    public void anIntentionNeedsAPhoneAndACityFromThePicker() throws Exception {
        logIn(newUser());
        Activity a = Robolectric.buildActivity(IntentionActivity.class).setup().get();
        type(a, R.id.name, "张三");
        tap(a, R.id.submit);
        // The phone number is checked before the city, so a form with only a name fails on the
        // phone.
        assertEquals("提示|请输入正确手机号码！", alert());
        type(a, R.id.phone, "13800138000");
        tap(a, R.id.selectCity);
        // Accepting the picker's default choice fills the city field with a trailing space after
        // each part.
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("广东省 深圳市 龙华区 ", text(a, R.id.selectCity));
        tap(a, R.id.submit);
        assertTrue(until(() -> alert().startsWith("提交成功|")));
        button(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        // The submitted intention is also kept in local storage under INTENTION_INFO, with the
        // phone as typed.
        assertEquals("13800138000", JSON.parseObject(stored("INTENTION_INFO")).getString("phone"));
    }

    @Test
    public void earningsPayoutAccountAndCashOut() throws Exception {
        UserInfo u = member("8899");
        // The server holds amounts in fen: 1999 fen is shown as 19.99.
        http("/__test/credit?username=" + u.getUsername() + "&fen=1999");
        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertTrue(until(() -> text(account, R.id.accountTextView).equals("19.99")));
        ListView records = account.findViewById(R.id.accountRecordListView);
        assertTrue(until(() -> records.getAdapter() != null && row(records, 0).contains("19.99元")));

        tap(account, R.id.cashOutButton);
        ActivityController<CashOutActivity> cash = Robolectric.buildActivity(CashOutActivity.class, started()).setup();
        Activity c = cash.get();
        type(c, R.id.accountEditText, "20");
        tap(c, R.id.submitButton);
        assertTrue(until(() -> alert().equals("请先绑定二维码|点击右上角！")));
        tap(c, R.id.bindBillingCodeTextView);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity bind = Screens.start(started());
        tap(bind, R.id.billingCodeImageView);
        File png = new File(app().getCacheDir(), "qr.png");
        // A 40×40 PNG written to the cache directory is returned to the bind screen as the picked
        // image through receiveResult.
        try (FileOutputStream o = new FileOutputStream(png)) { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o); }
        shadowOf(bind).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        type(bind, R.id.billingNameEditText, "张三");
        tap(bind, R.id.saveButton);
        assertTrue(until(() -> alert().startsWith("保存收款码成功")));

        // Restarting the cash-out screen makes it reload the newly bound code.
        cash.pause().stop().restart().resume();
        type(c, R.id.accountEditText, "20");
        // Submit is tapped repeatedly until the balance has loaded: 20 is more than 19.99, so the
        // over-balance alert must appear.
        assertTrue(until(() -> { tap(c, R.id.submitButton); return alert().equals("提现金额超过余额！|"); }));
        type(c, R.id.accountEditText, "9.99");
        tap(c, R.id.submitButton);
        // 9.99 is within the balance but below the 10 minimum, so the refusal comes from the app
        // without a server reply.
        assertEquals("未达到提现下限10元!|", alert());
        // The server balance drops to 1998 fen while the screen still shows 19.99. Cashing out
        // everything then asks for more than the server holds, and the server refuses with code 3.
        http("/__test/credit?username=" + u.getUsername() + "&fen=-1"); // spent meanwhile: the server refuses
        tap(c, R.id.all_cash_out);
        tap(c, R.id.submitButton);
        assertTrue(until(() -> alert().equals("提现失败|错误代码：3")));
        // Restoring 1 fen brings the balance back to 1999, so the only failure left is the
        // injected 500 page, which is reported as its status code.
        http("/__test/credit?username=" + u.getUsername() + "&fen=1");
        http("/__test/fail?path=/api/client/submitCashOutRecord&status=500&body=Internal+Server+Error");
        tap(c, R.id.submitButton);
        assertTrue(until(() -> alert().equals("提现失败|错误代码：500")));
        http("/__test/fail");
        tap(c, R.id.submitButton);
        assertTrue(until(() -> shadowOf(app()).peekNextStartedActivity() != null));
        Intent result = started();
        // The result screen receives the payout as JSON with the price in fen, 1999 for the whole
        // balance.
        assertEquals(1999, JSON.parseObject(result.getStringExtra("json")).getIntValue("price"));
        assertTrue(text(Screens.start(result), R.id.timeTextView).startsWith("20"));
        Activity history = Robolectric.buildActivity(CashOutRecordActivity.class).setup().get();
        ListView rows = history.findViewById(R.id.listView);
        assertTrue(until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        // The history row must show the submitted, pending state, the amount 19.99 and a balance
        // of 0.00 after the payout.
        assertTrue(row(rows, 0).containsAll(java.util.Arrays.asList("提现已提交（处理中）", "19.99", "余额 0.00")));
    }
}
