/*
 * Checks the byte frames that BLECommand builds: the exact hex of the request frames, and for the
 * commands that get no reply, the shared frame layout and a code used by no other command. Each
 * frame is rendered with ParseGnftoSif.bytes2Hex, and MainNitelinkActivity.stringCheckSum
 * validates the checksums of the no-reply frames.
 */
package com.norlanor.nitetronic.utils.urlconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlanor.nitetronic.activities.MainNitelinkActivity;
import com.norlanor.nitetronic.helper.ParseGnftoSif;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BLECommandTest {
    /**
     * The time sync frame is expected to carry these six bytes unchanged right after its header.
     */
    private static final byte[] TIME = {0x23, 0x50, 0x00, 0x03, 0x15, 0x24};

    /**
     * Frames of the commands that get no reply, built once when the class loads; both tests
     * iterate over this same list.
     */
    private static final List<byte[]> NO_REPLY = Arrays.asList(BLECommand.syncTheTimeOfDevice(TIME),
            BLECommand.changeTheActiveStateOfPillowByValue((byte) 1), BLECommand.changeTheRecognitionSensitivityById((byte) 2),
            BLECommand.changeTheHoldingTimeStateOfPillowByValue((byte) 3), BLECommand.produceFileBySettingStartTimeWithHour(TIME),
            BLECommand.produceFileBySettingEndTimeWithHour(TIME), BLECommand.OTAFirmwareUpdate(),
            BLECommand.valve1_On(), BLECommand.valve2_On(), BLECommand.valve3_On(), BLECommand.valve4_On(),
            BLECommand.valve5_On(), BLECommand.valve6_On(), BLECommand.valve1_Off(), BLECommand.valve2_Off(),
            BLECommand.valve3_Off(), BLECommand.valve4_Off(), BLECommand.valve5_Off(), BLECommand.valve6_Off(),
            BLECommand.pumpOn(), BLECommand.pumpOff(), BLECommand.goDiagnosisOnPropertiesMode(),
            BLECommand.goAlgoOnPropertiesMode(), BLECommand.goAntisnoreOnPropertiesMode());

    @Test
    public void requestsAreTheFramesOfTheProtocol() {
        assertEquals("5BD4000000725D", ParseGnftoSif.bytes2Hex(BLECommand.getAllAttr()));
        assertEquals("5BD90000006D5D", ParseGnftoSif.bytes2Hex(BLECommand.getApneaWorkingModeType()));
        assertEquals("5BE1000000655D", ParseGnftoSif.bytes2Hex(BLECommand.getFileListInfoCommand()));
        assertEquals("5BE200000101625D", ParseGnftoSif.bytes2Hex(BLECommand.getFilesdata((byte) 1)));
        assertEquals("5BEC0000020000585D", ParseGnftoSif.bytes2Hex(BLECommand.getPackage((byte) 0, (byte) 0)));
        // (byte) 0xFF is -1 in Java; the expected FFFF shows that both arguments go into the frame
        // as unsigned bytes, in the order given.
        assertEquals("5BEC000002FFFF585D", ParseGnftoSif.bytes2Hex(BLECommand.getPackage((byte) 0xFF, (byte) 0xFF)));
        assertEquals("5BF70000004F5D", ParseGnftoSif.bytes2Hex(BLECommand.getTheDateOfMCU()));
        assertEquals("5BD0000000765D", ParseGnftoSif.bytes2Hex(BLECommand.deleteFiles()));
        assertEquals("5BD6000001016E5D", ParseGnftoSif.bytes2Hex(BLECommand.setRecordStart()));
        assertEquals("5BD6000001006F5D", ParseGnftoSif.bytes2Hex(BLECommand.setRecordEnd()));
        // A bare instance, with no activity lifecycle run, serves only to call stringCheckSum.
        MainNitelinkActivity app = new MainNitelinkActivity();
        for (byte[] frame : NO_REPLY) {
            assertTrue(ParseGnftoSif.bytes2Hex(frame), app.stringCheckSum(ParseGnftoSif.bytes2Hex(frame)));
            assertEquals(0x5B, frame[0]);
            // Byte 2 is 0 in every request; the replies expected in the service test carry 0x80
            // there.
            assertEquals(0, frame[2]);
            // Bytes 3 and 4 hold the payload length, which is the frame length minus the 5 header
            // bytes and the last two. For the time sync frame, 13 bytes give 13 - 7 = 6, matching
            // 0006.
            assertEquals(frame.length - 7, frame[3] << 8 | frame[4]);
            assertEquals(0x5D, frame[frame.length - 1]);
        }
        // Only the time sync frame's payload is pinned; for the other no-reply frames only the
        // layout is checked.
        assertTrue(ParseGnftoSif.bytes2Hex(BLECommand.syncTheTimeOfDevice(TIME)).startsWith("5BC1000006235000031524"));
    }

    @Test
    public void commandsWithoutReplyHaveCodesOfTheirOwn() {
        // Preloaded with the request codes. add returns false for a code already in the set, so a
        // no-reply command fails if it reuses one of these or the code of an earlier command in
        // the list, for example if pumpOn and pumpOff shared a code.
        Set<Integer> codes = new HashSet<Integer>(Arrays.asList(0xD0, 0xD4, 0xD5, 0xD6, 0xD9, 0xE1, 0xE2, 0xE6, 0xEB,
                0xEC, 0xF0, 0xF2, 0xF4, 0xF7));
        for (byte[] frame : NO_REPLY) {
            // & 0xFF turns the signed code byte into 0 to 255, so 0xD0 is compared as 208, not
            // -48.
            assertTrue(ParseGnftoSif.bytes2Hex(frame), codes.add(frame[1] & 0xFF));
        }
    }
}
