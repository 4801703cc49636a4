/*
 * Static fields hold one process-wide set of self-test results, readable and writable from
 * anywhere without an instance.
 */
package com.norlanor.nitetronic.bean;

public class SelfTestState {

    public static boolean  totalJudge;
    public static String hardwareV;
    public static String firmwareV;

    public static boolean microphone;
    public static String cur_pos_val;

    /**
     * Both default to 0; the booleans around them default to false and the Strings to null until
     * assigned.
     */
    public static long cur_micro_max_val;
    public static long cur_micro_min_val;

    public static boolean head_position;

    public static boolean airbag_1;
    public static boolean airbag_2;
    public static boolean airbag_3;
    public static boolean airbag_4;
    public static boolean airbag_5;
    public static boolean airbag_6;
    public static boolean reservedActive;

    public SelfTestState() {
    }

}
