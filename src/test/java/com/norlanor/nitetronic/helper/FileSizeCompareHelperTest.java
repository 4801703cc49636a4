/*
 * Checks that needDownFileAgain keeps a local record only when its byte count equals the size in
 * the pillow's list entry: 9600 passes, while 9592, eight bytes short, calls for a new download.
 */
package com.norlanor.nitetronic.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSizeCompareHelperTest {
    /** The E1 entry of 240315235000_LEGACY0111.gnf, 9600 bytes (reference §3.7). */
    private static final String ENTRY = "4C45474143593031" + "00002580" + "00000000" + "235000031524" + "51";

    @Test
    public void onlyAFileOfTheListedSizeIsKept() {
        assertFalse(new FileSizeCompareHelper().needDownFileAgain(ENTRY, 9600));
        assertTrue(new FileSizeCompareHelper().needDownFileAgain(ENTRY, 9592));
    }
}
