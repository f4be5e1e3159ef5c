/*
 * Tests the start-up work of the splash and home screens: the banner slider, the pseudo id sent
 * over UDP, the app update check, and the resumable APK download and install. A last test covers
 * the sync service that runs only while the splash is open. The logIn, http, open, until and shown
 * helpers come from MailTest by static import. Formations are key/value rows read through
 * FormationManager. setUp clears the static AFTER_DOWNLOAD flag and the download's temporary
 * parts, so every test begins with no download in progress.
 */
package com.britelin.minicooker;

import android.app.*;
import android.content.Intent;

import com.britelin.minicooker.activity.red_packet.RedPacketActivityPage;
import com.britelin.minicooker.activity.spread_activity.SpreadActivity;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.register.*;
import com.britelin.minicooker.service.SyncServerService;
import com.britelin.minicooker.window.DownloadDialog;
import com.daimajia.slider.library.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static com.britelin.minicooker.MailTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    Application app = RuntimeEnvironment.getApplication();
    FormationManager formations;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        formations = new FormationManager(DBHelper.getInstance(app));
        // A static flag that survives between tests; the update test also clears it to act out a
        // fresh start.
        Constant.AFTER_DOWNLOAD = false;
        DownLoadNewVersionAppReceiver.deleteDownloadTemp();
    }

    static String value(FormationManager f, String key) {
        Formation x = f.getFormation(key);
        return x == null ? null : x.value;
    }

    /**
     * Waits for a dialog with this title, then returns it only if it is showing; otherwise null,
     * which callers turn into a failed assertNotNull or a NullPointerException on getButton.
     */
    static AlertDialog alert(String title) throws Exception {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle()) ? d : null;
    }

    @Test
    public void theBannersShowTheServersTopImageAndTheLiveRedPacketActivity() throws Exception {
        logIn();
        formations.insert("indexTop", "old.jpg"); // the name an earlier start cached
        // The cached image files are deleted so the banners must download both again.
        for (String f : new String[]{"indexTop.jpg", "redPacketBanners.jpg"}) new File(Constant.RES_IMAGE_URL, f).delete();
        // The server gets a red packet activity live for one minute with a new image name each
        // run, so no earlier run's file can match.
        http("/__test/redPacket?minutes=1&image=rp" + System.nanoTime() + ".jpg");
        ActivityController<MainActivity> home = open(MainActivity.class);
        SliderLayout slider = home.get().findViewById(R.id.sliderLayout);
        // The slider's adapter is private; reflection reads it to count the slides.
        java.lang.reflect.Field f = SliderLayout.class.getDeclaredField("mSliderAdapter");
        f.setAccessible(true);
        SliderAdapter slides = (SliderAdapter) f.get(slider);
        assertTrue(until(() -> slides.getCount() == 2));
        // Two more seconds of looper time must not add duplicate slides.
        Screens.run(2000);
        assertEquals(2, slides.getCount());
        // The cached "old.jpg" name is replaced by the name the server sends.
        assertEquals("banner_spread.jpg", value(formations, "indexTop"));
        assertTrue(new File(Constant.RES_IMAGE_URL, "indexTop.jpg").length() > 0);
        assertTrue(new File(Constant.RES_IMAGE_URL, "redPacketBanners.jpg").length() > 0);
        String[] opened = new String[2];
        for (int i = 0; i < 2; i++) {
            slides.getSliderView(i).getView().performClick();
            opened[i] = shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName();
        }
        // Sorted because the slide order is not fixed; each slide must open its own page.
        Arrays.sort(opened);
        assertEquals(Arrays.asList(RedPacketActivityPage.class.getName(), SpreadActivity.class.getName()).toString(), Arrays.asList(opened).toString());
    }

    @Test
    public void theHomeSendsItsPseudoIdOverUdp() throws Exception {
        open(MainActivity.class);
        // The key is spelled "psuedo" in the app and is matched as it stands.
        assertTrue(until(() -> value(formations, "app_unique_psuedo_id") != null));
        String id = value(formations, "app_unique_psuedo_id");
        // The server's UDP record must contain the id; a failed request counts as not yet.
        assertTrue(until(() -> { try { return http("/__test/udp").contains("\"" + id + "\""); } catch (Exception e) { return false; } }));
        // Recomputing the id gives the stored value, so it is derived, not random.
        assertEquals(id, MainActivityInit.createUniquePsuedoID(app));
    }

    @Test
    public void aNewerVersionIsMarkedForDownloadAndAnErrorVersionStopsTheRecipeSync() throws Exception {
        // Without default_formula_code the start would also fetch the default recipes.
        formations.deleteByKey("default_formula_code"); // the default recipes came with an earlier start
        try {
            http("/__test/app?version=24&errorVersion=22,23");
            Robolectric.buildActivity(LaunchActivity.class).setup();
            assertTrue(until(() -> value(formations, "app_downloading_version") != null));
        } finally {
            // Puts the server back to version 23 with no error versions, even when the wait fails.
            http("/__test/app?version=23&errorVersion=");
        }
        assertEquals("24", value(formations, "app_downloading_version"));
        // A newer version is marked for download with a size of "0", meaning nothing downloaded
        // yet.
        assertEquals("0", value(formations, "app_download"));
        Screens.run(1500);
        // No recipe-download broadcast is sent at all.
        for (Intent i : shadowOf(app).getBroadcastIntents()) assertNotEquals(DownLoadFormulaReceiver.ACTION, i.getAction());
    }

    @Test
    public void theUpdateIsOfferedDownloadedAndInstalledOrLeftForTheNextStart() throws Exception {
        // app_download of "0" marks an update as pending, so the home offers it.
        formations.insert("app_download", "0");
        open(MainActivity.class);
        AlertDialog offer = alert("当前有新版本");
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("版本 23"));
        // Choosing later must not bring the offer back when the home opens again in the same run.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 以后再说
        Screens.run(100);
        open(MainActivity.class);
        Screens.run(1000);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Constant.AFTER_DOWNLOAD = false; // the next start
        MainActivity home = open(MainActivity.class).get();
        alert("当前有新版本").getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 后台下载
        Screens.run(100);
        // After the background download finishes, the install prompt opens the APK through the
        // FileProvider with the package-archive MIME type.
        alert("安装提醒").getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 现在安装
        Screens.run(100);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.britelin.minicooker.fileprovider", install.getData().getAuthority());
        File apk = new File(Constant.RES_FILES_URL, "newVersionApp.apk");
        assertArrayEquals(download(), Files.readAllBytes(apk.toPath()));
        // The joined file equals the server's bytes, and its temporary part has been removed.
        assertFalse(new File(apk.getPath() + "temp0").exists());
        assertNull(formations.getFormation("app_installs"));
    }

    static byte[] download() throws Exception {
        // Reads the whole APK straight from the local server, to compare byte for byte.
        try (InputStream in = new URL("http://127.0.0.1/api/downloadNewVersionAppUpdate").openStream()) { return in.readAllBytes(); }
    }

    @Test
    public void anInterruptedDownloadResumesAndJoinsItsParts() throws Exception {
        byte[] whole = download();
        new File(Constant.RES_FILES_URL).mkdirs();
        // The first 1000 bytes sit in part temp0, and app_download records the full length, so the
        // download must continue from byte 1000.
        Files.write(new File(Constant.RES_FILES_URL, "newVersionApp.apktemp0").toPath(), Arrays.copyOf(whole, 1000));
        formations.insert("app_download", String.valueOf(whole.length));
        formations.insert("app_downloading", "");
        // A 16 s delay beats the 15 s read timeout, so the resumed download fails with "网络连接失败"
        // and closes its progress dialog.
        http("/__test/delay?path=/api/downloadNewVersionAppUpdate&ms=16000"); // longer than the dialog's 15 s read timeout
        try {
            open(MainActivity.class);
            assertTrue(Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "网络连接失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 25000));
            assertNull(shown(DownloadDialog.class));
        } finally {
            http("/__test/delay?path=/api/downloadNewVersionAppUpdate&ms=0");
        }
        // With the delay gone, the next start finishes the download, joins the parts and records
        // app_installs before asking to install.
        open(MainActivity.class); // the next start goes on
        assertNotNull(alert("安装提醒"));
        assertArrayEquals(whole, Files.readAllBytes(new File(Constant.RES_FILES_URL, "newVersionApp.apk").toPath()));
        assertEquals("app_installs", value(formations, "app_installs"));
    }

    @Test
    public void theSyncServiceRunsWhileTheSplashIsOpen() throws Exception {
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class).setup().visible().windowFocusChanged(true);
        // Opening the splash starts SyncServerService.
        assertTrue(until(() -> shadowOf(app).peekNextStartedService() != null));
        assertEquals(SyncServerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(until(() -> shadowOf(splash.get()).peekNextStartedActivity() != null));
        // Destroying the splash, as the home's CLEAR_TASK start would, stops that service.
        splash.pause().stop().destroy(); // the home's CLEAR_TASK closes the splash
        assertEquals(SyncServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
