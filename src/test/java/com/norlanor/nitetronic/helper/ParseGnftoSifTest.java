/*
 * Converts hand-built .gnf records with ParseGnftoSif into .sif lines, then reads them back
 * through FileReaderHelper and the snoring and head-position helpers. It also checks which .sif
 * files FileUtil.filterSif keeps. parse writes the bytes under the app's storage root and returns
 * the .sif as an array of lines: index 0 is the record file name, and index 19 is a final 1 or 0
 * flag.
 */
package com.norlanor.nitetronic.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norlanor.nitetronic.GnfFiles;
import com.norlanor.nitetronic.bean.SifBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParseGnftoSifTest {
    private Context context;
    private File root;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The root the parser and FileUtil use, so the files written here are the ones they read.
        root = new File(SDCardScanner.getStorgePath(context), "ntsleepData");
    }

    private String[] parse(String name, byte[] data) throws Exception {
        // The file name carries the record's time, from which the parser builds the .sif name line
        // and the times.
        File gnf = GnfFiles.write(new File(root, "gnfData/" + name), data);
        return new ParseGnftoSif().parse(gnf.getPath());
    }

    @Test
    public void workedExampleConvertsAndReadsBack() throws Exception {
        String[] sif = parse("240315235000_LEGACY0111.gnf", GnfFiles.workedExample(1200));
        assertEquals("RECORD FILENAME: [2024_03_15_23_50_00.gnf]", sif[0]);
        assertEquals("PILLOW ACTIVE: [1]", sif[3]);
        assertEquals("1", sif[19]);

        File file = GnfFiles.writeSif(new File(root, "sifData/240315235000_LEGACY01111.sif"), sif);
        SifBean bean = new FileReaderHelper().ReadSifData(file.getPath());
        // Sleep starts 40 s after the named 23:50:00.
        assertEquals("23:50:40", bean.getSLEEPING_START_TIME());
        assertEquals("0:9:59", bean.getSLEEPING_STOP_TIME());
        assertEquals("1158", bean.getSLEEPING_TIME());
        assertEquals("55", bean.getSNORING_TIME());
        assertEquals("11", bean.getHEAD_CHANGING_TIME());
        assertEquals("84.9", bean.getSLEEPING_QUALITY_INDEX());
        // 1159 is also the length of the snoring array and the number of head positions below.
        assertEquals("1159", bean.getSLEEPING_DETAIL_START());
        assertEquals("1200", bean.getPILLOW_RECORD_PERIOD());
        assertEquals("23-559-30,00-599-25", bean.getHOUR_DATA());
        assertEquals("23-5-1,00-6-1", bean.getHEAD_CHANGE_HOUR_DATA());
        // Three characters per record for quality (3 × 1200 = 3600) and one per record for
        // activity (1200).
        assertEquals(3600, bean.getSLEEPING_QUALITY_DATA_ARRAY().length());
        assertEquals(1200, bean.getSLEEPING_HEAD_DATA_ACTIVITY_ARRAY().length());

        String snoring = bean.getSLEEPING_SNORING_DATA_ARRAY();
        assertEquals(1159, snoring.length());
        // Seconds per snoring level: 1104 + 30 + 20 + 5 = 1159, the whole array.
        assertEquals("{0=1104, 1=30, 3=20, 5=5}", Sleep_snoring_data_array_helper.Pross(snoring));
        assertEquals("[3, 30, 5, 260, 860, [860:5], [{0=570, 1=30}, {0=533, 3=20, 5=5}]]",
                Sleep_snoring_data_array_helper.analysis(snoring).toString());

        String positions = bean.getSLEEPING_HEAD_DATA_POSITION_ARRAY();
        assertEquals(1159, positions.split(",").length);
        assertEquals(Arrays.asList(1), AnalysisHeadPosition.processHeadArray(positions));

        // Kept because its name and its last line both end in 1.
        List<String> kept = new FileUtil(context).filterSif();
        assertEquals(Arrays.asList(file.getAbsolutePath()), kept);
    }

    @Test
    public void shortRecordAndStrayFileAreFilteredOut() throws Exception {
        // 100 records of 8 zero bytes, far below the 900 needed for a 1 flag.
        String[] sif = parse("240316220000_LEGACY0111.gnf", new byte[100 * 8]);
        assertEquals("0", sif[19]);
        assertEquals("SLEEPING TIME: [0]", sif[8]);
        assertEquals("HOUR DATA: []", sif[13]);
        assertEquals("SLEEPING QUALITY INDEX: [51.3]", sif[11]);
        // Named with a 0 before .sif, matching its flag.
        GnfFiles.writeSif(new File(root, "sifData/240316220000_LEGACY01110.sif"), sif);
        assertTrue(new File(root, "sifData/notes.txt").createNewFile());
        // Neither the 0-flagged .sif nor a file without the .sif ending is kept.
        assertTrue(new FileUtil(context).filterSif().isEmpty());
        // 900 records is still one short of the rule "more than 900"
        assertEquals("0", parse("240317220000_LEGACY0111.gnf", GnfFiles.workedExample(900))[19]);
        assertEquals("1", parse("240318220000_LEGACY0111.gnf", GnfFiles.workedExample(901))[19]);
    }

    @Test
    public void aSnoringLevelAboveNineKeepsOneCharacterPerSecond() throws Exception {
        byte[] records = GnfFiles.workedExample(1200);
        // Sets the first byte of record 700 of 1200.
        records[700 * 8] = (byte) 0xA0;
        String[] sif = parse("240319235000_LEGACY0111.gnf", records);
        String snoring = sif[16].substring(sif[16].indexOf('[') + 1, sif[16].indexOf(']'));
        assertEquals(1159, snoring.length());
        // The array begins 40 s into the record, so record 700 sits at index 660 and record 900 at
        // 860. The level above nine takes the single character A, so later records keep their
        // places.
        assertEquals('A', snoring.charAt(700 - 40));
        assertEquals('5', snoring.charAt(900 - 40));
    }

    @Test
    public void aLaterShorterSnoringEpisodeDoesNotReplaceTheLongest() {
        // The input has five 3s from index 1 and two 4s from index 13; both expected values fit
        // the first run and neither fits the second.
        List<Object> result = Sleep_snoring_data_array_helper.analysis("0333330000000440000");
        assertEquals(5, result.get(1));
        assertEquals(1, result.get(3));
    }

    @Test
    public void hourTwentyFourWrapsInTimesButNotInFileName() throws Exception {
        String[] sif = parse("240316240500_LEGACY0111.gnf", GnfFiles.workedExample(1200));
        // 24:05:00 plus 40 s wraps to 0:5:40, written without leading zeros, while the file name
        // keeps hour 24.
        assertEquals("SLEEPING START TIME: [0:5:40]", sif[6]);
        assertTrue(sif[0], sif[0].endsWith("_24_05_00.gnf]"));
    }
}
