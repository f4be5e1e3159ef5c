// Device stand-in (not the real cooker): the radio side of the HC-08 cooker under Robolectric, whose shadows
// neither advertise, connect nor notify by themselves. attach() turns the phone's Bluetooth on and puts the
// cooker in range: it shows up as "HC-08" in LE scans and classic discovery, takes the GATT connection with
// service FFE0 / characteristic FFE1 (write, notify), hands every write to Hc08Cooker and sends its answers
// back as FFE1 notifications of at most 20 bytes, on the main looper, once notifications are switched on.
package com.britelin.minicooker.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class Hc08Radio {
    public static final String MAC = "00:0E:0B:11:22:33";
    static final UUID FFE0 = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID FFE1 = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** advertising data: flags, complete name "HC-08", service FFE0 */
    static final byte[] ADV = {2, 1, 6, 6, 9, 'H', 'C', '-', '0', '8', 3, 3, (byte) 0xE0, (byte) 0xFF};

    public final Hc08Cooker cooker = new Hc08Cooker();
    public final BluetoothDevice device;
    public volatile BluetoothGatt gatt;
    public volatile boolean connected, notifying;
    private final Context context;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService air = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "hc08");
        t.setDaemon(true);
        return t;
    });
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic ffe1;

    /** call on the main (test) thread; detach() when done */
    public static Hc08Radio attach(Context context) {
        return new Hc08Radio(context);
    }

    private Hc08Radio(Context context) {
        this.context = context;
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("HC-08");
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        cooker.link = this::send;
        air.scheduleWithFixedDelay(() -> main.post(this::advertise), 100, 200, TimeUnit.MILLISECONDS);
    }

    public void detach() {
        air.shutdownNow();
    }

    private void advertise() {
        // Every scan result reports a fixed RSSI of -55 and the same advertising bytes, where real
        // scans vary.
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) cb.onLeScan(device, -55, ADV);
        if (adapter.isDiscovering()) context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private void accept(BluetoothGatt g) {
        BluetoothGattService s = new BluetoothGattService(FFE0, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ffe1 = new BluetoothGattCharacteristic(FFE1, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        ffe1.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(ffe1);
        shadowOf(g).addDiscoverableService(s);
        shadowOf(g).allowCharacteristicNotification(ffe1);
        app = shadowOf(g).getGattCallback();
        shadowOf(g).setGattCallback(new Wire());
        gatt = g;
        notifying = false;
        // the link comes up a little after connectGatt has returned
        air.schedule(() -> main.post(() -> {
            connected = true;
            shadowOf(g).notifyConnection(MAC);
        }), 30, TimeUnit.MILLISECONDS);
    }

    /** the cooker's answer, cut to the bridge's 20-byte notifications */
    private void send(byte[] bytes) {
        if (!connected || !notifying) return;
        BluetoothGatt g = gatt;
        air.execute(() -> {
            // Answers are always cut at 20 bytes, the payload of the default ATT MTU; a larger MTU
            // negotiated with requestMtu is ignored, unlike on Android, where notifications may
            // then carry up to MTU - 3 bytes.
            for (int i = 0; i < bytes.length; i += 20) {
                byte[] piece = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20));
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return;
                }
                main.post(() -> {
                    if (connected && g == gatt) app.onCharacteristicChanged(g, ffe1, piece);
                });
            }
        });
    }

    /** sits between the shadow's GATT and the app's callback: the cooker sees every write */
    private class Wire extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // the app zeroes its buffer right after the write, so the bytes are taken now
            if (connected && g == gatt) cooker.receive(c.getValue().clone());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (g == gatt) notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, d, status);
        }
    }
}
