/*
 * Drives the mail features under Robolectric against the test server: notices and pushed messages
 * shown on the home screen, the mail screens with their unread badges, and a questionnaire. Each
 * test registers and logs in a fresh user, then fills the server through its /__test paths before
 * opening screens, so only that user's data is in play. Messages sent with shoot=1 are pushed and
 * shown in a ShootMessageDialog, and readOnServer() watches the server's read flag to see when the
 * app reported a message as read. Badge counts are read from the BadgeView placed beside a view in
 * its parent.
 */
package com.britelin.minicooker;

import android.app.*;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.*;

import com.alibaba.fastjson.*;
import com.britelin.minicooker.activity.mail_activity.PaperActivity;
import com.britelin.minicooker.activity.userinfo_activity.*;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.BadgeView;
import com.britelin.minicooker.manager.*;
import com.britelin.minicooker.pojo.SiteNotify;
import com.britelin.minicooker.window.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.net.*;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MailTest {
    @Before
    public void setUp() throws Exception { Screens.reset(); }

    // ---- helpers (also used by HomeTest and SettingsTest) ----
    static String http(String path) throws Exception { return Screens.http(path); }

    static boolean until(BooleanSupplier ok) throws Exception {
        // Waits at most 10 s here, against 25 s in LoginTest.
        return Screens.until(ok, 10000);
    }

    /** registers a new user on the stand-in and logs in through the app's login code */
    static String logIn() throws Exception {
        return Screens.newUser(false);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> c) {
        // visible() attaches the window, so views are laid out and can be clicked and counted.
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().visible();
    }

    static <T> T shown(Class<T> c) {
        // The shadow list also keeps dialogs that were dismissed, hence the isShowing check; gives
        // null when no such dialog is open.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (c.isInstance(d) && d.isShowing()) return c.cast(d);
        return null;
    }

    static String text(Object o, int id) {
        // Anything that is not an Activity is taken to be a Dialog.
        return ((TextView) (o instanceof Activity ? ((Activity) o).findViewById(id) : ((Dialog) o).findViewById(id))).getText().toString();
    }

    /**
     * Consumes the next started intent; with none queued this throws.
     */
    static String started(Activity a) { return shadowOf(a).getNextStartedActivity().getComponent().getClassName(); }

    static int badge(Activity a, int id) {
        ViewGroup p = (ViewGroup) a.findViewById(id).getParent();
        // Gives -1 when no BadgeView sits beside the view.
        for (int i = 0; i < p.getChildCount(); i++) if (p.getChildAt(i) instanceof BadgeView) return ((BadgeView) p.getChildAt(i)).getBadgeCount();
        return -1;
    }

    static int message(String user, String content, int shoot) throws Exception {
        // The title is "t" plus the content, so content "one" gets the title "tone", as the mail
        // test expects; the server's new id is returned.
        return JSON.parseObject(http("/__test/message?title=t" + content + "&content=" + content + "&shoot=" + shoot + "&username=" + user)).getIntValue("id");
    }

    static boolean readOnServer(int id) {
        // Any failure counts as not read, so until() keeps polling instead of failing.
        try { return JSON.parseObject(http("/__test/messages")).getJSONArray("messages").toJavaList(JSONObject.class).stream()
            .anyMatch(m -> m.getIntValue("id") == id && m.getIntValue("isRead") == 1); } catch (Exception e) { return false; }
    }

    // ---- jobs ----
    @Test
    public void theHomeShowsNewNoticesAndPushedMessages() throws Exception {
        String user = logIn();
        // Two notices live for 20 s, each naming the screen its button opens.
        http("/__test/notice?seconds=20&title=spread" + user + "&content=s" + user + "&buttonText=go&target=" + PaperActivity.class.getName());
        http("/__test/notice?seconds=20&title=phone" + user + "&content=p" + user + "&buttonText=go&target=" + BindPhoneActivity.class.getName());
        message(user, "plain", 0);
        int shoot = message(user, "shoot", 1);
        Activity home = Screens.next(Screens.launch(), 8000);

        // The referral notice comes first, in a ShowShineNotifyDialog, and its first button starts
        // PaperActivity.
        ShowShineNotifyDialog shine = shown(ShowShineNotifyDialog.class);
        assertEquals("s" + user, text(shine, R.id.content));
        ((ViewGroup) shine.findViewById(R.id.buttonLayout)).getChildAt(0).performClick();
        assertEquals(PaperActivity.class.getName(), started(home));
        // The phone notice is held back while no invite code is stored.
        assertNull(shown(ShowNotifyDialog.class));
        assertTrue(until(() -> shown(ShootMessageDialog.class) != null));
        assertEquals("shoot", text(shown(ShootMessageDialog.class), R.id.content));
        // Showing the pushed message reports it read to the server.
        assertTrue(until(() -> readOnServer(shoot)));
        SiteMessageManager messages = new SiteMessageManager(home);
        // Both messages are stored on the device, but only the plain one stays unread.
        assertTrue(until(() -> messages.array(null, null, null, null).length == 2));
        assertEquals(1, messages.findUnreadCount(null));

        // once an invite code is in, the home shows the phone notice instead
        new FormationManager(DBHelper.getInstance(home)).insert("INPUT_INVITE_CODE", "INPUT_INVITE_CODE");
        // A fresh MainActivity reads the stored invite code and shows the phone notice in a
        // ShowNotifyDialog.
        Activity home2 = open(MainActivity.class).get();
        ShowNotifyDialog phone = shown(ShowNotifyDialog.class);
        assertEquals("p" + user, text(phone, R.id.content));
        ((ViewGroup) phone.findViewById(R.id.buttonLayout)).getChildAt(0).performClick();
        assertEquals(BindPhoneActivity.class.getName(), started(home2));
    }

    @Test
    public void aShootMessageSentAgainIsCountedOnce() throws Exception {
        String user = logIn();
        int id = message(user, "again", 1);
        SiteMessageManager m = new SiteMessageManager(RuntimeEnvironment.getApplication());
        // The first sync stores the message; until() waits for it to appear locally.
        m.syncShootMessage(null, user);
        assertTrue(until(() -> m.findById(id) != null));
        // The server sends the unread message again, but the local store keeps a single copy, so
        // the unread count stays 1.
        assertEquals(1, m.syncShootMessage(null, user).size()); // not read yet: the server sends it again
        Screens.run(1000);
        assertEquals(1, m.findUnreadCount(null));
    }

    @Test
    public void theMailButtonOpensNoticesAndMessagesAndReadingOneDropsTheBadge() throws Exception {
        String user = logIn();
        http("/__test/notice?seconds=20&title=n" + user + "&content=notice");
        int first = message(user, "one", 0);
        message(user, "two", 0);
        Activity splash = Screens.launch();
        assertTrue(until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        // Builds the home from the very intent the splash started, so it gets the same extras.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().visible();
        int before = badge(home.get(), R.id.mail);
        // At least the notice and the two messages are unread; other live notices on the server
        // can raise the count.
        assertTrue(before >= 3);

        home.get().findViewById(R.id.mail).performClick();
        Activity mail = Screens.next(home.get(), 1000);
        assertEquals("two", text(mail, R.id.messageTextView));
        // The newest message "two" is shown, and the badge counts both unread messages.
        assertEquals(2, badge(mail, R.id.messageTextView));
        mail.findViewById(R.id.messageLayout).performClick();
        Activity list = Screens.next(mail, 1000);
        ListView lv = list.findViewById(R.id.listView);
        assertEquals(2, lv.getAdapter().getCount());
        // Position 1 holds the older message "one", whose title is "tone".
        lv.performItemClick(null, 1, lv.getAdapter().getItemId(1));
        Activity info = Screens.next(list, 1000);
        assertEquals("tone|one", text(info, R.id.title) + "|" + text(info, R.id.content));
        assertTrue(until(() -> readOnServer(first)));

        mail.findViewById(R.id.notifyLayout).performClick();
        ListView notices = Screens.next(mail, 1000).findViewById(R.id.listView);
        // Other notices may exist, so the one with this user's unique title is chosen.
        for (int i = 0; i < notices.getAdapter().getCount(); i++)
            if (("n" + user).equals(((SiteNotify) notices.getAdapter().getItem(i)).getTitle())) notices.performItemClick(null, i, notices.getAdapter().getItemId(i));
        // The list's context is the notice list screen, from which the opened notice is taken.
        assertEquals("notice", text(Screens.next((Activity) notices.getContext(), 1000), R.id.content));

        home.pause().stop().restart().resume();
        // After a resume the home badge has dropped by exactly the one message and one notice
        // read.
        assertEquals(before - 2, badge(home.get(), R.id.mail));
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void theQuestionnaireRefusesAMissingAnswerThenSubmits() throws Exception {
        String user = logIn();
        // The paper has subject s1 with items a and b, and s2 with c and d.
        http("/__test/paper?paper=" + java.net.URLEncoder.encode("{title:'q',subjects:[{title:'s1',items:['a','b']},{title:'s2',items:['c','d']}]}", "UTF-8"));
        Activity me = open(UserInfoActivity.class).get();
        me.findViewById(R.id.look).performClick();
        // A 1.5 s delay makes the paper screen open before its data arrives.
        http("/__test/delay?path=/cooker/testSubject/json&ms=1500"); // a slow network
        ShadowDialog.getLatestDialog().findViewById(R.id.showInputUser).performClick();
        Activity paper = Screens.next(me, 1000);
        // A submit before the paper arrives must do nothing and must not crash.
        paper.findViewById(R.id.submit).performClick(); // before the paper has come: nothing to submit
        http("/__test/delay?path=/cooker/testSubject/json&ms=0");
        ListView lv = paper.findViewById(R.id.listView);
        assertTrue(until(() -> lv.getChildCount() == 2));
        // Each step gives a name, a phone and the expected message; the checks run name first,
        // then phone, then the first subject left unanswered.
        String[][] steps = {{"", "", "请录入您的姓名！"}, {"Li", "123", "请录入您的qq 或 正确的手机号！"}, {"Li", "13800138000", "第2题，没有选择：s2"}};
        ((RadioGroup) lv.getChildAt(0).findViewById(R.id.items)).getChildAt(1).performClick();
        Screens.run(200);
        // Picking an item shows it in a Snackbar, found among the window's texts.
        assertTrue(Screens.texts(paper.getWindow().getDecorView()).contains("b")); // the Snackbar
        for (String[] s : steps) {
            ((EditText) paper.findViewById(R.id.name)).setText(s[0]);
            ((EditText) paper.findViewById(R.id.phone)).setText(s[1]);
            paper.findViewById(R.id.submit).performClick();
            assertEquals(s[2], text(paper, R.id.message));
        }
        ((RadioGroup) lv.getChildAt(1).findViewById(R.id.items)).getChildAt(0).performClick();
        paper.findViewById(R.id.submit).performClick();
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "谢谢您的参与！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Finds this user's submitted result; its selected items must be b and c, in subject
        // order.
        JSONObject r = JSON.parseObject(http("/__test/messages")).getJSONArray("results").toJavaList(JSONObject.class).stream()
            .filter(x -> user.equals(x.getJSONObject("paperResult").getString("username"))).findFirst().get();
        assertEquals("13800138000", r.getJSONObject("paperResult").getString("phone"));
        assertEquals("[b, c]", r.getJSONArray("subjectResultList").toJavaList(JSONObject.class).stream().map(x -> x.getString("selectItems")).collect(java.util.stream.Collectors.toList()).toString());
    }
}
