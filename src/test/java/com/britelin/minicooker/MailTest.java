package com.britelin.minicooker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.mail_activity.*;
import com.britelin.minicooker.activity.userinfo_activity.BindPhoneActivity;
import com.britelin.minicooker.activity.userinfo_activity.UserInfoActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.BadgeView;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.manager.SiteMessageManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.window.ShootMessageDialog;
import com.britelin.minicooker.window.ShowNotifyDialog;
import com.britelin.minicooker.window.ShowShineNotifyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MailTest {
    @Before
    public void setUp() throws Exception { Screens.reset(); }

    // ---- helpers (also used by HomeTest and SettingsTest) ----
    static String http(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), "UTF-8"); }
    }

    static String enc(String s) throws Exception { return URLEncoder.encode(s, "UTF-8"); }

    static boolean until(BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) Screens.run(100);
        return ok.getAsBoolean();
    }

    /** registers a new user on the stand-in and logs in through the app's login code */
    static String logIn() throws Exception {
        String name = "h" + System.nanoTime() % 1000000000;
        JSONObject v = JSON.parseObject(http("/app/user/vcode")).getJSONObject("vcode");
        http("/app/user/reg?username=" + name + "&password=pw1&vid=" + v.getString("vid") + "&vcode=" + v.getString("vcode"));
        XmjsTools.login(RuntimeEnvironment.getApplication(), name, "pw1", name, "0", null, (u, t, s, m) -> { });
        assertTrue(until(() -> IncludeActivity.getUserInfo(RuntimeEnvironment.getApplication()) != null));
        return name;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> c) {
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().visible();
    }

    static <T> T shown(Class<T> c) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (c.isInstance(d) && d.isShowing()) return c.cast(d);
        return null;
    }

    static String text(Object o, int id) {
        View v = o instanceof Activity ? ((Activity) o).findViewById(id) : ((Dialog) o).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static int badge(Activity a, int id) {
        ViewGroup p = (ViewGroup) a.findViewById(id).getParent();
        for (int i = 0; i < p.getChildCount(); i++) if (p.getChildAt(i) instanceof BadgeView) return ((BadgeView) p.getChildAt(i)).getBadgeCount();
        return -1;
    }

    static JSONObject serverMessage(String id) throws Exception {
        for (Object o : JSON.parseObject(http("/__test/messages")).getJSONArray("messages"))
            if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        return null;
    }

    // ---- jobs ----
    @Test
    public void theHomeShowsNewNoticesAndPushedMessages() throws Exception {
        String user = logIn();
        http("/__test/notice?seconds=20&title=spread" + user + "&content=spread-" + user + "&buttonText=go&target=" + PaperActivity.class.getName());
        http("/__test/notice?seconds=20&title=phone" + user + "&content=phone-" + user + "&buttonText=bind&target=" + BindPhoneActivity.class.getName());
        http("/__test/message?username=" + user + "&title=t&content=plain");
        String shoot = JSON.parseObject(http("/__test/message?username=" + user + "&title=s&content=shoot&shoot=1")).getString("id");
        Activity home = Screens.next(Screens.launch(), 8000);

        ShowShineNotifyDialog shine = shown(ShowShineNotifyDialog.class);
        assertEquals("spread-" + user, text(shine, R.id.content));
        ((ViewGroup) shine.findViewById(R.id.buttonLayout)).getChildAt(0).performClick();
        assertEquals(PaperActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shown(ShowNotifyDialog.class));

        assertTrue(until(() -> shown(ShootMessageDialog.class) != null));
        assertEquals("shoot", text(shown(ShootMessageDialog.class), R.id.content));
        assertTrue(until(() -> { try { return serverMessage(shoot).getIntValue("isRead") == 1; } catch (Exception e) { return false; } }));
        assertTrue(until(() -> new SiteMessageManager(home).array(null, null, null, null).length == 2));
        assertEquals(1, new SiteMessageManager(home).findUnreadCount(null));

        // once the invite code is in, the home shows the phone notice instead
        FormationManager.insert(new Formation("INPUT_INVITE_CODE", "INPUT_INVITE_CODE"), DBHelper.getInstance(home).getWritableDatabase());
        Activity home2 = open(MainActivity.class).get();
        ShowNotifyDialog phone = shown(ShowNotifyDialog.class);
        assertEquals("phone-" + user, text(phone, R.id.content));
        ((ViewGroup) phone.findViewById(R.id.buttonLayout)).getChildAt(0).performClick();
        assertEquals(BindPhoneActivity.class.getName(), shadowOf(home2).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShootMessageSentAgainIsCountedOnce() throws Exception {
        String user = logIn();
        int id = JSON.parseObject(http("/__test/message?username=" + user + "&title=s&content=again&shoot=1")).getIntValue("id");
        SiteMessageManager m = new SiteMessageManager(RuntimeEnvironment.getApplication());
        m.syncShootMessage(null, user);
        assertTrue(until(() -> m.findById(id) != null));
        assertEquals(1, m.syncShootMessage(null, user).size()); // not read yet: the server sends it again
        Screens.run(1000);
        assertEquals(1, m.findUnreadCount(null));
    }

    @Test
    public void theMailButtonOpensNoticesAndMessagesAndReadingOneDropsTheBadge() throws Exception {
        String user = logIn();
        http("/__test/notice?seconds=20&title=n" + user + "&content=notice-" + user);
        String m1 = JSON.parseObject(http("/__test/message?username=" + user + "&title=first&content=one")).getString("id");
        http("/__test/message?username=" + user + "&title=second&content=two");
        Activity splash = Screens.launch();
        assertTrue(until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().visible();
        int before = badge(home.get(), R.id.mail);
        assertTrue(before >= 3);

        home.get().findViewById(R.id.mail).performClick();
        Activity mail = Screens.next(home.get(), 1000);
        assertEquals("two", text(mail, R.id.messageTextView));
        assertEquals(2, badge(mail, R.id.messageTextView));
        mail.findViewById(R.id.messageLayout).performClick();
        Activity list = Screens.next(mail, 1000);
        ListView lv = list.findViewById(R.id.listView);
        assertEquals(2, lv.getAdapter().getCount());
        lv.performItemClick(null, 1, lv.getAdapter().getItemId(1));
        Activity info = Screens.next(list, 1000);
        assertEquals("first", text(info, R.id.title));
        assertEquals("one", text(info, R.id.content));
        assertTrue(until(() -> { try { return serverMessage(m1).getIntValue("isRead") == 1; } catch (Exception e) { return false; } }));

        mail.findViewById(R.id.notifyLayout).performClick();
        Activity notices = Screens.next(mail, 1000);
        lv = notices.findViewById(R.id.listView);
        int at = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (("n" + user).equals(((com.britelin.minicooker.pojo.SiteNotify) lv.getAdapter().getItem(i)).getTitle())) at = i;
        lv.performItemClick(null, at, lv.getAdapter().getItemId(at));
        assertEquals("notice-" + user, text(Screens.next(notices, 1000), R.id.content));

        home.pause().stop().restart().resume();
        assertEquals(before - 2, badge(home.get(), R.id.mail));
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void theQuestionnaireRefusesAMissingAnswerThenSubmits() throws Exception {
        String user = logIn();
        http("/__test/paper?paper=" + enc("{title:'q" + user + "',subjects:[{title:'s1',items:['a','b']},{title:'s2',items:['c','d']}]}"));
        Activity me = open(UserInfoActivity.class).get();
        me.findViewById(R.id.look).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.showInputUser).performClick();
        Activity paper = Screens.next(me, 1000);
        ListView lv = paper.findViewById(R.id.listView);
        assertTrue(until(() -> lv.getChildCount() == 2));
        paper.findViewById(R.id.submit).performClick();
        assertEquals("请录入您的姓名！", text(paper, R.id.message));
        ((EditText) paper.findViewById(R.id.name)).setText("Li");
        ((EditText) paper.findViewById(R.id.phone)).setText("123");
        paper.findViewById(R.id.submit).performClick();
        assertEquals("请录入您的qq 或 正确的手机号！", text(paper, R.id.message));
        ((EditText) paper.findViewById(R.id.phone)).setText("13800138000");
        ((RadioGroup) lv.getChildAt(0).findViewById(R.id.items)).getChildAt(1).performClick();
        Screens.run(200);
        assertTrue(Screens.texts(paper.getWindow().getDecorView()).contains("b"));
        paper.findViewById(R.id.submit).performClick();
        assertEquals("第2题，没有选择：s2", text(paper, R.id.message));
        ((RadioGroup) lv.getChildAt(1).findViewById(R.id.items)).getChildAt(0).performClick();
        paper.findViewById(R.id.submit).performClick();
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "谢谢您的参与！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        JSONObject result = JSON.parseObject(http("/__test/messages")).getJSONArray("results").stream().map(o -> (JSONObject) o)
            .filter(r -> user.equals(r.getJSONObject("paperResult").getString("username"))).findFirst().get();
        assertEquals("13800138000", result.getJSONObject("paperResult").getString("phone"));
        assertEquals("[b, c]", result.getJSONArray("subjectResultList").stream().map(o -> ((JSONObject) o).getString("selectItems")).collect(java.util.stream.Collectors.toList()).toString());
    }
}
