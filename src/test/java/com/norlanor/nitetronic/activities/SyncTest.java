/*
 * Runs MainNitelinkActivity under Robolectric against a PillowStandIn that serves two .gnf
 * records, one package of which first arrives with a bad checksum. The test then checks what
 * reaches the app's files, its screens and the pillow. setUp fixes the phone's local time at 3
 * o'clock, writes both records, saves the pillow's address with auto-connect on, and launches the
 * activity. It then advances the app's clock until both .sif files exist. Most tests read the
 * frames the pillow received, in order, as hex strings, often after dropping the link and
 * advancing time so the app reconnects; the helpers search those frames by prefix and drive tabs
 * and taps through the view tree.
 */
package com.norlanor.nitetronic.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norlanor.nitetronic.AppHost;
import com.norlanor.nitetronic.GnfFiles;
import com.norlanor.nitetronic.R;
import com.norlanor.nitetronic.helper.ParseGnftoSif;
import com.norlanor.nitetronic.pillow.PillowStandIn;
import com.norlanor.nitetronic.services.NTAutoCheckFileService;
import com.norlanor.nitetronic.utils.urlconfig.BLECommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

/**
 * The link to the pillow as MainNitelinkActivity and My Goodnite run it (reference §3.7): each test
 * starts once the app has connected to a pillow holding two records and synced them. One package
 * of the first record goes out with a bad checksum.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SyncTest {
    /**
     * The first twelve digits are the record's time as yyMMddHHmmss, so NIGHT1 is 15 Mar 2024
     * 23:50:00 and NIGHT2 is 16 Mar 2024 23:00:00, the times the report page shows.
     */
    private static final String NIGHT1 = "240315235000_LEGACY0111";
    private static final String NIGHT2 = "240316230000_LEGACY0102";
    /**
     * aPackageWithABadChecksumIsAskedForAgain looks for a re-request of this same package number.
     */
    private static final int BAD_PACKAGE = 5;

    /**
     * Read when JUnit builds the test instance, before setUp changes the default, so tearDown can
     * restore the runner's own zone; each test gets a fresh instance and so a fresh copy.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private File pillowFolder;
    private File gnfData;
    private PillowStandIn pillow;
    private MainNitelinkActivity main;

    @Before
    public void setUp() throws Exception {
        // The phone's clock reads 3 o'clock: inside the pillow's 22:00-08:00 schedule, and not the
        // midnight hour, in which the app skips the time sync.
        int hours = (27 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24;
        // hours moves the current UTC hour to 3. With UTC at 20 it is (27-20)%24 = 7, giving
        // GMT+7. With UTC at 10 it is 17, which is over 12, so GMT-7 is used and 10-7 gives 3
        // again; every offset stays between GMT-11 and GMT+12.
        TimeZone.setDefault(TimeZone.getTimeZone(hours > 12 ? "GMT-" + (24 - hours) : "GMT+" + hours));
        app = RuntimeEnvironment.getApplication();
        pillowFolder = new File(app.getFilesDir(), "pillow");
        // The workedExample counts, 1200 and 1500 records, become the sleeping times 1158 and 1458
        // s checked in the first test.
        GnfFiles.write(new File(pillowFolder, NIGHT1 + ".gnf"), GnfFiles.workedExample(1200));
        GnfFiles.write(new File(pillowFolder, NIGHT2 + ".gnf"), GnfFiles.workedExample(1500));
        pillow = AppHost.pillow(pillowFolder);
        // Set before the activity starts, so the bad package falls in the first download, which
        // happens inside setUp.
        pillow.injectBadChecksum(BAD_PACKAGE);
        // A saved MAC and the AUTOCONNCET flag make the activity connect at launch; commit writes
        // synchronously, so the values are in place before the activity is built.
        app.getSharedPreferences("bleconfig", Context.MODE_PRIVATE).edit()
                .putString("BLEMAC", AppHost.MAC).putBoolean("AUTOCONNCET", true).commit();
        // setup() takes the activity through create, start and resume, so connecting and syncing
        // begin here.
        main = Robolectric.buildActivity(MainNitelinkActivity.class).setup().get();
        gnfData = new File(app.getFilesDir(), "ntsleepData/gnfData");
        // Until both nights are converted: about 4 s on the app's clock.
        File sif1 = new File(gnfData.getParentFile(), "sifData/" + NIGHT1 + "1.sif");
        File sif2 = new File(gnfData.getParentFile(), "sifData/" + NIGHT2 + "1.sif");
        // At most 100 steps of 0.1 s, 10 s of app time, stopping early once both files exist; if
        // they never appear, the tests fail on their own checks.
        for (int i = 0; i < 100 && !(sif1.exists() && sif2.exists()); i++) {
            AppHost.run(0.1);
        }
        AppHost.run(1);
    }

    @After
    public void tearDown() {
        // The default zone is global to the JVM, so without this the 3 o'clock zone would leak
        // into later test classes.
        TimeZone.setDefault(zone);
    }

    @Test
    public void bothRecordsArriveAsGnfAndSifAndShowOnMyReport() throws Exception {
        // Each record still on the pillow must be byte-for-byte equal in gnfData; for NIGHT1 this
        // holds only if the bad package was replaced by a good copy.
        for (File record : pillow.getRecords()) {
            assertArrayEquals(record.getName(), Files.readAllBytes(record.toPath()),
                    Files.readAllBytes(new File(gnfData, record.getName()).toPath()));
        }
        String sif1 = sif(NIGHT1 + "1");
        // The .sif name is the record name with a 1 appended; contains lets the file's other lines
        // vary.
        assertTrue(sif1, sif1.contains("SLEEPING TIME: [1158]") && sif1.contains("SNORING TIME: [55]")
                && sif1.contains("HOUR DATA: [23-559-30,00-599-25]") && sif1.contains("PILLOW ACTIVE: [1]"));
        String sif2 = sif(NIGHT2 + "1");
        assertTrue(sif2, sif2.contains("SLEEPING TIME: [1458]") && sif2.contains("SNORING TIME: [55]")
                && sif2.contains("PILLOW ACTIVE: [0]"));

        // Tab 1 is the report. 15 and 16 Mar 2024 were a Friday and a Saturday, and the later
        // night is shown first: 1458 s is 24 min 18 s, shown as 0h 24min.
        String report = page(1);
        assertTrue(report, report.contains("Fri\nSat\n"));
        assertTrue(report, report.contains("Mar 16, 2024 23:00\nPillow not active\nSleep time\n0h 24min\n"));
        // Switches to NIGHT1: 1158 s is 19 min 18 s, shown as 0h 19min.
        tap("Fri");
        report = page(1);
        assertTrue(report, report.contains("Mar 15, 2024 23:50\nPillow active\nSleep time\n0h 19min\n"));
    }

    @Test
    public void theTimeSyncSetsThePillowsClockBeforeTheDownload() {
        // The app sets the pillow's clock from the phone's, so the two may differ only by app time
        // since then, with 2000 ms allowed.
        long off = pillow.getClock().getTimeInMillis() - System.currentTimeMillis();
        assertTrue("pillow clock off by " + off + " ms", Math.abs(off) < 2000);
        List<String> sent = pillow.getReceived();
        // The time-sync frame is matched only by 5B and its command byte, since the rest carries
        // the time. A missing frame gives -1, which fails the chain below: the first term for
        // sync, or one of the < tests for any other.
        int sync = indexOf(sent, String.format("5B%02X", BLECommand.CMD_SYNC_TIME));
        int date = indexOf(sent, ParseGnftoSif.bytes2Hex(BLECommand.getTheDateOfMCU()));
        int attributes = indexOf(sent, ParseGnftoSif.bytes2Hex(BLECommand.getAllAttr()));
        int file = indexOf(sent, ParseGnftoSif.bytes2Hex(BLECommand.getFilesdata((byte) 1)));
        assertTrue(sent.toString(), 0 <= sync && sync < date && date < attributes && attributes < file);
    }

    @Test
    public void myGoodniteShowsThePillowsAttributes() {
        // Tab 0 is My Goodnite; the expected blocks treat the page as its texts in screen order,
        // separated by newlines.
        String page = page(0);
        assertTrue(page, page.contains("Anti-snoring\nOn\nSensitivity\nMedium\nInflation\nMedium\n"
                + "Recording schedule\n22:00\n–\n08:00\n"));
        assertTrue(page, page.contains("Hardware version:\n1.2.3\nFirmware version:\n1.4.0\nSerial number:\nGN0123456789\n"));
    }

    @Test
    public void recordingStartsInsideTheScheduleWindow() {
        // At 3 o'clock the phone is inside the 22:00 to 08:00 schedule, so a start must be sent
        // and no end.
        assertTrue(pillow.getReceived().contains(ParseGnftoSif.bytes2Hex(BLECommand.setRecordStart())));
        assertFalse(pillow.getReceived().contains(ParseGnftoSif.bytes2Hex(BLECommand.setRecordEnd())));
        assertTrue(pillow.isRecording());
        assertTrue(page(0).contains("Recording now\n"));
    }

    @Test
    public void theNextSyncFetchesOnlyARecordThatIsShorterHere() throws Exception {
        // Arrays.copyOf cuts the local copy to its first 4000 bytes, so it is shorter than the
        // pillow's record.
        File night2 = new File(gnfData, NIGHT2 + ".gnf");
        GnfFiles.write(night2, Arrays.copyOf(Files.readAllBytes(night2.toPath()), 4000));
        int before = pillow.getReceived().size();
        // The app reconnects and syncs again within 6 s of app time; only frames from index before
        // onward are checked.
        pillow.dropLink();
        AppHost.run(6);

        List<String> sent = pillow.getReceived().subList(before, pillow.getReceived().size());
        assertTrue(sent.toString(), sent.contains(ParseGnftoSif.bytes2Hex(BLECommand.getFileListInfoCommand())));
        // A list the app asks for twice may fetch that record twice (reference §7b), but never the other.
        assertEquals(Collections.singleton(ParseGnftoSif.bytes2Hex(BLECommand.getFilesdata((byte) 2))), new HashSet<String>(startingWith(sent, "5BE2")));
        // After the fetch, the local copy matches the pillow's in full again.
        assertArrayEquals(Files.readAllBytes(new File(pillowFolder, NIGHT2 + ".gnf").toPath()), Files.readAllBytes(night2.toPath()));
    }

    @Test
    public void aPackageWithABadChecksumIsAskedForAgain() throws Exception {
        List<String> sent = pillow.getReceived();
        // List.indexOf needs an exact frame. If the re-request is absent, -1 fails the next check
        // whether or not file 1's fetch was found.
        int again = sent.indexOf(ParseGnftoSif.bytes2Hex(BLECommand.getPackage((byte) 0, (byte) BAD_PACKAGE)));
        assertTrue(sent.toString(), again > sent.indexOf(ParseGnftoSif.bytes2Hex(BLECommand.getFilesdata((byte) 1))));
        assertTrue(sent.toString(), again < sent.indexOf(ParseGnftoSif.bytes2Hex(BLECommand.getFilesdata((byte) 2))));
        // NIGHT1, saved despite the bad package, matches the pillow's copy.
        assertArrayEquals(Files.readAllBytes(new File(pillowFolder, NIGHT1 + ".gnf").toPath()),
                Files.readAllBytes(new File(gnfData, NIGHT1 + ".gnf").toPath()));
    }

    @Test
    public void theFileCheckServiceAsksForANewListAndGetsANewRecord() throws Exception {
        // Written only after setUp's sync, so only a new list request can reveal it.
        String night3 = "240317224500_LEGACY0111";
        GnfFiles.write(new File(pillowFolder, night3 + ".gnf"), GnfFiles.workedExample(1000));
        Intent started = null;
        // Keeps the last matching intent; the service is built below from the intent the app
        // itself used.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(NTAutoCheckFileService.class.getName())) {
                started = intent;
            }
        }
        // Its field initialisers read the storage root before it has a context, which works only
        // with external storage mounted (reference §7b); the app's own root stays in its files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric records startService without creating the service, so the test builds it
        // from that intent.
        NTAutoCheckFileService service = Robolectric.buildService(NTAutoCheckFileService.class, started).create().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        int before = pillow.getReceived().size();
        // Its timer sends this message every 30 minutes of real time.
        Field handler = NTAutoCheckFileService.class.getDeclaredField("handler");
        // handler is private, so reflection opens it; sending message 1 directly does what the
        // timer would do, without the 30 min wait.
        handler.setAccessible(true);
        ((Handler) handler.get(service)).sendEmptyMessage(1);
        AppHost.run(2);

        List<String> sent = pillow.getReceived().subList(before, pillow.getReceived().size());
        assertTrue(sent.toString(), sent.contains(ParseGnftoSif.bytes2Hex(BLECommand.getFileListInfoCommand())));
        // A list, not a set: file 3 must be fetched exactly once, and the stored files 1 and 2 not
        // at all.
        assertEquals(Arrays.asList(ParseGnftoSif.bytes2Hex(BLECommand.getFilesdata((byte) 3))), startingWith(sent, "5BE2"));
        assertTrue(new File(gnfData, night3 + ".gnf").exists());
        // 1000 records give 958 s, the same 42 s gap as 1200 giving 1158.
        assertTrue(sif(night3 + "1").contains("SLEEPING TIME: [958]"));
    }

    @Test
    public void aRecordThatCannotBeSavedDoesNotSpoilTheNextOne() throws Exception {
        String night3 = "240317224500_LEGACY0111";
        String night4 = "240318224500_LEGACY0111";
        // Different counts, 1300 and 1000, make the two files differ, so a mix-up shows in the
        // comparison below.
        GnfFiles.write(new File(pillowFolder, night3 + ".gnf"), GnfFiles.workedExample(1300));
        GnfFiles.write(new File(pillowFolder, night4 + ".gnf"), GnfFiles.workedExample(1000));
        // A folder stands where the first new record is to be saved, so writing it fails.
        assertTrue(new File(gnfData, night3 + ".gnf").mkdir());
        // 8 s of app time covers the reconnect, the failed save and the following download.
        pillow.dropLink();
        AppHost.run(8);

        // night4 must arrive whole even though the save just before it failed.
        assertArrayEquals(Files.readAllBytes(new File(pillowFolder, night4 + ".gnf").toPath()),
                Files.readAllBytes(new File(gnfData, night4 + ".gnf").toPath()));
    }

    @Test
    public void aSensitivityChosenOnTheSliderIsKeptByThePillow() {
        page(0);
        ((SeekBar) main.findViewById(R.id.seekBar_sensitivity)).setProgress(4);
        // One second for the change to reach the pillow, whose own value must then read 0.
        AppHost.run(1);
        assertEquals(0, pillow.getSensitivity());

        // count matches by prefix, so a request with extra bytes after it still counts.
        int asked = count(pillow.getReceived(), ParseGnftoSif.bytes2Hex(BLECommand.getAllAttr()));
        pillow.dropLink();
        AppHost.run(6);
        // The reconnect must read the attributes again, and both the label and the slider must
        // show Ultra high at position 4.
        assertTrue(count(pillow.getReceived(), ParseGnftoSif.bytes2Hex(BLECommand.getAllAttr())) > asked);
        assertTrue(page(0).contains("Sensitivity\nUltra high\n"));
        assertEquals(4, ((SeekBar) main.findViewById(R.id.seekBar_sensitivity)).getProgress());
    }

    @Test
    public void resetEmptiesThePillow() {
        page(0);
        main.findViewById(R.id.ll_reset_goodnite).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // On this dialog the negative button goes ahead with the reset; after one second the
        // delete frame must be sent and the pillow hold no records.
        AppHost.run(1);
        assertTrue(pillow.getReceived().contains(ParseGnftoSif.bytes2Hex(BLECommand.deleteFiles())));
        assertTrue(pillow.getRecords().isEmpty());
    }

    /** The texts on screen with that tab's page shown. */
    private String page(int tab) {
        ViewGroup tabs = main.findViewById(R.id.group_tab_layout);
        // One second of app time lets the page load before its texts are read.
        tabs.getChildAt(tab).performClick();
        AppHost.run(1);
        return AppHost.texts(main.getWindow().getDecorView());
    }

    private void tap(String text) {
        List<View> found = new ArrayList<View>();
        // findViewsWithText matches case-insensitive substrings, so the loop keeps only a shown
        // TextView with exactly this text. The cast works because found is an ArrayList.
        main.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
                view.performClick();
                AppHost.run(1);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private String sif(String stem) throws Exception {
        // A missing .sif throws here and fails the test.
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "ntsleepData/sifData/" + stem + ".sif").toPath()));
    }

    /**
     * Matching by prefix lets callers ignore a frame's variable tail; -1 means no frame matched.
     */
    private static int indexOf(List<String> frames, String prefix) {
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i).startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> startingWith(List<String> frames, String prefix) {
        // Keeps order and duplicates, so callers can compare it as a list when repeats matter, or
        // as a set when they do not.
        List<String> found = new ArrayList<String>();
        for (String frame : frames) {
            if (frame.startsWith(prefix)) {
                found.add(frame);
            }
        }
        return found;
    }

    private static int count(List<String> frames, String frame) {
        return startingWith(frames, frame).size();
    }
}
