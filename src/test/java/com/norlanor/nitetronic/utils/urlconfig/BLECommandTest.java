package com.norlanor.nitetronic.utils.urlconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BLECommandTest {
    private static final byte[] TIME = {0x23, 0x50, 0x00, 0x03, 0x15, 0x24};

    private static final List<byte[]> NO_REPLY = Arrays.asList(BLECommand.syncTheTimeOfDevice(TIME),
            BLECommand.changeTheActiveStateOfPillowByValue((byte) 1), BLECommand.changeTheRecognitionSensitivityById((byte) 2),
            BLECommand.changeTheHoldingTimeStateOfPillowByValue((byte) 3), BLECommand.produceFileBySettingStartTimeWithHour(TIME),
            BLECommand.produceFileBySettingEndTimeWithHour(TIME), BLECommand.OTAFirmwareUpdate(),
            BLECommand.valve1_On(), BLECommand.valve2_On(), BLECommand.valve3_On(), BLECommand.valve4_On(),
            BLECommand.valve5_On(), BLECommand.valve6_On(), BLECommand.valve1_Off(), BLECommand.valve2_Off(),
            BLECommand.valve3_Off(), BLECommand.valve4_Off(), BLECommand.valve5_Off(), BLECommand.valve6_Off(),
            BLECommand.pumpOn(), BLECommand.pumpOff(), BLECommand.goDiagnosisOnPropertiesMode(),
            BLECommand.goAlgoOnPropertiesMode(), BLECommand.goAntisnoreOnPropertiesMode());

    /** The acceptance rule of §3.3: the checksum of the whole frame is 00 or FF. */
    private static boolean passes(byte[] frame) {
        int t = 0;
        for (byte b : frame) {
            t += ~b & 0xFF;
        }
        int sum = (t + (t >> 8)) & 0xFF;
        return sum == 0 || sum == 0xFF;
    }

    private static String hex(byte[] frame) {
        StringBuilder s = new StringBuilder();
        for (byte b : frame) {
            s.append(String.format("%02X", b));
        }
        return s.toString();
    }

    @Test
    public void requestsAreTheFramesOfTheProtocol() {
        assertEquals("5BD4000000725D", hex(BLECommand.getAllAttr()));
        assertEquals("5BD90000006D5D", hex(BLECommand.getApneaWorkingModeType()));
        assertEquals("5BE1000000655D", hex(BLECommand.getFileListInfoCommand()));
        assertEquals("5BE200000101625D", hex(BLECommand.getFilesdata((byte) 1)));
        assertEquals("5BEC0000020000585D", hex(BLECommand.getPackage((byte) 0, (byte) 0)));
        assertEquals("5BEC000002FFFF585D", hex(BLECommand.getPackage((byte) 0xFF, (byte) 0xFF)));
        assertEquals("5BF70000004F5D", hex(BLECommand.getTheDateOfMCU()));
        assertEquals("5BD0000000765D", hex(BLECommand.deleteFiles()));
        assertEquals("5BD6000001016E5D", hex(BLECommand.setRecordStart()));
        assertEquals("5BD6000001006F5D", hex(BLECommand.setRecordEnd()));
        for (byte[] frame : NO_REPLY) {
            assertTrue(hex(frame), passes(frame));
            assertEquals(0x5B, frame[0]);
            assertEquals(0, frame[2]);
            assertEquals(frame.length - 7, frame[3] << 8 | frame[4]);
            assertEquals(0x5D, frame[frame.length - 1]);
        }
        assertTrue(hex(BLECommand.syncTheTimeOfDevice(TIME)).startsWith("5BC1000006235000031524"));
    }

    @Test
    public void commandsWithoutReplyHaveCodesOfTheirOwn() {
        Set<Integer> codes = new HashSet<Integer>(Arrays.asList(0xD0, 0xD4, 0xD5, 0xD6, 0xD9, 0xE1, 0xE2, 0xE6, 0xEB,
                0xEC, 0xF0, 0xF2, 0xF4, 0xF7));
        for (byte[] frame : NO_REPLY) {
            assertTrue(hex(frame), codes.add(frame[1] & 0xFF));
        }
    }
}
