/*
 * Runs the firmware update screen, HomePageActivity, against a PillowStandIn under Robolectric.
 * setUp installs the pillow, connects through the app's own Bluetooth service, writes the OTA
 * frame to the config characteristic and closes that link. It then binds a second service for the
 * update screen and loads the firmware asset's lines. Each test calls update to store a firmware
 * file and launch the screen, then checks the progress text and the rows the pillow received.
 */
package com.caltemex.cysmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.caltemex.cysmart.BLEConnectionServices.BluetoothLeService;
import com.norlanor.nitetronic.bluetooth.SampleGattAttributes;
import com.norlanor.nitetronic.helper.SDCardScanner;
import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.pillow.PillowStandIn;
import com.norlanor.nitetronic.utils.urlconfig.BLECommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {
    private static final String MAC = "00:A0:50:11:22:33";
    private static final String FIRMWARE = "fm_NT03_v1_4_t072418.cyacd";

    private Application context;
    private PillowStandIn pillow;
    /**
     * The firmware asset's lines, header first. JUnit builds a new instance for each test, so
     * every test starts from an empty list that setUp fills.
     */
    private List<String> lines = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        pillow = new PillowStandIn(context, MAC, "Pillow", new File(context.getFilesDir(), "pillow")).install();
        // My Goodnite sends OTAFirmwareUpdate over the app's link, then closes it.
        com.norlanor.nitetronic.services.BluetoothLeService link =
                Robolectric.setupService(com.norlanor.nitetronic.services.BluetoothLeService.class);
        link.initialize();
        link.connect(MAC);
        // Draining the main looper lets queued connection callbacks run before the services are
        // listed.
        shadowOf(Looper.getMainLooper()).idle();
        // Every characteristic whose UUID matches the config-write UUID gets the frame; if none
        // matches, nothing is written.
        for (BluetoothGattService service : link.getSupportedGattServices()) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if (c.getUuid().toString().equals(SampleGattAttributes.NITE_CHARACTERISTIC_CONFIG_WRITE)) {
                    c.setValue(BLECommand.OTAFirmwareUpdate());
                    c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    link.writeCharacteristic(c);
                }
            }
        }
        // This idle delivers the queued write before the link is disconnected and closed.
        shadowOf(Looper.getMainLooper()).idle();
        link.disconnect();
        link.close();
        // The update screen binds its own connection.
        BluetoothLeService ota = Robolectric.setupService(BluetoothLeService.class);
        // Any bindService call for this component now returns ota's binder, so the screen talks to
        // this service instance.
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, BluetoothLeService.class), ota.onBind(null));
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(FIRMWARE)));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lines.add(line);
        }
        reader.close();
    }

    /** Puts the file where MainNitelinkActivity.copyFiles does and opens the screen as My Goodnite does. */
    private HomePageActivity update(List<String> file) throws Exception {
        File folder = new File(SDCardScanner.getStorgePath(context), "ntsleepData/firmware");
        folder.mkdirs();
        // Files.write replaces any earlier file and writes each list entry as one line.
        Files.write(new File(folder, FIRMWARE).toPath(), file);
        // The MAC extra is read from the app service's static field when this runs, which is after
        // setUp's connect.
        Intent intent = new Intent(context, HomePageActivity.class)
                .putExtra("MacAddr", com.norlanor.nitetronic.services.BluetoothLeService.mBluetoothDeviceAddress)
                .putExtra("firmwareFileName", FIRMWARE);
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        // Idling lets the work the screen queued on the main looper finish, so the assertions see
        // its final text.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String progress(HomePageActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_ota_progress)).getText().toString();
    }

    @Test
    public void theWholeImageIsFlashedAndTheScreenCloses() throws Exception {
        HomePageActivity activity = update(lines);

        assertEquals(context.getString(R.string.ota_success), progress(activity));
        List<String> rows = new ArrayList<String>();
        // Index 0 is skipped as the header. Each later line loses its first character and its
        // trailing two-digit checksum, leaving the row the pillow is expected to have stored.
        for (String line : lines.subList(1, lines.size())) {
            rows.add(line.substring(1, line.length() - 2));
        }
        assertEquals(rows, pillow.getRows());
        assertEquals(FIRMWARE, ((TextView) activity.findViewById(R.id.tv_firmware_file)).getText().toString());
        activity.findViewById(R.id.btn_ota_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRowWhoseChecksumDoesNotMatchFailsItsVerification() throws Exception {
        List<String> file = new ArrayList<String>(lines);
        String row = file.get(2);
        // XOR 1 flips the checksum's lowest bit, so a row ending in 3A now ends in 3B; %02X keeps
        // it as two uppercase hex digits.
        int checksum = Integer.parseInt(row.substring(row.length() - 2), 16) ^ 1;
        file.set(2, row.substring(0, row.length() - 2) + String.format("%02X", checksum));

        HomePageActivity activity = update(file);

        // Index 2 of the file, the second row after the header, is the row the expected message
        // names as row 2.
        assertEquals(context.getString(R.string.ota_failed, "Verify row 2: checksum mismatch"), progress(activity));
    }
}
