/*
 * Robolectric tests that drive the signed-in user's screens against a test server: the user centre
 * (profile, VIP state, sync limit, links to other screens, logout), phone binding both as a screen
 * and as BandPhoneWindow, and the free-time invite share. The statically imported LoginTest
 * helpers create and log in users, call server paths (including /__test/ ones that set VIP or
 * reveal the texted code), tap, type and read views. They also poll with until, because syncs and
 * requests finish asynchronously. Results are checked on views, alert texts, started intents, sent
 * broadcasts and the app's own SQLite tables read through count. Every test is bracketed by
 * Screens.reset() before it and online() after it.
 */
package com.britelin.minicooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.userinfo_activity.*;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.register.FormulaSyncReceiver;
import com.britelin.minicooker.util2.ExecutionLimit;
import com.britelin.minicooker.window.BandPhoneWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import static com.britelin.minicooker.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    @Before
    public void setUp() throws Exception { Screens.reset(); }

    @After
    public void tearDown() throws Exception { online(); }

    /**
     * Runs an aggregate query on the app's database through the DBHelper singleton and returns
     * column 0 of the first row. The query must yield at least one row, which count(*) always
     * does. The cursor is closed by try-with-resources.
     */
    static int count(String sql) {
        try (Cursor c = DBHelper.getInstance(app()).getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Taps the view, then reduces the last started intent's short class name to the part after its
     * last dot. The greedy regex turns ".activity.userinfo_activity.AccountActivity" into
     * "AccountActivity".
     */
    static String opened(Activity a, int id) {
        tap(a, id);
        return started().getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void userCentreShowsUserAndVipLimitsSyncOpensItsScreensAndLogsOut() throws Exception {
        String name = newUser();
        // The VIP is set on the server before logging in, so the sync that follows login brings
        // the non-default recipes (defaul=0) counted below.
        http("/__test/setVip?username=" + name + "&group=temp&days=30");
        UserInfo u = logIn(name);
        assertTrue(until(() -> count("select count(*) from t_formula where defaul=0") > 0)); // VIP recipes synced
        Activity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("(id:" + u.getId() + ")", text(a, R.id.userid));
        assertEquals(name, text(a, R.id.username));
        // The VIP label and expiry arrive after the screen is up, hence the poll. The "20" only
        // checks that the expiry year begins with 20.
        assertTrue(until(() -> text(a, R.id.vipGroup).equals("VIP会员") && text(a, R.id.lastDate).startsWith("到期时间:20")));

        while (System.currentTimeMillis() % 60000 > 55000) Thread.sleep(200);
        // The loop above waits out the last 5 s of a clock minute, so these taps and the next one
        // fall in one minute. The first three pass and the fourth must bring the limit alert.
        for (int i = 0; i < 3; i++) tap(a, R.id.sync);
        assertNotEquals("请不要频繁同步|1分钟只能同步3次！", alert());
        tap(a, R.id.sync);
        assertEquals("请不要频繁同步|1分钟只能同步3次！", alert());
        // a window that began 59 minutes ago, even across an hour, is over
        java.lang.reflect.Field start = ExecutionLimit.class.getDeclaredField("nowDate");
        start.setAccessible(true);
        // getInstance(1, 3) must return the very limiter the screen uses, or this reflective write
        // to nowDate would not reach the sync button.
        start.set(ExecutionLimit.getInstance(1, 3), new Date(System.currentTimeMillis() - 59 * 60000));
        // No new dialog may appear after the next tap, so the latest dialog must stay the same
        // object as the earlier refusal.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        tap(a, R.id.sync);
        assertSame(refused, ShadowAlertDialog.getLatestAlertDialog());
        settle(); // the syncs end before the logout

        assertEquals("ShoppingCarActivity", opened(a, R.id.shopCart));
        assertEquals("OrderListActivity", opened(a, R.id.myOrder));
        assertEquals("BluetoothActivity", opened(a, R.id.bluetooth));
        assertEquals("SpreadActivity", opened(a, R.id.spread));
        assertEquals("GetFreeOfChargeTimeActivity", opened(a, R.id.getFreeOfChargeTimeButton));
        assertEquals("RedPacketRecordActivity", opened(a, R.id.redPacketRecord));
        assertEquals("AccountActivity", opened(a, R.id.accountButton));

        // The negative button is the one that confirms the logout here. After it, the screen
        // finishes, the user is cleared, and the VIP recipes and the vip_info row are gone.
        tap(a, R.id.quit);
        button(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertNull(IncludeActivity.getUserInfo(a));
        assertEquals(0, count("select count(*) from t_formula where defaul=0"));
        assertEquals(0, count("select count(*) from t_formation where key='vip_info'"));
    }

    @Test
    public void bindAPhoneWithTheTextedCodeThenRecipesSync() throws Exception {
        UserInfo u = logIn(newUser());
        Activity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        tap(centre, R.id.bandPhone);
        Activity a = Screens.next(centre, 1000);
        // viewLayout stays hidden until a phone is bound, and shows once binding succeeds.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.viewLayout).getVisibility());
        // Builds a fresh 11-digit number from "137" plus nanoTime mod 10^8, zero-padded; e.g.
        // nanoTime ending in 12345 gives "13700012345".
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
        // A 7-digit number must be refused locally with the phone-format alert.
        type(a, R.id.phone, "1370000");
        tap(a, R.id.time);
        assertEquals("请输入正确的手机号！|", alert());
        type(a, R.id.phone, phone);
        sendCodeFailsTwice(a, R.id.time, "/app/client/sendPhoneCheckCode");
        tap(a, R.id.time);
        assertTrue(until(() -> alert().startsWith("验证码已发送")));
        String code = http("/__test/smsCode?phone=" + phone);
        // Picks a code that surely differs from the real one: "111111" when the real one is
        // "000000", else "000000".
        type(a, R.id.vcodeText, code.equals("000000") ? "111111" : "000000");
        tap(a, R.id.bandPhone);
        assertTrue(until(() -> alert().startsWith("验证码输入错误！")));
        // The broadcast count is taken before the correct bind, so the later check proves a new
        // broadcast went out.
        int sent = shadowOf(app()).getBroadcastIntents().size();
        type(a, R.id.vcodeText, code);
        tap(a, R.id.bandPhone);
        assertTrue(until(() -> alert().startsWith("手机绑定成功！")));
        assertEquals(phone, text(a, R.id.phoneView));
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewLayout).getVisibility());
        assertEquals(phone, IncludeActivity.getUserInfo(a).getPhone());
        java.util.List<Intent> all = shadowOf(app()).getBroadcastIntents();
        // Binding ends by broadcasting to FormulaSyncReceiver, so recipes sync again.
        assertEquals(FormulaSyncReceiver.class.getName(), all.get(all.size() - 1).getComponent().getClassName());
        assertTrue(all.size() > sent);

        http("/app/user/login?username=" + u.getUsername() + "&password=" + PW); // signed in elsewhere: this token is stale
        tap(a, R.id.reband);
        type(a, R.id.phone, "13700000000");
        // The tap is repeated inside the poll until the alert reads the re-login message.
        assertTrue(until(() -> { tap(a, R.id.time); return alert().equals("请重新登录！|当前登录状态失效！"); }));
        answered();
        // After the stale-session answer the send-code button must be usable again.
        assertTrue(a.findViewById(R.id.time).isEnabled());
    }

    @Test
    public void theBindPhoneWindowSendsTheCodeThenBindsAndSyncs() throws Exception {
        logIn(newUser());
        // A plain Activity hosts the window, showing it does not need UserInfoActivity.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        BandPhoneWindow w = new BandPhoneWindow(a);
        w.show();
        // The window's views are reached through its private contentView field.
        java.lang.reflect.Field f = BandPhoneWindow.class.getDeclaredField("contentView");
        f.setAccessible(true);
        View v = (View) f.get(w);
        String phone = "136" + String.format("%08d", System.nanoTime() % 100000000);
        type(v, R.id.phone, phone);
        sendCodeFailsTwice(v, R.id.time, "/app/client/sendPhoneCheckCode");
        tap(v, R.id.time);
        assertTrue(until(() -> alert().startsWith("验证码已发送")));
        type(v, R.id.vcodeText, http("/__test/smsCode?phone=" + phone));
        tap(v, R.id.bandPhone);
        assertTrue(until(() -> alert().startsWith("手机绑定成功！")));
        java.util.List<Intent> all = shadowOf(app()).getBroadcastIntents();
        assertEquals(FormulaSyncReceiver.class.getName(), all.get(all.size() - 1).getComponent().getClassName());
    }

    @Test
    public void freeTimeScreenSharesTheInviteTextWithTheNickname() throws Exception {
        UserInfo u = logIn(newUser());
        Activity a = Robolectric.buildActivity(GetFreeOfChargeTimeActivity.class).setup().get();
        tap(a, R.id.button);
        assertTrue(until(() -> shadowOf(app()).peekNextStartedActivity() != null));
        // The started intent is a chooser, and the share intent is carried in its EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The invite text starts with nickname + "邀请您" and contains 100000 + id; e.g. id 42 gives
        // "100042".
        assertTrue(text, text.startsWith(u.getNickname() + "邀请您") && text.contains(String.valueOf(100000 + u.getId())));
    }
}
