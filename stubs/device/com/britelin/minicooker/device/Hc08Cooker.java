// Device stand-in (not the real cooker): the cooker behind its HC-08 BLE bridge, as the app's code speaks
// to it. Plain Java, no Android: receive() takes the bytes the app wrote, link.notify() is how it answers.
// Frames EF EF <cmd> FE .. EE 01 EE EE: BB asks for the slot table (1000 x code hi, code lo, version; FF FF FF
// an empty slot), AA enters the boot menu. Recipe files (our own layout, shared with stubs/server's
// deviceFile): FE FE 01 FE code hi, code lo, version .. EE 01 EE EE, stored in the code's slot. Boot menu:
// "1" starts a YMODEM receive (C, ACK, NAK; CRC-16/XMODEM), "3" runs the received image. Zero bytes between
// frames are the app's padding of short writes and are skipped.
package com.britelin.minicooker.device;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Hc08Cooker {
    public interface Link { void notify(byte[] bytes); }

    public enum Mode { NORMAL, BOOT_MENU, YMODEM, BOOT_DONE }

    static final byte C = 'C', ACK = 6, NAK = 0x15, SOH = 1, STX = 2, EOT = 4;
    static final byte[] END = {(byte) 0xEE, 1, (byte) 0xEE, (byte) 0xEE};
    public static final int SLOTS = 1000;

    public Link link = b -> { };
    public volatile Mode mode = Mode.NORMAL;
    /** slot table: code (-1 empty), version, the recipe file as received */
    public final int[] code = new int[SLOTS], version = new int[SLOTS];
    public final byte[][] recipe = new byte[SLOTS][];
    /** what the cooker saw, in order: "BB", "AA", "recipe 1001", "1", "header MCUTWB.bin 4107", "EOT", "3" .. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** the firmware it runs, and how often it was replaced */
    public volatile byte[] firmware;
    public volatile int installs, naks, stray;
    /** how long after AA the boot menu takes to come up; bytes before that are lost */
    public volatile long bootMillis;
    private long bootAt;

    private final ByteArrayOutputStream frame = new ByteArrayOutputStream(), packet = new ByteArrayOutputStream();
    private ByteArrayOutputStream image;
    private String fileName;
    private long fileSize;
    private int nextBlock;
    private boolean eot;

    public Hc08Cooker() {
        Arrays.fill(code, -1);
    }

    /** puts a recipe version into the slot table, as if uploaded earlier */
    public synchronized void hold(int c, int v) {
        int s = slotOf(c);
        code[s] = c;
        version[s] = v;
    }

    public synchronized int versionOf(int c) {
        for (int s = 0; s < SLOTS; s++) if (code[s] == c) return version[s];
        return -1;
    }

    public synchronized void receive(byte[] bytes) {
        for (byte b : bytes) {
            switch (mode) {
                case NORMAL: normal(b); break;
                case BOOT_MENU: if (b == '1' && System.currentTimeMillis() >= bootAt) { log.add("1"); startYmodem(); } else if (b != 0) stray++; break;
                case YMODEM: ymodem(b); break;
                case BOOT_DONE: if (b == '3') { log.add("3"); firmware = image(); installs++; mode = Mode.NORMAL; } else if (b != 0) stray++; break;
            }
        }
    }

    private void normal(byte b) {
        if (frame.size() == 0 && b != (byte) 0xFE && b != (byte) 0xEF) {
            if (b != 0) stray++;
            return;
        }
        frame.write(b);
        byte[] f = frame.toByteArray();
        if (f.length >= 8 && Arrays.equals(Arrays.copyOfRange(f, f.length - 4, f.length), END)) {
            frame.reset();
            onFrame(f);
        }
    }

    private void onFrame(byte[] f) {
        if (f[0] == (byte) 0xEF && f[1] == (byte) 0xEF && f[3] == (byte) 0xFE) {
            log.add(String.format("%02X", f[2]));
            if (f[2] == (byte) 0xBB) link.notify(slotTable());
            if (f[2] == (byte) 0xAA) {
                mode = Mode.BOOT_MENU;
                bootAt = System.currentTimeMillis() + bootMillis;
            }
        } else if (f[0] == (byte) 0xFE && f[1] == (byte) 0xFE && f[2] == 1 && f[3] == (byte) 0xFE) {
            int c = (f[4] & 0xFF) << 8 | (f[5] & 0xFF), s = slotOf(c);
            code[s] = c;
            version[s] = f[6];
            recipe[s] = f;
            log.add("recipe " + c);
        } else {
            stray += f.length;
        }
    }

    private int slotOf(int c) {
        int free = -1;
        for (int s = SLOTS - 1; s >= 0; s--) {
            if (code[s] == c) return s;
            if (code[s] == -1) free = s;
        }
        return free;
    }

    private byte[] slotTable() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(new byte[]{(byte) 0xEF, (byte) 0xEF, (byte) 0xBB, (byte) 0xFE});
        for (int s = 0; s < SLOTS; s++) {
            if (code[s] < 0) o.writeBytes(new byte[]{-1, -1, -1});
            else o.writeBytes(new byte[]{(byte) (code[s] >> 8), (byte) code[s], (byte) version[s]});
        }
        o.writeBytes(END);
        return o.toByteArray();
    }

    private void startYmodem() {
        mode = Mode.YMODEM;
        image = new ByteArrayOutputStream();
        fileName = null;
        eot = false;
        nextBlock = 0;
        // C goes out once only: a YMODEM receiver repeats it while the sender is silent, but this
        // stub never does, and it has no timeouts anywhere.
        link.notify(new byte[]{C});
    }

    private void ymodem(byte b) {
        // A CAN byte from the sender counts only as a stray byte here, whereas in YMODEM two CANs
        // abort the transfer.
        if (packet.size() == 0) {
            if (b == STX || b == SOH) packet.write(b);
            else if (b == EOT) {
                // one EOT is taken at once (the usual first NAK is left out: the app sends EOT once)
                log.add("EOT");
                eot = true;
                answer(ACK);
                answer(C);
            } else if (b != 0) stray++;
            return;
        }
        packet.write(b);
        byte[] p = packet.toByteArray();
        int n = p[0] == STX ? 1024 : 128;
        if (p.length < n + 5) return;
        packet.reset();
        byte[] data = Arrays.copyOfRange(p, 3, 3 + n);
        int blk = p[1] & 0xFF, crc = (p[n + 3] & 0xFF) << 8 | (p[n + 4] & 0xFF);
        if (blk + (p[2] & 0xFF) != 255 || crc != crc16(data)) {
            naks++;
            answer(NAK);
        } else if (blk == 0 && fileName == null) {
            int z = 0;
            while (data[z] != 0) z++;
            int e = z + 1;
            while (data[e] >= '0' && data[e] <= '9') e++;
            fileName = new String(data, 0, z, StandardCharsets.US_ASCII);
            fileSize = Long.parseLong(new String(data, z + 1, e - z - 1, StandardCharsets.US_ASCII));
            log.add("header " + fileName + " " + fileSize);
            nextBlock = 1;
            answer(ACK);
            answer(C);
        } else if (blk == 0 && eot) {
            answer(ACK);
            mode = Mode.BOOT_DONE;
        } else if (blk == (nextBlock & 0xFF)) {
            image.writeBytes(data);
            nextBlock++;
            answer(ACK);
        } else if (blk == ((nextBlock - 1) & 0xFF)) {
            answer(ACK);
        } else {
            naks++;
            answer(NAK);
        }
    }

    private byte[] image() {
        return Arrays.copyOf(image.toByteArray(), (int) fileSize);
    }

    private void answer(byte b) {
        link.notify(new byte[]{b});
    }

    static int crc16(byte[] data) {
        int crc = 0;
        for (byte d : data) {
            crc ^= (d & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }
}
