/*
 * Drives the recipe comment box and the photo share page through the real activities against the
 * local server. page() starts the app, logs in and opens the 蒜蓉菜心 page. post() picks a star level,
 * types the text and submits. served() and queued() then read the server's copy and the local
 * retry row. The share test goes the other way, through the camera intent, two recreations of the
 * page and the WXShare call. setUp and tearDown clear static state and close every activity, so
 * each test starts from a cold app.
 */
package com.britelin.minicooker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.formula_activity.Formula_Info_page2;
import com.britelin.minicooker.activity.formula_activity.Formula_Info_page2_share;
import com.britelin.minicooker.activity.userinfo_activity.MainLoginActivity;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.register.support.SyncHaveFormula;
import com.britelin.minicooker.wxapi.WXShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue "Recipe comments and sharing". */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    /**
     * SyncHaveFormula.syncStatus is static and outlives a test in the same JVM, so it is put back
     * to 0 together with the screens.
     */
    @Before
    public void setUp() throws Exception { Screens.reset(); SyncHaveFormula.syncStatus = 0; }

    /**
     * Closes the activities BrowseTest opened, including the recipe page and the share page, so no
     * activity carries over to the next test.
     */
    @After
    public void tearDown() { BrowseTest.closeAll(); }

    /** 蒜蓉菜心's page for a new user, logged in (the server may since have dropped the token) */
    static Formula_Info_page2 page(boolean expired) throws Exception {
        Activity home = RecipeSyncTest.start();
        RecipeSyncTest.login(false);
        // The update has no where clause, so every stored user gets the token 'expired'; the app
        // still counts as logged in and only the server refuses it.
        if (expired) RecipeSyncTest.db().execSQL("update t_user_info set token='expired'");
        return RecipePageTest.open(home, "绿叶蔬菜", "菜心", "蒜蓉菜心").get();
    }

    /**
     * The radio button is found by tag, so level 4 looks for the tag "4"; a level with no matching
     * tag fails here with a NullPointerException.
     */
    static void post(Activity page, int level, String text) {
        ((RadioButton) page.findViewById(R.id.comment_level).findViewWithTag("" + level)).setChecked(true);
        ((EditText) page.findViewById(R.id.comment_content)).setText(text);
        page.findViewById(R.id.comment_submit).performClick();
    }

    /** this user's comment on 1001 as the server has it */
    static String served() {
        UserInfo u = IncludeActivity.getUserInfo(RuntimeEnvironment.getApplication());
        // A failed request returns the exception text instead of throwing, so a contains check
        // just comes out false. With no comment stored the server answers "0", which is why the
        // tests compare against "1/0".
        try { return RecipeSyncTest.http("/app/client/comment_sync?formulaCode=1001&username=" + u.getUsername() + "&token=" + u.getToken()); } catch (Exception e) { return e.toString(); }
    }

    /**
     * A comment waiting to be resent is kept as a t_formation row under this key; the tests expect
     * 0 or 1.
     */
    static int queued() { return RecipeSyncTest.count("t_formation where key='comment_submit_server_code'"); }

    /**
     * Gives "" when no dialog has been shown yet, so the callers' equals and startsWith checks
     * fail instead of throwing.
     */
    static String title() { AlertDialog d = ShadowAlertDialog.getLatestAlertDialog(); return d == null ? "" : String.valueOf(shadowOf(d).getTitle()); }

    @Test
    public void aCookRatesARecipeTwiceAndFindsTheCommentAgainOnANewPhone() throws Exception {
        // The first post is only blanks, which the page turns away with a dialog before anything
        // is written to t_comment.
        Formula_Info_page2 page = page(false);
        post(page, 4, "  ");
        assertTrue(title().startsWith("请至少填写5字以上评语！"));
        assertEquals(0, RecipeSyncTest.count("t_comment"));

        // The server's /__test/fail path makes the next comment_submit answer 500, so the next
        // post fails once.
        RecipeSyncTest.http("/__test/fail?path=/app/client/comment_submit&status=500&body=Internal%20Server%20Error"); // the server fails once
        post(page, 4, "蒜蓉很香，菜心脆嫩");
        // Waits for the HTTP call to finish before clearing the failure, so the failure cannot be
        // lifted before the request has used it.
        assertTrue(Screens.callsEnded(10000));
        RecipeSyncTest.http("/__test/fail");
        // After the 500 the comment is in the local queue (1) and the server still has none ("0").
        assertEquals("1/0", queued() + "/" + served()); // kept for the next start
        post(page, 4, "蒜蓉很香，菜心脆嫩");
        assertTrue(RecipeSyncTest.until(() -> title().equals("提交评论成功！")));
        assertTrue(served().contains("\"content\":\"蒜蓉很香，菜心脆嫩\",\"level\":4"));
        assertTrue(((TextView) page.findViewById(R.id.lastEditDate)).getText().toString().endsWith("（最后更新）"));
        // A second post of the same recipe replaces the rating: level 2 with new text.
        post(page, 2, "第二次做，盐放多了一点");
        assertTrue(RecipeSyncTest.until(() -> served().contains("\"level\":2")));
        // The server showing level 2 is not enough; the app's own handling of the answer must also
        // have run before t_comment and the queue are checked.
        assertTrue(Screens.callsEnded(10000)); // and the app has had the answer
        // One local row with the new level and text, and the queue is empty after the successful
        // posts.
        assertEquals("1/0", RecipeSyncTest.count("t_comment where level=2 and content='第二次做，盐放多了一点'") + "/" + queued());
        RecipeSyncTest.db().execSQL("delete from t_comment"); // a new phone: only the server knows the comment
        // Delays comment_sync by 2 s, so the answer arrives after the rebuilt page is on screen
        // and has to be applied to views that already exist.
        RecipeSyncTest.http("/__test/delay?path=/app/client/comment_sync&ms=2000"); // its answer comes once the page shows
        Formula_Info_page2 again = Robolectric.buildActivity(Formula_Info_page2.class, page.getIntent()).setup().get();
        List<Boolean> onUiThread = new CopyOnWriteArrayList<>();
        ((RadioGroup) again.findViewById(R.id.comment_level)).setOnCheckedChangeListener((g, id) -> onUiThread.add(Looper.myLooper() == Looper.getMainLooper()));
        assertTrue(RecipeSyncTest.until(() -> ((EditText) again.findViewById(R.id.comment_content)).getText().toString().equals("第二次做，盐放多了一点")));
        // Removes the delay again so later calls in this JVM answer at once.
        RecipeSyncTest.http("/__test/delay?path=/app/client/comment_sync&ms=0");
        assertTrue(((RadioButton) again.findViewById(R.id.comment_level).findViewWithTag("2")).isChecked());
        // Exactly one level change, made on the main thread; two entries would mean the level was
        // set twice.
        assertEquals("[true]", onUiThread.toString());
    }

    @Test
    public void aCommentTheServerCannotTakeIsQueuedAndSentAtTheNextStart() throws Exception {
        Formula_Info_page2 page = page(false);
        System.setProperty("https.proxyHost", "127.0.0.1"); // the server out of reach (a closed port)
        System.setProperty("https.proxyPort", "9");
        // Pooled connections would bypass the new proxy, so they are dropped first.
        Screens.client().connectionPool().evictAll();
        post(page, 5, "葱油拌面也想学，期待更新");
        assertTrue(Screens.callsEnded(10000)); // the call has failed
        System.clearProperty("https.proxyHost");
        // The failed comment is queued locally and the server has none.
        assertEquals("1/0", queued() + "/" + served());
        // A new app start is what sends the queue; the test waits for the queue to drain and then
        // checks the server.
        RecipeSyncTest.start();
        assertTrue(RecipeSyncTest.until(() -> queued() == 0));
        assertTrue(served().contains("\"content\":\"葱油拌面也想学，期待更新\""));
    }

    @Test
    public void aRefusedLoginAsksTheCookToLogInAgain() throws Exception {
        // The expired token makes the server refuse the comment.
        Formula_Info_page2 page = page(true);
        post(page, 3, "还不错，下次少放点油"); // the server answers "0"
        assertTrue(RecipeSyncTest.until(() -> title().equals("提交意见让我们改进？")));
        // The negative button of the "提交意见让我们改进？" dialog leads to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the main looper run so the login activity is actually started before it is checked.
        Screens.run(100);
        assertEquals(MainLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The refused comment stays queued for a later attempt.
        assertEquals(1, queued());
        RecipeSyncTest.start(); // the next start sends it again, the login still refused
        assertTrue(Screens.callsEnded(10000));
        // The resend at the next start is refused as well, so the row stays; it is neither dropped
        // nor duplicated.
        assertEquals(1, queued());
    }

    @Test
    public void aCookPhotographsTheDishAndSharesItToWeChat() throws Exception {
        Activity share = BrowseTest.tap(RecipePageTest.open(RecipeSyncTest.start(), "绿叶蔬菜", "菜心", "蒜蓉菜心").get(), "分享");
        // The share page's controller is the last one BrowseTest opened; it is kept so the page
        // can be recreated later.
        ActivityController<? extends Activity> shown = BrowseTest.opened.get(BrowseTest.opened.size() - 1);
        share.findViewById(R.id.goCamera).performClick();
        // Without the permissions, the first tap only requests them; Robolectric records that
        // request as a started activity with ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(share).getNextStartedActivity().getAction()); // asked first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.findViewById(R.id.goCamera).performClick();
        Intent camera = shadowOf(share).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write to a FileProvider URI. The test builds the file path from
        // external storage plus the URI's last segment and writes a 64×48 JPEG there as the photo.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.britelin.minicooker.fileprovider", out.getAuthority());
        File photo = new File(Environment.getExternalStorageDirectory(), out.getLastPathSegment());
        try (FileOutputStream o = new FileOutputStream(photo)) { Bitmap.createBitmap(64, 48, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, o); } // the photo
        // The page is rebuilt before the result arrives, so the new instance must still know where
        // the photo was to be written.
        share = shown.recreate().get(); // the system made the page anew while the camera was in front
        shadowOf(share).receiveResult(camera, Activity.RESULT_OK, null);
        // A second rebuild after the result checks that the added photo survives a rotation: the
        // grid holds exactly one image.
        share = shown.recreate().get(); // and once more, turned
        assertEquals(1, ((GridLayout) share.findViewById(R.id.imageGroup)).getChildCount());

        List<String> sent = new ArrayList<>();
        // Swaps the page's private wxShare field for a subclass that records the scene and the
        // photo list before doing the real send.
        Field f = Formula_Info_page2_share.class.getDeclaredField("wxShare");
        f.setAccessible(true);
        f.set(share, new WXShare(share) {
            @Override public void send(int scene, List<String> photos) { sent.add(scene + ":" + photos); super.send(scene, photos); }
        });
        share.findViewById(R.id.share_submit).performClick();
        assertEquals("分享到微信", title());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 分享给好友
        Screens.run(200);
        // Scene 0 with the one photo path, from the "分享给好友" choice.
        assertEquals("[0:[" + photo + "]]", sent.toString());
        // WXShare logs the result of sendReq under its own tag; it is false here because no WeChat
        // app is installed.
        assertEquals("sendReq: false", ShadowLog.getLogsForTag("WXShare").get(0).msg); // no WeChat app here
    }
}
