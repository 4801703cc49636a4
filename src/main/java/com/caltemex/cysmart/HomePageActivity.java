/*
 * Runs a firmware flash as a state machine driven by broadcasts. onCreate parses the whole .cyacd
 * file into rows, then binds the bootloader service, which connects. ACTION_GATT_READY sends Enter
 * Bootloader. Each answer goes to answered(), which checks framing, checksum and status, then uses
 * the last command sent to pick the next step: Send Data chunks and Program Row per row through
 * sendRow(), Verify Row after each row, Verify Checksum after the last, then Exit Bootloader.
 * command, row and offset hold the progress; ended stops all work after success, failure or
 * destroy.
 */
package com.caltemex.cysmart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.caltemex.cysmart.BLEConnectionServices.BluetoothLeService;
import com.caltemex.cysmart.CommonUtils.Logger;
import com.norlanor.nitetronic.helper.SDCardScanner;
import com.norlanor.nitetronic.login.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The firmware update screen. Flashes the .cyacd file named by the extra "firmwareFileName", from
 * the firmware folder, through the bootloader of the pillow at "MacAddr", with the Cypress
 * bootloader packets: 01, command, length (2, LE), data, checksum (2, LE), 17.
 */
public class HomePageActivity extends Activity {
    /**
     * Bootloader command codes. command keeps the last one sent, so answered() and step() know
     * which request an answer belongs to.
     */
    private static final int ENTER_BOOTLOADER = 0x38;
    private static final int SEND_DATA = 0x37;
    private static final int PROGRAM_ROW = 0x39;
    private static final int VERIFY_ROW = 0x3A;
    private static final int VERIFY_CHECKSUM = 0x31;
    private static final int EXIT_BOOTLOADER = 0x3B;
    /** Data bytes of one packet, so that a packet fits a 20-byte write. */
    private static final int MAX_DATA = 13;

    private TextView progress;
    /**
     * Address from the "MacAddr" extra, used when the service connects.
     */
    private String mac;
    private BluetoothLeService service;
    /**
     * True only if bindService succeeded, so onDestroy unbinds only then.
     */
    private boolean bound;
    /**
     * Once true, broadcasts are ignored and failed writes are no longer reported.
     */
    private boolean ended;

    // The file: header, then rows as arrayId, rowNum (2), dataLen (2), data, checksum.
    private long siliconId;
    private int siliconRev;
    /**
     * Header byte 5 equal to 1 selects CRC-16 instead of the byte sum for every packet checksum,
     * sent and received.
     */
    private boolean crc;
    /**
     * Each row's raw bytes without the colon; read() has already checked its length against the
     * data length in bytes 3-4.
     */
    private final List<byte[]> rows = new ArrayList<byte[]>();

    /**
     * row indexes rows; offset counts the data bytes of the current row already sent in Send Data
     * packets.
     */
    private int command;
    private int row;
    private int offset;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((BluetoothLeService.LocalBinder) binder).getService();
            // command is still 0 here, so this failure reads the same as step() would give.
            if (!service.connect(mac)) {
                fail("connection");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Late broadcasts are ignored, such as a link drop after Exit Bootloader, so a
            // finished flash is not turned into a failure.
            if (ended) {
                return;
            }
            String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_READY.equals(action)) {
                // Notifications are on, so the first packet can go. Its answer carries the silicon
                // id that answered() checks.
                send(ENTER_BOOTLOADER);
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // step() names the last command sent, e.g. "Verify row 4: link lost".
                fail(step() + ": link lost");
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                answered(intent.getByteArrayExtra(BluetoothLeService.EXTRA_BYTE_VALUE));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        progress = (TextView) findViewById(R.id.tv_ota_progress);
        findViewById(R.id.btn_ota_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mac = getIntent().getStringExtra("MacAddr");
        String fileName = getIntent().getStringExtra("firmwareFileName");
        ((TextView) findViewById(R.id.tv_firmware_file)).setText(fileName);
        progress.setText(R.string.ota_connecting);

        IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_GATT_READY);
        filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        // The exported flag exists from Android 13; not exporting keeps other apps' broadcasts out
        // of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // The receiver is already registered, so onDestroy can always unregister it even when this
        // early return skips binding. A bad file fails before Bluetooth is touched.
        if (!read(new File(SDCardScanner.getStorgePath(this), "ntsleepData/firmware/" + fileName))) {
            fail("reading " + fileName);
            return;
        }
        bound = bindService(new Intent(this, BluetoothLeService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Set first, so broadcasts arriving during teardown do nothing.
        ended = true;
        unregisterReceiver(receiver);
        if (service != null) {
            service.close();
        }
        if (bound) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    private boolean read(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // Header is 4 bytes of silicon id, 1 of revision and 1 of checksum type. A missing
            // first line makes hex() throw NullPointerException, and a bad digit throws
            // NumberFormatException; both reach the RuntimeException catch and return false, as
            // does a header shorter than 6 bytes.
            byte[] header = hex(reader.readLine());
            // The 0xFFL mask makes the top byte shift inside a long, so an id whose top byte is
            // 0x80 or more stays positive and can equal the long built from the answer.
            siliconId = (header[0] & 0xFFL) << 24 | (header[1] & 0xFF) << 16 | (header[2] & 0xFF) << 8 | (header[3] & 0xFF);
            siliconRev = header[4] & 0xFF;
            crc = header[5] == 1;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                // The colon is dropped before parsing; the check below still requires the
                // untrimmed line to begin with it.
                byte[] r = hex(line.trim().substring(1));
                // A row's length must be 5 header bytes, the data length from bytes 3-4
                // (big-endian) and 1 checksum byte: for data length 0x0080 that is 128 + 6 = 134
                // bytes.
                if (!line.startsWith(":") || r.length != ((r[3] & 0xFF) << 8 | (r[4] & 0xFF)) + 6) {
                    return false;
                }
                rows.add(r);
            }
            // A file with a header but no rows counts as unreadable.
            return !rows.isEmpty();
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Sends the next packet of the current row: its data, then Program Row with the rest. */
    private void sendRow() {
        byte[] r = rows.get(row);
        // end is the index of the row's checksum byte, just after its data.
        int end = r.length - 1;
        if (offset == 0) {
            // Shown only on a row's first packet, not on each chunk.
            progress.setText(getString(R.string.ota_progress, row + 1, rows.size()));
        }
        // More than 10 data bytes left means they do not fit in Program Row beside its 3 header
        // bytes, so a Send Data chunk of up to 13 goes first. For 128 data bytes: nine chunks of
        // 13 reach offset 117, then 11 remain and go as one more chunk, leaving a Program Row with
        // only its 3 header bytes.
        if (end - (5 + offset) > MAX_DATA - 3) {
            int n = Math.min(MAX_DATA, end - 5 - offset);
            send(SEND_DATA, Arrays.copyOfRange(r, 5 + offset, 5 + offset + n));
            offset += n;
        } else {
            byte[] data = new byte[3 + end - 5 - offset];
            data[0] = r[0];
            // The two row-number bytes are sent swapped from their file order.
            data[1] = r[2];
            data[2] = r[1];
            System.arraycopy(r, 5 + offset, data, 3, data.length - 3);
            // Reset before sending, so the row's next packet, and the next row, start from data
            // offset 0.
            offset = 0;
            send(PROGRAM_ROW, data);
        }
    }

    private void answered(byte[] p) {
        // A null answer counts as length 0 and fails the framing check.
        int n = p == null ? 0 : p.length;
        // Needs 01 first and 17 last, a little-endian length equal to n - 7, and a checksum over
        // every byte before it that matches the little-endian value in p[n-3] and p[n-2]. A bare
        // status answer is the minimum, n = 7 with length 0.
        if (n < 7 || p[0] != 0x01 || p[n - 1] != 0x17 || ((p[2] & 0xFF) | (p[3] & 0xFF) << 8) != n - 7
                || checksum(p, n - 3) != ((p[n - 3] & 0xFF) | (p[n - 2] & 0xFF) << 8)) {
            fail(step() + ": bad answer");
            return;
        }
        // Byte 1 is the bootloader's status; any non-zero value stops the flash and is shown as
        // two hex digits.
        if (p[1] != 0) {
            fail(step() + ": status " + String.format("%02X", p[1]));
            return;
        }
        // No row for these two commands: after Verify Checksum, row equals rows.size() and
        // rows.get would throw.
        byte[] r = command == ENTER_BOOTLOADER || command == VERIFY_CHECKSUM ? null : rows.get(row);
        switch (command) {
            case ENTER_BOOTLOADER:
                // Enter Bootloader data carries the silicon id little-endian in bytes 4-7 and the
                // revision in byte 8. n of at least 12 makes sure byte 8 is data and not the
                // checksum.
                if (n < 12 || ((p[7] & 0xFFL) << 24 | (p[6] & 0xFF) << 16 | (p[5] & 0xFF) << 8 | (p[4] & 0xFF)) != siliconId
                        || (p[8] & 0xFF) != siliconRev) {
                    fail(step() + ": other silicon id");
                    return;
                }
                sendRow();
                break;
            case SEND_DATA:
                sendRow();
                break;
            case PROGRAM_ROW:
                // Same array id and row-number order as the Program Row that just succeeded.
                send(VERIFY_ROW, r[0], r[2], r[1]);
                break;
            case VERIFY_ROW:
                // The row's checksum byte plus its five header bytes. The compare keeps only the
                // low byte, which signed byte addition gives the same as unsigned.
                int expected = r[r.length - 1] + r[0] + r[1] + r[2] + r[3] + r[4];
                if (n < 8 || p[4] != (byte) expected) {
                    fail(step() + ": checksum mismatch");
                    return;
                }
                // A row counts as done only after it verifies; the next row starts with offset
                // already 0.
                if (++row < rows.size()) {
                    sendRow();
                } else {
                    send(VERIFY_CHECKSUM);
                }
                break;
            case VERIFY_CHECKSUM:
                // A zero in byte 4 means the device found the whole application invalid.
                if (n < 8 || p[4] == 0) {
                    fail(step() + ": application checksum invalid");
                    return;
                }
                // ended is set before Exit Bootloader, because the device leaves the bootloader
                // and the link may drop or the write may fail without that being an error.
                ended = true;
                send(EXIT_BOOTLOADER);
                progress.setText(R.string.ota_success);
                Logger.i("Firmware update done");
                break;
            default:
                break;
        }
    }

    private void send(int cmd, byte... data) {
        // Stored before the write, so a write failure and the later answer are both reported under
        // this command.
        command = cmd;
        byte[] p = new byte[data.length + 7];
        p[0] = 0x01;
        p[1] = (byte) cmd;
        // Data length little-endian in bytes 2-3.
        p[2] = (byte) data.length;
        p[3] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, p, 4, data.length);
        // Covers the start byte through the last data byte. With the byte sum, Exit Bootloader
        // with no data is 01 3B 00 00 C4 FF 17.
        int sum = checksum(p, data.length + 4);
        p[p.length - 3] = (byte) sum;
        p[p.length - 2] = (byte) (sum >> 8);
        p[p.length - 1] = 0x17;
        // A write failure after ended, such as Exit Bootloader once the link has gone, is not
        // reported.
        if ((service == null || !service.write(p)) && !ended) {
            fail(step() + ": write failed");
        }
    }

    /** Two's complement of the 16-bit byte sum, or CRC-16 CCITT (reflected, 0xFFFF, inverted). */
    private int checksum(byte[] p, int length) {
        // The sum starts at 0; CRC starts at 0xFFFF.
        int sum = crc ? 0xFFFF : 0;
        for (int i = 0; i < length; i++) {
            if (!crc) {
                sum += p[i] & 0xFF;
                continue;
            }
            sum ^= p[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                // Shifts right one bit at a time, XORing 0x8408 in when the dropped bit was 1.
                sum = (sum & 1) != 0 ? (sum >>> 1) ^ 0x8408 : sum >>> 1;
            }
        }
        // For the sum, the mask keeps the low 16 bits of the negation: a sum of 0x3C gives 0xFFC4.
        return (crc ? ~sum : -sum) & 0xFFFF;
    }

    /**
     * The default covers command 0, before anything was sent, and Exit Bootloader; row + 1 gives a
     * one-based row number.
     */
    private String step() {
        switch (command) {
            case ENTER_BOOTLOADER:
                return "Enter bootloader";
            case SEND_DATA:
                return "Send data, row " + (row + 1);
            case PROGRAM_ROW:
                return "Program row " + (row + 1);
            case VERIFY_ROW:
                return "Verify row " + (row + 1);
            case VERIFY_CHECKSUM:
                return "Verify application checksum";
            default:
                return "connection";
        }
    }

    /**
     * Sets ended so later broadcasts are ignored, and closes the GATT so the device gets no
     * further packets.
     */
    private void fail(String what) {
        ended = true;
        progress.setText(getString(R.string.ota_failed, what));
        Logger.i("Firmware update failed at " + what);
        if (service != null) {
            service.close();
        }
    }

    /**
     * Two characters per byte; an odd trailing character is dropped, and a non-hex pair throws
     * NumberFormatException, which read() catches.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
