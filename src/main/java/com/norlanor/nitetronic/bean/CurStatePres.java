/*
 * Static fields form one shared state for the whole process; instances carry nothing of their own.
 */
package com.norlanor.nitetronic.bean;

public class CurStatePres {

    public static boolean needsPres;
    public static boolean isActive;
    public static String recordStartDateTime;
    public static boolean isEndStart;
    public static int sensLevel;
    public static String weekN;

    public CurStatePres() {
    }

}
