/*
 * Holds serializable receive-tracking counters and flags, all starting at zero, plus a fixed array
 * of 240 parameter strings that start out null.
 */
package com.norlanor.nitetronic.activities;

import java.io.Serializable;

public class RecievePakage implements Serializable {
    public int StartFlag;
    public int EndFlag;
    public int RxLen;
    public int RxEnd;
    public int RxCount;
    public int FileCmdFlag;
    public String[] Para;

    public RecievePakage()
    {
        StartFlag = 0;
        EndFlag   = 0;
        RxLen     = 0;
        RxEnd     = 0;
        RxCount   = 0;
        FileCmdFlag = 0;
        Para = new String[240];
    }

}
