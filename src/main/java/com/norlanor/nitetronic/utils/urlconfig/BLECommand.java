/*
 * Builds the byte frames the app writes to the pillow. Every named builder hands a command code
 * and an optional payload to request, which fixes the code byte at 00 and calls frame to wrap
 * them. frame lays out the start byte, command, code, big-endian payload length, payload, checksum
 * and end byte, and computes the checksum last. No state is kept, and each call returns a new
 * array.
 */
package com.norlanor.nitetronic.utils.urlconfig;

/**
 * The pillow's commands, each one whole frame: 5B CMD 00 LEN_hi LEN_lo payload CS 5D. CS is the
 * checksum of every other byte of the frame, so the frame's checksum as a whole is 00 or FF.
 */
public class BLECommand {
    // Commands with a reply use the reply's code.
    public static final byte CMD_ERASE = (byte) 0xD0;
    public static final byte CMD_ATTR = (byte) 0xD4;
    public static final byte CMD_RECORD = (byte) 0xD6;
    public static final byte CMD_WORK_MODE = (byte) 0xD9;
    public static final byte CMD_FILE_LIST = (byte) 0xE1;
    public static final byte CMD_FILE = (byte) 0xE2;
    public static final byte CMD_PACKAGE = (byte) 0xEC;
    public static final byte CMD_MCU_DATE = (byte) 0xF7;
    // Commands without a reply, one code each.
    public static final byte CMD_SYNC_TIME = (byte) 0xC1;
    public static final byte CMD_ACTIVE = (byte) 0xC2;
    public static final byte CMD_SENSITIVITY = (byte) 0xC3;
    public static final byte CMD_HOLDING = (byte) 0xC4;
    public static final byte CMD_START_TIME = (byte) 0xC5;
    public static final byte CMD_END_TIME = (byte) 0xC6;
    public static final byte CMD_OTA = (byte) 0xC7;
    public static final byte CMD_DIAGNOSIS_MODE = (byte) 0xC8;
    public static final byte CMD_ALGO_MODE = (byte) 0xC9;
    public static final byte CMD_ANTISNORE_MODE = (byte) 0xCA;
    /**
     * On codes run A1 to A6 and off codes B1 to B6 for the same valve number, so the low digit
     * names the valve and the high digit the action; the pump follows the same pattern as A7 and
     * B7.
     */
    public static final byte CMD_VALVE1_ON = (byte) 0xA1, CMD_VALVE2_ON = (byte) 0xA2, CMD_VALVE3_ON = (byte) 0xA3,
            CMD_VALVE4_ON = (byte) 0xA4, CMD_VALVE5_ON = (byte) 0xA5, CMD_VALVE6_ON = (byte) 0xA6;
    public static final byte CMD_VALVE1_OFF = (byte) 0xB1, CMD_VALVE2_OFF = (byte) 0xB2, CMD_VALVE3_OFF = (byte) 0xB3,
            CMD_VALVE4_OFF = (byte) 0xB4, CMD_VALVE5_OFF = (byte) 0xB5, CMD_VALVE6_OFF = (byte) 0xB6;
    public static final byte CMD_PUMP_ON = (byte) 0xA7;
    public static final byte CMD_PUMP_OFF = (byte) 0xB7;

    /** One frame with the given command, code (00 in requests, 80 in replies) and payload. */
    public static byte[] frame(byte cmd, byte code, byte... payload) {
        // Seven framing bytes surround the payload: start, command, code, two length bytes,
        // checksum and end. An empty payload gives a 7-byte frame, and getPackage's two bytes give
        // a 9-byte one.
        byte[] frame = new byte[payload.length + 7];
        frame[0] = 0x5B;
        frame[1] = cmd;
        frame[2] = code;
        // The length is stored high byte first and only its low 16 bits fit, so a 300-byte payload
        // is written as 01 2C.
        frame[3] = (byte) (payload.length >> 8);
        frame[4] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        frame[frame.length - 1] = 0x5D;
        // The checksum is computed only after every other byte, the end marker included, is in
        // place, because it covers all of them.
        int sum = 0;
        for (int i = 0; i < frame.length; i++) {
            // The checksum slot is skipped; it still holds 0, and that byte's complement, FF,
            // would otherwise be added.
            if (i != frame.length - 2) {
                // The mask turns the sign-extended complement back into 255 minus the unsigned
                // byte, so 5B adds A4 and F7 adds 08.
                sum += ~frame[i] & 0xFF;
            }
        }
        // The bits above the low byte are added back once before truncation. For
        // request(CMD_MCU_DATE), 5B F7 00 00 00 CS 5D, the complements sum to 0x44B, 0x44B + 4 =
        // 0x44F, so CS is 4F.
        frame[frame.length - 2] = (byte) (sum + (sum >> 8));
        return frame;
    }

    /**
     * Every request carries code 00; only a direct call to frame can build one with another code.
     */
    private static byte[] request(byte cmd, byte... payload) {
        return frame(cmd, (byte) 0, payload);
    }

    /** t: BCD hh mm ss MM DD YY. */
    public static byte[] syncTheTimeOfDevice(byte[] t) {
        // The six time bytes become the payload, giving a 13-byte frame; an array of another
        // length changes the length field to match.
        return request(CMD_SYNC_TIME, t);
    }

    public static byte[] getTheDateOfMCU() {
        return request(CMD_MCU_DATE);
    }

    public static byte[] getAllAttr() {
        return request(CMD_ATTR);
    }

    public static byte[] getApneaWorkingModeType() {
        return request(CMD_WORK_MODE);
    }

    public static byte[] getFileListInfoCommand() {
        return request(CMD_FILE_LIST);
    }

    /** n: 1-based index into the last file list. */
    public static byte[] getFilesdata(byte n) {
        return request(CMD_FILE, n);
    }

    /** 00 00 starts the stream, a sequence number asks again from that package, FF FF ends it. */
    public static byte[] getPackage(byte hi, byte lo) {
        // hi precedes lo in the payload, so sequence 0x0102 is sent as 01 02.
        return request(CMD_PACKAGE, hi, lo);
    }

    public static byte[] setRecordStart() {
        // Start and end share CMD_RECORD and differ only in the payload byte: 01 starts and 00
        // ends.
        return request(CMD_RECORD, (byte) 1);
    }

    public static byte[] setRecordEnd() {
        return request(CMD_RECORD, (byte) 0);
    }

    public static byte[] deleteFiles() {
        return request(CMD_ERASE);
    }

    public static byte[] changeTheActiveStateOfPillowByValue(byte value) {
        // value goes out unchanged as the single payload byte; MyPillowTest expects 00 when the
        // switch turns the pillow off.
        return request(CMD_ACTIVE, value);
    }

    public static byte[] changeTheRecognitionSensitivityById(byte id) {
        return request(CMD_SENSITIVITY, id);
    }

    public static byte[] changeTheHoldingTimeStateOfPillowByValue(byte value) {
        return request(CMD_HOLDING, value);
    }

    /** t: BCD hh mm ss MM DD YY. */
    public static byte[] produceFileBySettingStartTimeWithHour(byte[] t) {
        return request(CMD_START_TIME, t);
    }

    /** t: BCD hh mm ss MM DD YY. */
    public static byte[] produceFileBySettingEndTimeWithHour(byte[] t) {
        return request(CMD_END_TIME, t);
    }

    /**
     * This frame carries no payload; HomePageActivityTest writes it before opening the update
     * screen.
     */
    public static byte[] OTAFirmwareUpdate() {
        return request(CMD_OTA);
    }

    public static byte[] valve1_On() {
        return request(CMD_VALVE1_ON);
    }

    public static byte[] valve2_On() {
        return request(CMD_VALVE2_ON);
    }

    public static byte[] valve3_On() {
        return request(CMD_VALVE3_ON);
    }

    public static byte[] valve4_On() {
        return request(CMD_VALVE4_ON);
    }

    public static byte[] valve5_On() {
        return request(CMD_VALVE5_ON);
    }

    public static byte[] valve6_On() {
        return request(CMD_VALVE6_ON);
    }

    public static byte[] valve1_Off() {
        return request(CMD_VALVE1_OFF);
    }

    public static byte[] valve2_Off() {
        return request(CMD_VALVE2_OFF);
    }

    public static byte[] valve3_Off() {
        return request(CMD_VALVE3_OFF);
    }

    public static byte[] valve4_Off() {
        return request(CMD_VALVE4_OFF);
    }

    public static byte[] valve5_Off() {
        return request(CMD_VALVE5_OFF);
    }

    public static byte[] valve6_Off() {
        return request(CMD_VALVE6_OFF);
    }

    public static byte[] pumpOn() {
        return request(CMD_PUMP_ON);
    }

    public static byte[] pumpOff() {
        return request(CMD_PUMP_OFF);
    }

    public static byte[] goDiagnosisOnPropertiesMode() {
        return request(CMD_DIAGNOSIS_MODE);
    }

    public static byte[] goAlgoOnPropertiesMode() {
        return request(CMD_ALGO_MODE);
    }

    public static byte[] goAntisnoreOnPropertiesMode() {
        return request(CMD_ANTISNORE_MODE);
    }
}
