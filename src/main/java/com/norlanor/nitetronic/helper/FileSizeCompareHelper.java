package com.norlanor.nitetronic.helper;

public class FileSizeCompareHelper {
    /**
     * e1Entry is one 46-hex-char entry of the pillow's file list; its bytes 8-11 are the .gnf size,
     * big-endian. True when the local file does not have that size.
     */
    public boolean needDownFileAgain(String e1Entry, long localLength) {
        // Chars 16-23 are bytes 8-11; e.g. "0000A000" is 40960 bytes.
        return localLength != Long.parseLong(e1Entry.substring(16, 24), 16);
    }
}
