/*
 * Drives the login flows end to end under Robolectric against the test server reached through
 * Screens: registering behind a captcha and logging in with a password, logging in with a texted
 * phone code, and screens that demand a login. The static helpers are shared with other test
 * classes and all work on the same state: the application's database holding the logged-in
 * UserInfo, the https proxy system properties, and the connection pool of the Screens client.
 * offline() and online() both wait for running calls first, so a call is never cut off halfway.
 * Every error that broken() puts on a path stays in place until the next online().
 */
package com.britelin.minicooker;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.activity.base.FilterActivity;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.spread_activity.SpreadActivity;
import com.britelin.minicooker.activity.userinfo_activity.*;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.*;
import com.britelin.minicooker.pojo.*;
import com.britelin.minicooker.util.XmjsTools;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.net.*;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The same password is used by newUser() to register and by logIn() to log in, so any user
     * created here can log in with it.
     */
    static final String PW = "pw123";

    @Before
    public void setUp() throws Exception { Screens.reset(); }

    /**
     * Runs even when a test fails while offline, so the proxy properties and any broken paths
     * never carry over into the next test.
     */
    @After
    public void tearDown() throws Exception { online(); }

    /** lets the app's network calls end before the next test starts */
    static void settle() throws Exception {
        Screens.callsEnded(25000);
    }

    // ---- helpers shared by the user, spread and red packet tests ----
    static Application app() { return RuntimeEnvironment.getApplication(); }

    static String stored(String key) {
        // Reads one Formation row by key from the app's database; a missing row gives null rather
        // than an exception.
        Formation f = FormationManager.getFormation(key, DBHelper.getInstance(app()).getWritableDatabase());
        return f == null ? null : f.value;
    }

    /** the app's calls are answered and the answers shown: a page's next load or a logout clears what they read */
    static void answered() throws Exception {
        settle();
        // Runs the main looper for 100 ms after the calls end, so the callbacks that post answers
        // to the screens have run.
        Screens.run(100);
    }

    static void quit() throws Exception {
        answered();
        // Pending answers are applied before the logout, so no late answer can bring back what the
        // logout cleared.
        new UserInfoManager(DBHelper.getInstance(app())).quit();
    }

    static String http(String path) throws Exception { return Screens.http(path); }

    static boolean until(BooleanSupplier ok) throws Exception {
        return Screens.until(ok, 25000);
    }

    /** title and message of the newest AlertDialog */
    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Gives "" when no dialog exists, so the polled comparisons in until() never throw; a
        // dialog with only a title gives "title|", as in the network failure check.
        return d == null ? "" : shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    static void button(int which) throws Exception {
        // Expects an AlertDialog to be showing; which is one of the DialogInterface.BUTTON_
        // constants, for example BUTTON_NEGATIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Screens.run(100);
    }

    static String newUser() throws Exception {
        // The name is "u" plus nanoTime modulo 10^9, so repeated runs against one server rarely
        // collide; for example, a nanoTime of 123456789012345 gives "u789012345".
        String name = "u" + System.nanoTime() % 1000000000;
        // Takes the captcha id and answer straight from the server's JSON and registers over HTTP
        // without any screen; the reply to reg is not checked, so a failed registration only shows
        // up later at logIn.
        JSONObject v = JSON.parseObject(http("/app/user/vcode")).getJSONObject("vcode");
        http("/app/user/reg?username=" + name + "&password=" + PW + "&vid=" + v.getString("vid") + "&vcode=" + v.getString("vcode"));
        return name;
    }

    /** logs in through the app's own login code */
    static UserInfo logIn(String name) throws Exception {
        String[] said = {"no answer"};
        // The callback only records status and message, so that a failed login has a readable
        // assertion text.
        XmjsTools.login(app(), name, PW, name, "0", null, (u, t, s, m) -> said[0] = s + " " + m);
        // Success is judged by the stored UserInfo carrying this username, polled for up to 25 s,
        // and not by the callback itself.
        assertTrue(said[0], until(() -> { UserInfo u = IncludeActivity.getUserInfo(app()); return u != null && name.equals(u.getUsername()); }));
        return IncludeActivity.getUserInfo(app());
    }

    static <T extends View> T view(Object on, int id) {
        // Looks the view up on an Activity or a Dialog; any other object is cast to View.
        return on instanceof Activity ? ((Activity) on).findViewById(id) : on instanceof Dialog ? ((Dialog) on).findViewById(id) : ((View) on).findViewById(id);
    }

    static void tap(Object on, int id) { view(on, id).performClick(); }

    static String text(Object on, int id) { return ((TextView) view(on, id)).getText().toString(); }

    static void type(Object on, int id, String s) { ((EditText) view(on, id)).setText(s); }

    /**
     * Builds row i fresh from the adapter with no view to recycle, then collects its texts.
     */
    static List<String> row(ListView l, int i) { return Screens.texts(l.getAdapter().getView(i, null, l)); }

    /** the server out of reach (a proxy on a closed port) */
    static void offline() throws Exception {
        settle();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        // Dropping the pooled connections makes the next call open a new connection under the
        // changed proxy properties instead of reusing one from before.
        Screens.client().connectionPool().evictAll();
    }

    /** once the refused calls have ended, the server in reach again and every path answering as before */
    static void online() throws Exception {
        settle();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        // A fail call without a path ends every error page that broken() set.
        http("/__test/fail");
        Screens.client().connectionPool().evictAll();
    }

    /** the stand-in answers this path with an error page until online() */
    static void broken(String path) throws Exception {
        // The 500 status is what sendCodeFailsTwice expects to see as the error code in its alert.
        http("/__test/fail?path=" + path + "&status=500&body=Internal+Server+Error");
    }

    /** a send-code button on a network error, then on an error page from path: a message each, and the button back */
    static void sendCodeFailsTwice(Object on, int button, String path) throws Exception {
        offline();
        tap(on, button);
        // A network failure shows an alert with a title and no message, hence the trailing "|".
        assertTrue(until(() -> alert().equals("网络连接失败|")));
        // The button is disabled while sending; after a failure it must be usable again so the
        // user can retry.
        assertTrue(view(on, button).isEnabled());
        online();
        broken(path);
        tap(on, button);
        assertTrue(until(() -> alert().equals("服务器故障！|错误代码500")));
        assertTrue(view(on, button).isEnabled());
        // Restores the server, so the caller's next tap on the button can succeed.
        online();
    }

    /** the newest screen started, not yet looked at */
    static Intent started() { return shadowOf(app()).getNextStartedActivity(); }

    // ---- jobs ----
    @Test
    public void registerBehindTheCaptchaThenLogInWithPassword() throws Exception {
        Activity main = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        tap(main, R.id.weChatLogin); // goes as far as the WeChat SDK's request
        // The WeChat tap fills STATE with 13 digits; after the password login at the end it reads
        // "close".
        assertTrue(MainLoginActivity.STATE.matches("\\d{13}"));
        tap(main, R.id.phoneLogin);
        Activity phone = Screens.start(started());
        tap(phone, R.id.passwordLogin);
        Activity simple = Screens.start(started());

        // Opening the register dialog while offline shows the failure in the dialog's own message
        // view, not as an alert.
        offline();
        tap(simple, R.id.reg);
        Dialog cut = ShadowDialog.getLatestDialog();
        assertTrue(until(() -> text(cut, R.id.message).equals("网络连接失败")));
        cut.dismiss();
        online();
        tap(simple, R.id.reg);
        Dialog reg = ShadowDialog.getLatestDialog();
        // The tag on vidAndImage is set only once the captcha has loaded, so polling it waits for
        // the server's reply.
        assertTrue(until(() -> view(reg, R.id.vidAndImage).getTag() != null));
        // The captcha answer is read from the dialog's private res field, because the dialog only
        // shows it as an image.
        java.lang.reflect.Field res = reg.getClass().getDeclaredField("res"); // the reply the captcha was drawn from
        res.setAccessible(true);
        String code = JSON.parseObject((String) res.get(reg)).getJSONObject("vcode").getString("vcode");
        tap(reg, R.id.reg);
        // An empty form is refused at once, without any network call, so no until() is needed.
        assertEquals("请输入正确用户名！", text(reg, R.id.message));
        String name = "r" + System.nanoTime() % 1000000000;
        type(reg, R.id.usernameText, name);
        type(reg, R.id.passwordText, PW);
        type(reg, R.id.passwordText2, PW);
        type(reg, R.id.vcodeText, code);
        // An offline submit keeps the dialog open with the network message, and the filled fields
        // stay for the retry.
        offline();
        tap(reg, R.id.reg);
        assertTrue(until(() -> text(reg, R.id.message).equals("网络连接失败")));
        online();
        tap(reg, R.id.reg);
        assertTrue(until(() -> alert().startsWith("注册成功！")));
        // A successful registration closes the dialog and shows the success alert.
        assertFalse(reg.isShowing());

        type(simple, R.id.usernameText, name);
        type(simple, R.id.passwordText, "wrong");
        tap(simple, R.id.login);
        assertTrue(until(() -> text(simple, R.id.message).equals("用户名或密码错误！")));
        type(simple, R.id.passwordText, PW);
        tap(simple, R.id.login);
        // A successful login finishes the password screen.
        assertTrue(until(simple::isFinishing));
        assertEquals(name, IncludeActivity.getUserInfo(simple).getUsername());
        assertEquals("close", MainLoginActivity.STATE);
    }

    @Test
    public void phoneLoginWithTheTextedCodeThenANewUserSetsNicknameAndPassword() throws Exception {
        Activity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // The number is "139" plus eight zero-padded digits of nanoTime, for example "13900001234"
        // when nanoTime ends in 00001234.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        type(a, R.id.phone, "12345");
        tap(a, R.id.sendButton);
        // The short number is refused before any call, with an alert that has an empty message.
        assertEquals("请输入正确的手机号！|", alert());
        type(a, R.id.phone, phone);
        sendCodeFailsTwice(a, R.id.sendButton, "/app/user/sendPhoneCheckCode");
        tap(a, R.id.sendButton);
        assertTrue(until(() -> alert().startsWith("发送成功！")));
        String code = http("/__test/smsCode?phone=" + phone);
        // Picks a code that is surely different from the real one, so the wrong-code path is hit
        // every time.
        type(a, R.id.vcode, code.equals("000000") ? "111111" : "000000");
        tap(a, R.id.loginButton);
        assertTrue(until(() -> alert().startsWith("验证码错误！")));
        type(a, R.id.vcode, code);
        tap(a, R.id.loginButton);
        // The correct code for an unknown phone creates a user and leads to ResetUserInfoActivity
        // within 10 s.
        Activity reset = Screens.next(a, 10000);
        assertTrue(reset instanceof ResetUserInfoActivity);
        assertEquals(phone, IncludeActivity.getUserInfo(a).getPhone());

        tap(reset, R.id.submit);
        assertEquals("昵称不能为空！", text(reset, R.id.message));
        type(reset, R.id.nickname, "小厨");
        type(reset, R.id.passwordText, PW);
        type(reset, R.id.passwordText2, PW + "1");
        tap(reset, R.id.submit);
        // Checks run in order: the nickname first, then whether the two passwords match, all
        // before any call.
        assertEquals("两次密码不一致！", text(reset, R.id.message));
        type(reset, R.id.passwordText2, PW);
        tap(reset, R.id.submit);
        assertTrue(until(reset::isFinishing));
        assertEquals("小厨", IncludeActivity.getUserInfo(a).getNickname());
        // Logs in with the phone as the username and PW, which the reset screen has just set.
        logIn(phone); // the new password now logs in
    }

    @Test
    public void loginRequiredScreensSendToLoginAndCarryOnAfterIt() throws Exception {
        // The filter's target must be set before it is built, because it checks the login on
        // setup.
        FilterActivity.setActivity(UserInfoActivity.class);
        ActivityController<FilterActivity> filter = Robolectric.buildActivity(FilterActivity.class).setup();
        assertEquals("请重新登录|未登录，或已经过期。", alert());
        // The negative button of the login prompt opens MainLoginActivity.
        button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(MainLoginActivity.class.getName(), started().getComponent().getClassName());
        ActivityController<SpreadActivity> spread = Robolectric.buildActivity(SpreadActivity.class).setup();
        // Without a login, SpreadActivity goes straight to the login screen with no prompt.
        assertEquals(MainLoginActivity.class.getName(), started().getComponent().getClassName());

        logIn(newUser());
        broken("/app/client/checkLogin");
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        filter.pause().stop().restart().resume();
        // With checkLogin failing, every resume checks again and shows a new prompt, which is told
        // apart from tip by identity.
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != tip)); // asks to log in again
        online();
        filter.pause().stop().restart().resume();
        assertTrue(until(() -> { Intent i = shadowOf(app()).peekNextStartedActivity();
            // Peeks so the intent stays queued; once the check passes, the filter starts its
            // target UserInfoActivity.
            return i != null && i.getComponent().getClassName().equals(UserInfoActivity.class.getName()); }));
        spread.pause().stop().restart().resume();
        Screens.run(500);
        // Once logged in, the referral page goes on to show the dialog that holds R.id.use.
        assertNotNull(view(ShadowDialog.getLatestDialog(), R.id.use)); // the referral page goes on to its terms
    }
}
