/*
 * Runs the recipe upload screen, BluetoothActivity, against the simulated cooker that Hc08Radio
 * attaches. The cooker logs every packet it takes and keeps a version for each recipe code. plug()
 * supplies what the app needs from a phone: location permission, the bound BluetoothLeService, the
 * notification sound and the resource folders. ready() connects and downloads the 15 .hex files.
 * rows, row and colour read the file list's views, and recipes() turns the cooker log into the
 * list of uploaded codes. The tall screen qualifier matters because ListView only creates child
 * views for visible rows; at 1600dp all 15 fit, so rows() sees every file.
 */
package com.britelin.minicooker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britelin.minicooker.activity.config_activity.BluetoothActivity;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.device.Hc08Radio;
import com.britelin.minicooker.service.BluetoothLeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Recipe upload to the cooker (BluetoothActivity, the "me" page's cooker entry) against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CookerTest {
    /**
     * Fine location is the permission the cooker screens need before they scan; FirmwareTest
     * reuses this array.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    Hc08Radio radio;
    BluetoothLeService svc;

    /**
     * plug() resets the screens and binds the service first; the radio is attached afterwards,
     * once that is in place.
     */
    @Before
    public void setUp() throws Exception { svc = plug(); radio = Hc08Radio.attach(RuntimeEnvironment.getApplication()); }

    /**
     * Detaching keeps one test's simulated cooker and link from answering in the next test.
     */
    @After
    public void tearDown() { radio.detach(); }

    /** what a phone gives the app and Robolectric does not: the bound service, the sound, the app's folders */
    static BluetoothLeService plug() throws Exception {
        Screens.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(LOCATION);
        BluetoothLeService svc = Robolectric.setupService(BluetoothLeService.class);
        // Makes the app's bindService for BluetoothLeService hand back this service's binder, so
        // the activity and the test share one svc instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), svc.onBind(null));
        // Registers R.raw.jy as a 1000 ms clip with no preparation delay; ShadowMediaPlayer
        // refuses a data source it has no MediaInfo for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.jy), new ShadowMediaPlayer.MediaInfo(1000, 0));
        new File(Constant.RES_FILES_URL).mkdirs();
        new File(Constant.RES_IMAGE_URL).mkdirs();
        return svc;
    }

    /**
     * A thin alias over Screens.until, statically imported by FirmwareTest.
     */
    static boolean until(BooleanSupplier done, long millis) throws Exception {
        return Screens.until(done, millis);
    }

    /** title and message of the newest alert dialog */
    static String said() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Joins title and message with "|", so a dialog with no message compares as, for example,
        // "同步数据成功！|".
        return d == null ? "" : shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    static boolean connected(Activity a) { return ((TextView) a.findViewById(R.id.connectionStatus)).getText().toString().equals("连接成功!"); }

    BluetoothActivity open() throws Exception {
        return (BluetoothActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), BluetoothActivity.class));
    }

    /** connects, then downloads the recipe files */
    BluetoothActivity ready() throws Exception {
        BluetoothActivity a = open();
        // Tapping the status text starts the scan and the connect.
        a.findViewById(R.id.connectionStatus).performClick();
        assertTrue(until(() -> connected(a), 5000));
        a.findViewById(R.id.downloadData).performClick();
        // 15 is the number of recipe files the server provides; the wait ends only once every row
        // is laid out.
        assertTrue(until(() -> rows(a).size() == 15, 10000));
        return a;
    }

    static List<View> rows(Activity a) {
        ListView lv = a.findViewById(R.id.fileList);
        List<View> out = new ArrayList<>();
        // Only laid-out children are returned, so after a filter the list really shrinks to the
        // matching rows.
        for (int i = 0; i < lv.getChildCount(); i++) out.add(lv.getChildAt(i));
        return out;
    }

    static View row(Activity a, String name) {
        // Matches the file name text exactly and returns null when no row shows it.
        for (View r : rows(a)) if (((TextView) r.findViewById(R.id.name)).getText().toString().equals(name)) return r;
        return null;
    }

    /**
     * Gives 0 for a missing row or a background other than a ColorDrawable, which never equals
     * GREEN or RED, so an until check keeps waiting.
     */
    static int colour(View r) { return r != null && r.getBackground() instanceof ColorDrawable ? ((ColorDrawable) r.getBackground()).getColor() : 0; }

    /** codes of the recipe files the cooker took, in order */
    List<String> recipes() {
        List<String> out = new ArrayList<>();
        // The log is copied first because the cooker may add to it from another thread during the
        // loop. substring(7) strips "recipe ", so "recipe 1003" becomes "1003".
        for (String s : new ArrayList<>(radio.cooker.log)) if (s.startsWith("recipe ")) out.add(s.substring(7));
        return out;
    }

    @Test
    public void downloadsBeforeConnectingAndAgain() throws Exception {
        BluetoothActivity a = open();
        // Find with no downloaded list must neither crash nor add rows.
        a.findViewById(R.id.find).performClick(); // no list yet: nothing to filter
        a.findViewById(R.id.downloadData).performClick();
        assertTrue(until(() -> rows(a).size() == 15, 10000));
        assertEquals("同步数据成功！|", said());
        // 1015.hex, the last file, was written with some content rather than left empty.
        assertTrue(new File(Constant.RES_FILES_URL + "hex/1015.hex").length() > 8);
        // The success dialog is kept so the wait below can tell a new success dialog from this old
        // one.
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(R.id.downloadData).performClick();
        // A second download asks for confirmation before fetching the files again.
        assertTrue(said().startsWith("重新下载服务器hex文件|"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != done && said().equals("同步数据成功！|"), 10000));
        assertEquals(15, rows(a).size());
    }

    @Test
    public void syncThenUploadByVersionSendsOnlyWhatTheCookerLacks() throws Exception {
        // The cooker already holds 1001 and 1002 at version 1, so an upload by version has 15 − 2
        // = 13 files to send.
        radio.cooker.hold(1001, 1);
        radio.cooker.hold(1002, 1);
        BluetoothActivity a = ready();
        a.findViewById(R.id.sendButton).performClick();
        assertTrue(until(() -> said().startsWith("升级结束！"), 30000));
        assertEquals("升级结束！|错误菜谱有0个", said());
        // "BB" is the first packet the cooker gets, sent before any recipe.
        assertEquals("BB", radio.cooker.log.get(0));
        assertEquals(13, recipes().size());
        assertFalse(recipes().contains("1001"));
        // Afterwards every code from 1001 to 1015 is at version 1, whether it was sent now or held
        // before.
        for (int c = 1001; c <= 1015; c++) assertEquals(1, radio.cooker.versionOf(c));
        assertTrue(until(() -> rows(a).stream().allMatch(r -> colour(r) == Color.GREEN), 5000));
    }

    @Test
    public void uploadAllSendsEveryFileAgain() throws Exception {
        // Every recipe is held at version 0, so an upload by version and an upload of everything
        // would send the same 15 files; the final version check shows which mode ran.
        for (int c = 1001; c <= 1015; c++) radio.cooker.hold(c, 0);
        BluetoothActivity a = ready();
        View send = a.findViewById(R.id.sendButton);
        long t = SystemClock.uptimeMillis();
        // A press held for 1000 ms followed by a release is a long press on the send button, which
        // opens the mode choice.
        send.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Screens.run(1000);
        send.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.run(500);
        assertTrue(radio.cooker.log.isEmpty()); // lifting the finger starts nothing before the mode is chosen
        // The negative button picks uploading everything; the next tap then sends all 15 files.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        a.findViewById(R.id.sendButton).performClick();
        assertTrue(until(() -> said().startsWith("升级结束！"), 30000));
        assertEquals(15, recipes().size());
        assertEquals(1, radio.cooker.versionOf(1001));
    }

    @Test
    public void uploadsOnlyTheCheckedFilesAndRecordsThem() throws Exception {
        BluetoothActivity a = ready();
        row(a, "1003.hex").findViewById(R.id.checkbox).performClick();
        row(a, "1006.hex").findViewById(R.id.checkbox).performClick();
        // sendButtonOne uploads only the rows whose checkbox is ticked, in list order.
        a.findViewById(R.id.sendButtonOne).performClick();
        assertTrue(until(() -> said().startsWith("成功"), 20000));
        assertEquals("成功|发生过0次错误", said());
        assertEquals(List.of("1003", "1006"), recipes());
        List<String> recorded = new ArrayList<>();
        // Each uploaded file gets a record linked to the cooker's MAC address; sorting by name
        // makes the comparison independent of insert order.
        try (Cursor c = DBHelper.getInstance(a).getReadableDatabase().rawQuery("select f.name from t_file f, t_file_update_record r"
                + " where f.id = r.file_id and r.mac_address = ? order by 1", new String[]{Hc08Radio.MAC})) {
            while (c.moveToNext()) recorded.add(c.getString(0));
        }
        assertEquals(List.of("1003.hex", "1006.hex"), recorded);
    }

    @Test
    public void aRefusedWriteFailsTheFileAndCountsTheError() throws Exception {
        BluetoothActivity a = ready();
        row(a, "1004.hex").findViewById(R.id.checkbox).performClick();
        // From now on every GATT characteristic write reports status 1 instead of success.
        shadowOf(svc.getBluetoothGatt()).setWriteCharacteristicResult(1);
        a.findViewById(R.id.sendButtonOne).performClick();
        assertTrue(until(() -> said().startsWith("失败"), 20000));
        assertEquals("失败|发生过1次错误", said());
        // The failed file's row turns red, and the cooker log holds no recipe.
        assertTrue(until(() -> colour(row(a, "1004.hex")) == Color.RED, 2000));
        assertTrue(recipes().isEmpty());
    }

    @Test
    public void refusedWritesFailEachFileInTurnAndTheUpgradeStillEnds() throws Exception {
        BluetoothActivity a = ready();
        a.findViewById(R.id.sendButton).performClick();
        // The refusal is switched on only after the sync message appears, so the version exchange
        // has already succeeded and only the file writes fail.
        assertTrue(until(() -> ((TextView) a.findViewById(R.id.message)).getText().toString().equals("配方同步中。。。"), 5000));
        shadowOf(svc.getBluetoothGatt()).setWriteCharacteristicResult(1); // the link refuses every write once the versions are in
        assertTrue(until(() -> said().startsWith("升级结束！"), 40000));
        assertEquals("升级结束！|错误菜谱有11个", said()); // eleven tried in a row, each refused, then the run stops
        // The send button is enabled again after the failed run, so a new upload can start.
        assertTrue(a.findViewById(R.id.sendButton).isEnabled());
        assertTrue(recipes().isEmpty());
    }

    @Test
    public void findShowsTheMatchingRowAndAnUploadAfterItStillRuns() throws Exception {
        radio.cooker.hold(1001, 1);
        radio.cooker.hold(1002, 1);
        BluetoothActivity a = ready();
        ((TextView) a.findViewById(R.id.filter)).setText("1014");
        a.findViewById(R.id.find).performClick();
        assertTrue(until(() -> rows(a).size() == 1 && row(a, "1014.hex") != null, 2000));
        a.findViewById(R.id.sendButton).performClick();
        assertTrue(until(() -> said().startsWith("升级结束！"), 30000));
        // The filter changes only the display: the upload still sends the 13 missing files.
        assertEquals(13, recipes().size());
        assertTrue(until(() -> colour(row(a, "1014.hex")) == Color.GREEN, 2000));
    }
}
