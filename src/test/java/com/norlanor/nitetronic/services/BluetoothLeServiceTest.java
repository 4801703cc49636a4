package com.norlanor.nitetronic.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norlanor.nitetronic.GnfFiles;
import com.norlanor.nitetronic.bluetooth.SampleGattAttributes;
import com.norlanor.nitetronic.helper.ParseGnftoSif;
import com.norlanor.nitetronic.pillow.PillowStandIn;
import com.norlanor.nitetronic.utils.urlconfig.BLECommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
    private static final String MAC = "00:A0:50:11:22:33";

    private Context context;
    /**
     * Bytes of the record file, kept so the data read back over the link can be compared with
     * them.
     */
    private byte[] record;
    private BluetoothLeService service;
    /**
     * Characteristic that every send writes to, found in setUp by its UUID; if no such
     * characteristic is offered it stays null and every send throws a NullPointerException.
     */
    private BluetoothGattCharacteristic write;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getFilesDir(), "pillow");
        record = GnfFiles.workedExample(1200);
        GnfFiles.write(new File(folder, "240315235000_LEGACY0111.gnf"), record);
        new PillowStandIn(context, MAC, "Pillow", folder).install();

        service = Robolectric.setupService(BluetoothLeService.class);
        assertTrue(service.initialize());
        service.connect(MAC);
        // Runs the tasks that connect queued on the main looper, so the service list below is read
        // after them.
        shadowOf(Looper.getMainLooper()).idle();
        for (BluetoothGattService gattService : service.getSupportedGattServices()) {
            for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                String uuid = characteristic.getUuid().toString();
                if (uuid.equals(SampleGattAttributes.NITE_CHARACTERISTIC_CONFIG_NOTI)) {
                    service.setCharacteristicNotification(characteristic, true);
                } else if (uuid.equals(SampleGattAttributes.NITE_CHARACTERISTIC_CONFIG_WRITE)) {
                    write = characteristic;
                }
            }
        }
    }

    /** Writes the commands as MainNitelinkActivity.sendCommand does, back to back; returns the frames broadcast since. */
    private List<String> send(byte[]... commands) {
        // Broadcasts already sent, for instance during setUp, are counted here so that only those
        // sent after this point are returned.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        for (byte[] command : commands) {
            write.setValue(command);
            write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            // The looper does not run between writes, so every command is written before any reply
            // is delivered.
            service.writeCharacteristic(write);
        }
        // Delivers what the writes posted; the broadcast list is read only after this.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        List<String> frames = new ArrayList<String>();
        for (Intent intent : intents.subList(before, intents.size())) {
            // Broadcasts with any other action are skipped; each kept frame is the EXTRA_DATA
            // string as broadcast.
            if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(intent.getAction())) {
                frames.add(intent.getStringExtra(BluetoothLeService.EXTRA_DATA));
            }
        }
        return frames;
    }

    @Test
    public void aListRequestIsAnsweredWithTheRecordsInOneWholeFrame() {
        List<String> frames = send(BLECommand.getFileListInfoCommand());
        // contains compares whole strings, so the list entry passes only if it arrives in a single
        // broadcast and is not split across two.
        assertTrue(frames.toString(), frames.contains("5BE1800018014C454741435930310000258000000000235000031524510C5D"));
        assertTrue(frames.toString(), frames.contains("5BF014000102035D"));
    }

    @Test
    public void aRecordComesBackInWholePackagesOfTwoHundredBytes() {
        // The list request comes first, then the request for file 1, then the package request
        // starting from 0, all in one burst.
        List<String> frames = send(BLECommand.getFileListInfoCommand(), BLECommand.getFilesdata((byte) 1),
                BLECommand.getPackage((byte) 0, (byte) 0));
        StringBuilder data = new StringBuilder();
        int packages = 0;
        for (String frame : frames) {
            if (frame.startsWith("5BEC")) {
                packages++;
                // Package numbers must run 1, 2, 3 and so on in arrival order: the 10th such frame
                // must read 000A in bytes 6 and 7.
                assertEquals(String.format("%04X", packages), frame.substring(12, 16));
                // Data starts at byte 8 (character 16) and stops before the last two bytes, which
                // are the byte before the 0x5D end marker and the marker itself.
                data.append(frame, 16, frame.length() - 4);
            }
        }
        assertTrue(frames.toString(), frames.contains("5BE2800006000000000030AD5D"));
        // Together with the next check: exactly 48 numbered frames whose data, joined in order,
        // equals the record's bytes with nothing missing, repeated or added.
        assertEquals(48, packages);
        assertEquals(ParseGnftoSif.bytes2Hex(record), data.toString());
    }
}
