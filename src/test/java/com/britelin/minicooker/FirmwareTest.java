/*
 * Tests the cooker firmware update screen, IAPBluetoothActivity, reached from ConfigActivity. It
 * also tests the Bluetooth connect path both cooker screens share, against the cooker Hc08Radio
 * attaches. Setup reuses CookerTest.plug and its static said, connected and until helpers. ready()
 * downloads MCUTWB.bin into Constant.RES_FILES_URL and connects; update() taps twice and waits for
 * the verdict. The cooker counts installs and NAKs and keeps the last firmware it received, and
 * its bootMillis can slow its restart.
 */
package com.britelin.minicooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.britelin.minicooker.activity.config_activity.ConfigActivity;
import com.britelin.minicooker.activity.config_activity.IAPBluetoothActivity;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.device.Hc08Radio;
import com.britelin.minicooker.service.BluetoothLeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static com.britelin.minicooker.CookerTest.said;
import static com.britelin.minicooker.CookerTest.connected;
import static com.britelin.minicooker.CookerTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Cooker firmware update (ConfigActivity's sixth entry, IAPBluetoothActivity) and the Bluetooth link both cooker screens share, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    Hc08Radio radio;
    BluetoothLeService svc;

    /**
     * Same order as CookerTest: service and permissions first, then the radio.
     */
    @Before
    public void setUp() throws Exception {
        svc = CookerTest.plug();
        radio = Hc08Radio.attach(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        radio.detach();
    }

    /** opens the screen from the settings page */
    static Activity open() throws Exception {
        Activity config = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ConfigActivity.class));
        config.findViewById(R.id.IAPBluetooth).performClick();
        // Waits up to 2 s for the activity the settings entry starts.
        Activity a = Screens.next(config, 2000);
        assertTrue(a instanceof IAPBluetoothActivity);
        return a;
    }

    /** downloads MCUTWB.bin and connects */
    Activity ready() throws Exception {
        Activity a = open();
        a.findViewById(R.id.sync).performClick();
        assertTrue(until(() -> said().equals("同步成功|"), 10000));
        a.findViewById(R.id.connectionStatus).performClick();
        assertTrue(until(() -> connected(a), 5000));
        return a;
    }

    /** taps "开始升级" twice (the second tap, while the update runs, is turned away) and waits for the verdict dialog */
    static String update(Activity a) throws Exception {
        a.findViewById(R.id.updateButton).performClick();
        // The second tap lands while the first update is still running and must show the "正在升级中"
        // dialog.
        a.findViewById(R.id.updateButton).performClick();
        assertEquals("正在升级中|", said());
        AlertDialog busy = ShadowAlertDialog.getLatestAlertDialog();
        // Waits for any dialog other than the busy one, for up to a minute.
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != busy, 60000));
        return said();
    }

    @Test
    public void updatesTheFirmwareTwiceInARow() throws Exception {
        Activity a = ready();
        byte[] image = Files.readAllBytes(new File(Constant.RES_FILES_URL + "MCUTWB.bin").toPath());
        // The downloaded image is 4107 bytes; the header check at the end expects the same size.
        assertEquals(4107, image.length);
        for (int run = 1; run <= 2; run++) {
            assertEquals("升级成功|", update(a));
            // The install count goes up by one per run, and the cooker's firmware equals the
            // downloaded file byte for byte.
            assertEquals(run, radio.cooker.installs);
            assertArrayEquals(image, radio.cooker.firmware);
        }
        // No packet was rejected in either run.
        assertEquals(0, radio.cooker.naks);
        assertTrue(radio.cooker.log.contains("header MCUTWB.bin 4107"));
    }

    @Test
    public void aSlowBootFailsOnceAndTheNextTapSucceeds() throws Exception {
        // The cooker takes 3 s to boot into its updater, so the first update gives up. The second
        // finds it ready, and only that one counts as an install.
        radio.cooker.bootMillis = 3000;
        Activity a = ready();
        assertEquals("升级失败|", update(a));
        assertEquals("升级成功|", update(a));
        assertEquals(1, radio.cooker.installs);
    }

    @Test
    public void aSyncThatCannotBeSavedSaysSoAndLeavesNoFile() throws Exception {
        File image = new File(Constant.RES_FILES_URL + "MCUTWB.bin");
        image.delete();
        // A folder with the file's name makes saving the download fail.
        assertTrue(image.mkdir()); // a folder in the way: writing the download fails
        Activity a = open();
        a.findViewById(R.id.sync).performClick();
        assertTrue(until(() -> said().startsWith("同步"), 10000));
        assertEquals("同步失败|", said());
        // After the failure nothing is left at that path, not even the folder.
        assertFalse(image.exists());
    }

    @Test
    public void connectsAfterTheLocationPromptAndStopsScanning() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CookerTest.LOCATION);
        Activity a = open();
        // Opening without location permission requests it.
        assertArrayEquals(CookerTest.LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CookerTest.LOCATION);
        // Delivers the grant by hand with request code 0 and result 0, which is
        // PERMISSION_GRANTED.
        a.onRequestPermissionsResult(0, CookerTest.LOCATION, new int[]{0});
        a.findViewById(R.id.connectionStatus).performClick();
        assertTrue(until(() -> connected(a), 5000));
        // The service holds the same GATT the radio handed out, and notifications are on.
        assertSame(radio.gatt, svc.getBluetoothGatt());
        assertTrue(radio.notifying);
        // After connecting, no LE scan callback is left registered and no discovery is running.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndDoesNotScan() throws Exception {
        // With the adapter off, opening the screen and tapping connect each ask to turn Bluetooth
        // on with startActivityForResult.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity a = open();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        a.findViewById(R.id.connectionStatus).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        // After a second of looper time there is still no scan and no connection.
        Screens.run(1000);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertFalse(radio.connected);
    }
}
