/*
 * Drives the My profile tab of the main screen in data-only mode, with storage mounted on a
 * temporary folder and the pillow pointed at a folder in the app's files dir. Each test opens the
 * screen through open(), clicks a row, then answers the dialog or the started activity and checks
 * what landed in shared preferences, in the sif and gnf folders, or on screen. Nights come from
 * night(), which writes a gnf file and converts it with the app's own parser, so a test must call
 * it before open() for the screen to see those nights.
 */
package com.norlanor.nitetronic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.norlanor.nitetronic.activities.MainNitelinkActivity;
import com.norlanor.nitetronic.activities.PersonalProfileActivity;
import com.norlanor.nitetronic.fragments.CompareFragment;
import com.norlanor.nitetronic.helper.FileUtil;
import com.norlanor.nitetronic.helper.ParseGnftoSif;
import com.norlanor.nitetronic.usermanual.PrivacyPolicyActivity;
import com.norlanor.nitetronic.usermanual.UserManualActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** My profile, the settings page, in data-only mode. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
    /**
     * The phone's storage, mounted. Robolectric's files dir has a "_" in its path, which Compare and
     * sort take for the end of a night's date; a phone's has none (reference §6.6).
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Application app;
    private File gnfData;
    private File sifData;
    private MainNitelinkActivity main;

    @Before
    public void setUp() {
        // Mounted before any night is written or the screen opened, so the app's data folders
        // resolve under the temporary folder.
        AppHost.mountStorage(storage.getRoot());
        app = RuntimeEnvironment.getApplication();
        AppHost.pillow(new File(app.getFilesDir(), "pillow"));
        // Both folders sit under the mounted root, the same place night() writes to and the
        // assertions list.
        gnfData = new File(storage.getRoot(), "ntsleepData/gnfData");
        sifData = new File(storage.getRoot(), "ntsleepData/sifData");
        // The folders the splash screen makes on the first run.
        gnfData.mkdirs();
        sifData.mkdirs();
    }

    @Test
    public void aProfileEditIsSavedAndShown() {
        open();
        // The age and gender row opens the profile editor; AppHost.next with a count of 1 yields
        // the activity that click started, checked by its type below.
        main.findViewById(R.id.ll_age_gender).performClick();
        Activity profile = AppHost.next(main, 1);
        assertTrue(profile instanceof PersonalProfileActivity);
        ((Spinner) profile.findViewById(R.id.spinner_age)).setSelection(7);
        ((Spinner) profile.findViewById(R.id.spinner_gender)).setSelection(1);
        ((Spinner) profile.findViewById(R.id.spinner_height)).setSelection(50);
        ((Spinner) profile.findViewById(R.id.spinner_weight)).setSelection(35);
        // Confirm stores the choices and finishes the editor; spinner positions 7, 1, 50 and 35
        // are expected back as age 25, the female label, 170 and 65.
        profile.findViewById(R.id.bt_profile_confirm).performClick();
        assertTrue(profile.isFinishing());
        // Robolectric does not hand a finished activity's result back to its caller, so the test
        // passes the editor's result code and intent to the main screen by hand before letting it
        // refresh.
        shadowOf(main).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        AppHost.run(1);

        SharedPreferences saved = app.getSharedPreferences("userProfile", Context.MODE_PRIVATE);
        String female = app.getString(R.string.my_gender_female);
        // Values are stored as strings in the userProfile file; the empty default makes a missing
        // key fail the equality rather than throw.
        assertEquals("25", saved.getString("my_age", ""));
        assertEquals(female, saved.getString("my_gender", ""));
        assertEquals("170", saved.getString("my_height", ""));
        assertEquals("65", saved.getString("my_weight", ""));
        // The labels and values must appear in this exact order, one per line, so the check also
        // covers that each label sits above its own value.
        String texts = AppHost.texts(main.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Age\n25\nGender\n" + female + "\nHeight\n170\nWeight\n65\n"));
    }

    @Test
    public void deleteAllEmptiesTheDataFolders() throws Exception {
        // One short night of 2400 records is enough for the count to start at 1.
        night("240315230000_LEGACY0101", 2400);
        open();
        assertEquals(1, CompareFragment.localFileNum);
        // The delete row asks for confirmation in a dialog whose negative button is the one that
        // goes ahead.
        main.findViewById(R.id.ll_delete_all_report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.run(1);

        // Both folders end up empty, the static counter drops back to 0, and the main screen
        // finishes.
        assertEquals(0, gnfData.list().length);
        assertEquals(0, sifData.list().length);
        assertEquals(0, CompareFragment.localFileNum);
        assertTrue(main.isFinishing());
    }

    @Test
    public void sortHidesAShortNight() throws Exception {
        // An older night of 14500 records and a newer one of 2400; once converted, both names end
        // in 1, as the next test's leftover file shows.
        night("240314230000_LEGACY0111", 14500);
        night("240315230000_LEGACY0101", 2400);
        open();
        main.findViewById(R.id.ll_record_sort).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Nine rounds give the sort time to go over both nights before the checks.
        AppHost.run(9);

        // After the sort only the short night's name ends in 0, and filterSif then lists just the
        // long night's full path.
        assertEquals(Arrays.asList("240314230000_LEGACY01111.sif", "240315230000_LEGACY01010.sif"), sorted(sifData.list()));
        assertEquals(Collections.singletonList(new File(sifData, "240314230000_LEGACY01111.sif").getPath()),
                new FileUtil(app).filterSif());
        assertTrue(main.isFinishing());
    }

    @Test
    public void sortEndsAtARecordWithoutASleepTimeAndOutlivesTheScreen() throws Exception {
        // The oldest record holds only the active line and no sleep time, so the sort's pass stops
        // there.
        Files.write(new File(sifData, "240301230000_LEGACY01011.sif").toPath(), "PILLOW ACTIVE: [0]\r\n".getBytes());
        night("240315230000_LEGACY0101", 2400);
        night("240316230000_LEGACY0111", 14500);
        night("240317230000_LEGACY0111", 14500);
        // Built through an ActivityController instead of AppHost.start, so the test can later
        // pause, stop and destroy the screen itself.
        ActivityController<MainNitelinkActivity> screen = Robolectric.buildActivity(MainNitelinkActivity.class,
                new Intent(app, MainNitelinkActivity.class).putExtra("com.norlanor.nitetronic.activities.skipcon", 1)).setup();
        ((ViewGroup) screen.get().findViewById(R.id.group_tab_layout)).getChildAt(3).performClick();
        AppHost.run(2);
        screen.get().findViewById(R.id.ll_record_sort).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.run(1);
        // The pass ends at the oldest record, before the short night.
        assertTrue(new File(sifData, "240315230000_LEGACY01011.sif").exists());
        // The pass stopped early, so the sort's dialog is still up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Destroying the screen dismisses the dialog; the final run lets any queued work go on
        // with no screen, and the test passes as long as nothing throws.
        screen.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppHost.run(9);
    }

    @Test
    public void theTutorialPagesThroughTheSlides() {
        open();
        // The tutorial row opens the user manual on the first English slide.
        main.findViewById(R.id.ll_tutorial).performClick();
        Activity manual = AppHost.next(main, 1);
        assertTrue(manual instanceof UserManualActivity);
        ImageView slide = manual.findViewById(R.id.image);
        assertEquals(R.drawable.slide1_en, shadowOf(slide.getDrawable()).getCreatedFromResId());
        manual.findViewById(R.id.next).performClick();
        assertEquals(R.drawable.slide2_en, shadowOf(slide.getDrawable()).getCreatedFromResId());
        // Two nexts then one previous land back on the second slide, so previous steps back by
        // one.
        manual.findViewById(R.id.next).performClick();
        manual.findViewById(R.id.previous).performClick();
        assertEquals(R.drawable.slide2_en, shadowOf(slide.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void privacyShowsThePolicy() {
        open();
        // The privacy row opens the policy screen, whose texts must include the whole policy
        // string.
        main.findViewById(R.id.dataprivacy).performClick();
        Activity privacy = AppHost.next(main, 1);
        assertTrue(privacy instanceof PrivacyPolicyActivity);
        assertTrue(AppHost.texts(privacy.getWindow().getDecorView()).contains(app.getString(R.string.privacy_policy_text)));
    }

    /** Opens the main screen in data-only mode on My profile. */
    private void open() {
        // The skipcon extra set to 1 opens the main screen without a pillow; the fourth tab child
        // is My profile.
        main = (MainNitelinkActivity) AppHost.start(new Intent(app, MainNitelinkActivity.class)
                .putExtra("com.norlanor.nitetronic.activities.skipcon", 1));
        ((ViewGroup) main.findViewById(R.id.group_tab_layout)).getChildAt(3).performClick();
        AppHost.run(2);
    }

    /** A night of that many one-second records made by the pillow, converted as the app converts it. */
    private void night(String stem, int records) throws Exception {
        // The given number of one-second records from GnfFiles.workedExample go into a .gnf named
        // by stem, then ParseGnftoSif turns it into lines; the .sif name is the stem with
        // lines[19] appended, for example 240315230000_LEGACY0101 plus 1.
        File gnf = GnfFiles.write(new File(gnfData, stem + ".gnf"), GnfFiles.workedExample(records));
        String[] lines = new ParseGnftoSif().parse(gnf.getPath());
        GnfFiles.writeSif(new File(sifData, stem + lines[19] + ".sif"), lines);
    }

    private static List<String> sorted(String[] names) {
        // Sorts the array in place, since File.list gives no order.
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
