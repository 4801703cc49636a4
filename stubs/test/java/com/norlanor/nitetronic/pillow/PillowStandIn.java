// Stand-in for the pillow device (a Bluetooth LE peripheral), built on Robolectric's Bluetooth
// shadows. It is found by an LE scan, offers the pillow's GATT service on connectGatt to its MAC,
// reads every frame the app writes and answers from its own state (reference §3). After
// OTAFirmwareUpdate it is a Cypress bootloader: it offers the bootloader service on the next
// connection and answers its packets (status 00, or 03 length, 05 command, 08 packet checksum,
// 0A row), storing the rows.
package com.norlanor.nitetronic.pillow;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norlanor.nitetronic.bluetooth.SampleGattAttributes;
import com.norlanor.nitetronic.helper.ParseGnftoSif;
import com.norlanor.nitetronic.utils.urlconfig.BLECommand;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Use: {@code new PillowStandIn(context, mac, name, folder).install()}. The folder holds the
 * pillow's records, .gnf files named by their start time (240315235000_LEGACY0111.gnf). Once the
 * app turns notifications on, it sends F0 every second (and F2, F4 in diagnosis mode). Its clock
 * reads 2000-01-01 00:00 until the app sets it. Replies are posted on the main looper.
 */
public class PillowStandIn {
    private static final UUID SERVICE = UUID.fromString("0003cdd0-0000-1000-8000-00805f9b0131");
    private static final UUID BOOTLOADER = UUID.fromString("00060000-F8CE-11E4-ABF4-0002A5D5C51B");
    private static final UUID BOOTLOADER_CHARACTERISTIC = UUID.fromString("00060001-F8CE-11E4-ABF4-0002A5D5C51B");
    /** Silicon id 04A61193 (little-endian), revision 11, bootloader version 1.30. */
    private static final byte[] SILICON = {(byte) 0x93, 0x11, (byte) 0xA6, 0x04, 0x11, 0x1E, 0x01, 0x00};
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int NOTIFICATION = 20;
    private static final int PACKAGE = 200;
    /** At most 10 entries keep an E1 frame within the app's 240 bytes. */
    private static final int LIST_MAX = 10;

    private final Context context;
    private final String mac;
    private final String name;
    private final File folder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> received = new ArrayList<String>();

    // Settings and state.
    private byte scheduleMode = 1, sensitivity = 2, actionLevel = 1, active = 1, holding = 2, workMode = 2;
    private byte[] startTime = {0x22, 0, 0, 0x03, 0x15, 0x24};
    private byte[] endTime = {0x08, 0, 0, 0x03, 0x16, 0x24};
    private final String serial = "GN0123456789";
    private final int[] firmware = {1, 4, 0};
    private final int[] hardware = {1, 2, 3};
    private long clockOffset;
    private boolean recording, diagnosis;
    private int[] micLevels = {0};
    private int micIndex;
    private int headPosition;
    private int badSeq = -1;
    private boolean bootloader;
    /** Flash rows by array id and row number; data sent ahead of Program Row. */
    private final TreeMap<Integer, byte[]> rows = new TreeMap<Integer, byte[]>();
    private final ByteArrayOutputStream rowData = new ByteArrayOutputStream();

    // The link.
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean notifying;
    private List<File> listed = new ArrayList<File>();
    private byte[] file = new byte[0];
    private int nextSeq;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            send(new byte[]{0x5B, (byte) 0xF0, (byte) (firmware[0] << 4 | firmware[1]), (byte) (firmware[2] << 4),
                    bcd(hardware[0]), bcd(hardware[1]), bcd(hardware[2]), 0x5D});
            if (diagnosis) {
                int level = micLevels[micIndex++ % micLevels.length];
                send(new byte[]{0x5B, (byte) 0xF2, (byte) level, (byte) (level >> 8), 0x5D});
                send(new byte[]{0x5B, (byte) 0xF4, (byte) (headPosition >> 4), (byte) (headPosition << 4), 0, 0, 0, 0, 0, 0x5D});
            }
            if (notifying) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable stream = new Runnable() {
        @Override
        public void run() {
            if (nextSeq < 1 || nextSeq > packages()) {
                nextSeq = 0;
                return;
            }
            int from = (nextSeq - 1) * PACKAGE;
            byte[] data = Arrays.copyOfRange(file, from, Math.min(from + PACKAGE, file.length));
            byte[] payload = new byte[data.length + 3];
            payload[1] = (byte) (nextSeq >> 8);
            payload[2] = (byte) nextSeq;
            System.arraycopy(data, 0, payload, 3, data.length);
            byte[] frame = reply(BLECommand.CMD_PACKAGE, payload);
            if (nextSeq == badSeq) {
                frame[frame.length - 2] += 0x40;
                badSeq = -1;
            }
            send(frame);
            nextSeq++;
            handler.post(this);
        }
    };

    public PillowStandIn(Context context, String mac, String name, File folder) {
        this.context = context;
        this.mac = mac;
        this.name = name;
        this.folder = folder;
        Calendar reset = Calendar.getInstance();
        reset.clear();
        reset.set(2000, Calendar.JANUARY, 1);
        clockOffset = reset.getTimeInMillis() - System.currentTimeMillis();
    }

    /** Switches the phone's Bluetooth on and puts the pillow in range: in LE scans and at its MAC. */
    public PillowStandIn install() {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        ByteArrayOutputStream advert = new ByteArrayOutputStream();
        advert.write(2);
        advert.write(0x01);
        advert.write(0x06);
        advert.write(name.length() + 1);
        advert.write(0x09);
        advert.writeBytes(name.getBytes());
        advert.write(17);
        advert.write(0x07);
        for (int i = 0; i < 16; i++) {
            long half = i < 8 ? SERVICE.getLeastSignificantBits() : SERVICE.getMostSignificantBits();
            advert.write((int) (half >> (8 * (i % 8))));
        }
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(advert.toByteArray()), -50, SystemClock.elapsedRealtimeNanos()));
        return this;
    }

    public void setMicLevels(int... levels) {
        micLevels = levels;
        micIndex = 0;
    }

    /** position: 3 hex digits, head sensors 1, 2, 3 as in a .gnf record ("800"). */
    public void setHeadPosition(String position) {
        headPosition = Integer.parseInt(position, 16);
    }

    /** EC package seq goes out once with a wrong checksum. */
    public void injectBadChecksum(int seq) {
        badSeq = seq;
    }

    /** Drops the link, as when the pillow is out of range for a moment; the app may connect again. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public int getHolding() {
        return holding;
    }

    public boolean isActive() {
        return active == 1;
    }

    /** hhmmssMMddyy. */
    public String getStartTime() {
        return ParseGnftoSif.bytes2Hex(startTime);
    }

    /** hhmmssMMddyy. */
    public String getEndTime() {
        return ParseGnftoSif.bytes2Hex(endTime);
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isDiagnosis() {
        return diagnosis;
    }

    public Calendar getClock() {
        Calendar clock = Calendar.getInstance();
        clock.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        return clock;
    }

    /** The .gnf files in its folder, by name. */
    public List<File> getRecords() {
        File[] files = folder.listFiles((dir, n) -> n.endsWith(".gnf"));
        List<File> records = new ArrayList<File>(Arrays.asList(files == null ? new File[0] : files));
        records.sort(null);
        return records;
    }

    /** Every valid frame the app wrote, as upper-case hex. */
    public List<String> getReceived() {
        return received;
    }

    /**
     * The rows its bootloader programmed, in order, each as upper-case hex of array id, row number
     * (2), data length (2) and data, as in a .cyacd row without its checksum.
     */
    public List<String> getRows() {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<Integer, byte[]> row : rows.entrySet()) {
            int length = row.getValue().length;
            list.add(String.format("%06X%04X", row.getKey(), length) + ParseGnftoSif.bytes2Hex(row.getValue()));
        }
        return list;
    }

    private void connected(BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        gatt = newGatt;
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(bootloader ? BOOTLOADER : SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        if (bootloader) {
            notify = new BluetoothGattCharacteristic(BOOTLOADER_CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        } else {
            notify = new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.NITE_CHARACTERISTIC_CONFIG_NOTI),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.NITE_CHARACTERISTIC_CONFIG_WRITE),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState != BluetoothProfile.STATE_CONNECTED) {
                    setNotifying(false);
                }
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] frame = shadow.getLatestWrittenBytes().clone();
                handler.post(() -> answer(frame));
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                setNotifying(Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
                app.onDescriptorWrite(g, d, status);
            }
        });
        handler.post(() -> shadow.notifyConnection(mac));
    }

    private void setNotifying(boolean on) {
        notifying = on;
        handler.removeCallbacks(tick);
        handler.removeCallbacks(stream);
        if (on && !bootloader) {
            handler.post(tick);
        }
    }

    private void answer(byte[] f) {
        if (bootloader) {
            boot(f);
            return;
        }
        if (f.length < 7 || f[0] != 0x5B || f.length != ((f[3] & 0xFF) << 8 | (f[4] & 0xFF)) + 7) {
            return;
        }
        byte[] p = Arrays.copyOfRange(f, 5, f.length - 2);
        if (!Arrays.equals(f, BLECommand.frame(f[1], f[2], p))) {
            return;
        }
        received.add(ParseGnftoSif.bytes2Hex(f));
        switch (f[1]) {
            case BLECommand.CMD_ATTR:
                ByteArrayOutputStream attr = new ByteArrayOutputStream();
                attr.write(scheduleMode);
                attr.writeBytes(startTime);
                attr.writeBytes(endTime);
                attr.writeBytes(new byte[]{sensitivity, actionLevel, active, holding});
                attr.writeBytes(serial.getBytes());
                send(reply(BLECommand.CMD_ATTR, attr.toByteArray()));
                break;
            case BLECommand.CMD_WORK_MODE:
                send(reply(BLECommand.CMD_WORK_MODE, workMode, (byte) 0));
                break;
            case BLECommand.CMD_MCU_DATE:
                Calendar c = getClock();
                send(new byte[]{0x5B, (byte) 0xF7, bcd(c.get(Calendar.HOUR_OF_DAY)), bcd(c.get(Calendar.MINUTE)),
                        bcd(c.get(Calendar.SECOND)), bcd(c.get(Calendar.MONTH) + 1), bcd(c.get(Calendar.DATE)),
                        bcd(c.get(Calendar.YEAR) - 2000), 0x5D});
                break;
            case BLECommand.CMD_SYNC_TIME:
                Calendar set = Calendar.getInstance();
                set.clear();
                set.set(2000 + dec(p[5]), dec(p[3]) - 1, dec(p[4]), dec(p[0]), dec(p[1]), dec(p[2]));
                clockOffset = set.getTimeInMillis() - System.currentTimeMillis();
                break;
            case BLECommand.CMD_FILE_LIST:
                List<File> records = getRecords();
                listed = records.subList(Math.max(0, records.size() - LIST_MAX), records.size());
                ByteArrayOutputStream list = new ByteArrayOutputStream();
                list.write(listed.size());
                for (File record : listed) {
                    list.writeBytes(entry(record));
                }
                send(reply(BLECommand.CMD_FILE_LIST, list.toByteArray()));
                break;
            case BLECommand.CMD_FILE:
                int n = p[0] & 0xFF;
                file = n >= 1 && n <= listed.size() ? read(listed.get(n - 1)) : new byte[0];
                nextSeq = 0;
                handler.removeCallbacks(stream);
                int count = packages();
                send(reply(BLECommand.CMD_FILE, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) (count >> 8), (byte) count));
                break;
            case BLECommand.CMD_PACKAGE:
                int seq = (p[0] & 0xFF) << 8 | (p[1] & 0xFF);
                handler.removeCallbacks(stream);
                nextSeq = seq == 0xFFFF ? 0 : Math.max(seq, 1);
                if (nextSeq > 0) {
                    handler.post(stream);
                }
                break;
            case BLECommand.CMD_RECORD:
                recording = p[0] == 1;
                send(reply(BLECommand.CMD_RECORD, p));
                send(reply((byte) 0xD5, (byte) (recording ? 1 : 0)));
                break;
            case BLECommand.CMD_ERASE:
                for (File record : getRecords()) {
                    record.delete();
                }
                listed = new ArrayList<File>();
                send(reply(BLECommand.CMD_ERASE, (byte) 0, (byte) 0));
                break;
            case BLECommand.CMD_ACTIVE:
                active = p[0];
                break;
            case BLECommand.CMD_SENSITIVITY:
                sensitivity = p[0];
                break;
            case BLECommand.CMD_HOLDING:
                holding = p[0];
                break;
            case BLECommand.CMD_START_TIME:
                startTime = p;
                break;
            case BLECommand.CMD_END_TIME:
                endTime = p;
                break;
            case BLECommand.CMD_OTA:
                bootloader = true;
                setNotifying(false);
                break;
            case BLECommand.CMD_DIAGNOSIS_MODE:
                diagnosis = true;
                break;
            case BLECommand.CMD_ALGO_MODE:
            case BLECommand.CMD_ANTISNORE_MODE:
                diagnosis = false;
                break;
            default:
                break;
        }
    }

    /** Answers a bootloader packet: 01, command, length (2, LE), data, checksum (2, LE), 17. */
    private void boot(byte[] f) {
        int n = f.length;
        int status = 0;
        byte[] out = new byte[0];
        if (n < 7 || f[0] != 1 || f[n - 1] != 0x17 || ((f[2] & 0xFF) | (f[3] & 0xFF) << 8) != n - 7) {
            status = 0x03;
        } else if ((-sum(f, 0, n - 3) & 0xFFFF) != ((f[n - 3] & 0xFF) | (f[n - 2] & 0xFF) << 8)) {
            status = 0x08;
        } else {
            int row = n < 10 ? -1 : (f[4] & 0xFF) << 16 | (f[6] & 0xFF) << 8 | (f[5] & 0xFF);
            switch (f[1]) {
                // Any security key in the packet's data is ignored here, where a Cypress
                // bootloader built with a key checks it.
                case 0x38: // enter bootloader
                    out = SILICON;
                    rowData.reset();
                    break;
                case 0x37: // send data
                    rowData.write(f, 4, n - 7);
                    break;
                case 0x39: // program row
                    // Any array id and row number is stored here. A Cypress bootloader answers 09
                    // or 0A for an array or row outside its flash.
                    if (row < 0) {
                        status = 0x0A;
                        break;
                    }
                    rowData.write(f, 7, n - 10);
                    rows.put(row, rowData.toByteArray());
                    rowData.reset();
                    break;
                case 0x3A: // verify row: two's complement of its byte sum
                    byte[] data = rows.get(row);
                    if (data == null) {
                        status = 0x0A;
                        break;
                    }
                    out = new byte[]{(byte) -sum(data, 0, data.length)};
                    break;
                case 0x31: // verify application: the last row's first byte makes the sum of the others 0
                    int total = 1;
                    if (!rows.isEmpty()) {
                        total = rows.lastEntry().getValue()[0];
                        for (byte[] r : rows.headMap(rows.lastKey()).values()) {
                            total += sum(r, 0, r.length);
                        }
                    }
                    out = new byte[]{(byte) ((total & 0xFF) == 0 ? 1 : 0)};
                    break;
                case 0x3B: // exit bootloader: it restarts, without an answer
                    // Only the mode flag changes here. The link stays up, and the pillow service
                    // is offered from the next connection on. A real chip restart would end the
                    // link.
                    bootloader = false;
                    return;
                default:
                    // Commands such as Get Flash Size (32) and Erase Row (34) get status 05 here,
                    // though a Cypress bootloader carries them out.
                    status = 0x05;
                    break;
            }
        }
        byte[] a = new byte[out.length + 7];
        a[0] = 1;
        a[1] = (byte) status;
        a[2] = (byte) out.length;
        System.arraycopy(out, 0, a, 4, out.length);
        int checksum = -sum(a, 0, a.length - 3);
        a[a.length - 3] = (byte) checksum;
        a[a.length - 2] = (byte) (checksum >> 8);
        a[a.length - 1] = 0x17;
        send(a);
    }

    private static int sum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i] & 0xFF;
        }
        return sum;
    }

    /** The 23-byte E1 entry of a record named yyMMddHHmmss_LEGACY<b><e><a><s>.gnf. */
    private static byte[] entry(File record) {
        String n = record.getName();
        byte[] e = new byte[23];
        System.arraycopy(n.substring(13, 19).getBytes(), 0, e, 0, 6);
        e[6] = (byte) n.charAt(19);
        e[7] = (byte) n.charAt(20);
        long size = record.length();
        for (int i = 0; i < 4; i++) {
            e[8 + i] = (byte) (size >> (24 - 8 * i));
        }
        int[] digits = {6, 8, 10, 2, 4, 0}; // hh mm ss MM DD YY
        for (int i = 0; i < 6; i++) {
            e[16 + i] = (byte) Integer.parseInt(n.substring(digits[i], digits[i] + 2), 16);
        }
        char s = n.charAt(22);
        int code = s >= '0' && s <= '7' ? s - '0' + 4 : s == '9' ? 0xD : 0xE;
        e[22] = (byte) (code << 4 | (n.charAt(21) - '0'));
        return e;
    }

    private int packages() {
        return (file.length + PACKAGE - 1) / PACKAGE;
    }

    /** Sends a frame as notifications of at most 20 bytes, once the app has turned them on. */
    private void send(byte[] frame) {
        if (notifying && shadowOf(gatt).isClosed()) {
            setNotifying(false);
        }
        if (!notifying) {
            return;
        }
        for (int i = 0; i < frame.length; i += NOTIFICATION) {
            byte[] part = Arrays.copyOfRange(frame, i, Math.min(i + NOTIFICATION, frame.length));
            notify.setValue(part);
            app.onCharacteristicChanged(gatt, notify, part);
        }
    }

    private static byte[] reply(byte cmd, byte... payload) {
        return BLECommand.frame(cmd, (byte) 0x80, payload);
    }

    private static byte[] read(File record) {
        try {
            return Files.readAllBytes(record.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private static byte bcd(int value) {
        return (byte) (value / 10 * 16 + value % 10);
    }

    private static int dec(byte bcd) {
        return (bcd >> 4 & 0xF) * 10 + (bcd & 0xF);
    }
}
