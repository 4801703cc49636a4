/*
 * Opens each of the three mail report screens from My profile and compares the full mail text each
 * hands to a chooser with the expected report. nights writes three .sif files into the app's
 * sifData folder, each built by night from a few figures. open starts the main activity with the
 * skipcon extra, goes to tab 3 and follows the mail rows. Spinner selections pick nights, months
 * or records; a reversed range or no data must show a toast and start nothing.
 */
package com.norlanor.nitetronic.sendmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.norlanor.nitetronic.AppHost;
import com.norlanor.nitetronic.GnfFiles;
import com.norlanor.nitetronic.R;
import com.norlanor.nitetronic.activities.MainNitelinkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The three mail reports, opened from My profile, on three hand-made nights: 28 Feb (not active,
 * 7 h, levels 1/3/5 for 1800/1200/600 s), 15 Mar (not active, 7.5 h, 1830/915/365 s) and 22 Mar
 * (active, 8 h, levels 1/3 for 900/300 s).
 */
@RunWith(RobolectricTestRunner.class)
public class SendMailTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dailyMailShowsThePickedNight() throws Exception {
        nights();
        Activity daily = open(R.id.tv_sendDay);
        ((Spinner) daily.findViewById(R.id.spinner_date)).setSelection(1);
        // Index 1 is the middle of the three nights, 15 Mar: 27000 s from 23:05:30 shows as 7h
        // 30min, 23:05 to 06:35. Its 1830, 915 and 365 s at levels 1, 3 and 5 show as 30min 30s,
        // 15min 15s and 6min 5s, and 3110 s as 0h 51min.
        daily.findViewById(R.id.btn_sendmail_send).performClick();
        // snore 3110 of 27000 s = 12%; index 1830*.1 + 915*.5 + 365*1 over 27000 s, in % = 3.72
        assertEquals("Nitetronic goodnite™ NT03-800 - Daily sleep report\n\nReport date: 2024-03-15\n\nSummary"
                + "\nSleep time: 7h 30min\n ▪ Sleep start: 23:05\n ▪ Sleep end: 06:35\n\nSnoring time: 0h 51min (12%)"
                + "\n ▪ Severe snoring: 6min 5s\n ▪ Moderate to severe snoring: 0min 0s\n ▪ Moderate snoring: 15min 15s"
                + "\n ▪ Light snoring: 0min 0s\n ▪ Very light snoring: 30min 30s\n\nPillow mode: Not active"
                + "\nSensitivity: High\nSleep quality: 80.2\nSnoring intensity index: 3.7", mail(daily));
    }

    @Test
    public void monthlyMailAveragesThePickedMonths() throws Exception {
        nights();
        Activity monthly = open(R.id.tv_sendMonth);
        ((Spinner) monthly.findViewById(R.id.spinner_month_start)).setSelection(1);
        ((Spinner) monthly.findViewById(R.id.spinner_month_end)).setSelection(1);
        // Index 1 at both ends gives March alone, whose active night has 28800 s and 1200 s of
        // snoring (8h 0min, 0h 20min), and whose other night has 27000 s and 3110 s.
        monthly.findViewById(R.id.btn_sendmail_send).performClick();
        // March only: rates 3110*10000/27000 = 1151 and 1200*10000/28800 = 416, (1151-416)*100/1151 = 63
        String march = "\n ▪ Average sleep time per night, active: 8h 0min\n ▪ Average sleep time per night, not active: 7h 30min"
                + "\n ▪ Average snoring time per night, active: 0h 20min\n ▪ Average snoring time per night, not active: 0h 51min"
                + "\n ▪ Average snore reduction: 63%";
        // The counts appear in the summary and again in the March section.
        String counts = "\n ▪ Total records: 2\n  - Not active records: 1\n  - Active records: 1";
        assertEquals("Nitetronic goodnite™ NT03-800 - Monthly sleep report\n\nReport period: 2024-03 to 2024-03\n\nSummary"
                + march + "\n  -2024-03: 63%" + counts + "\n\n\nMonthly sleep report\n\n2024-03" + march + counts, mail(monthly));
    }

    @Test
    public void effectivenessMailGivesTheReductionsOfThePickedRecords() throws Exception {
        nights();
        Activity effect = open(R.id.tv_sendEffect);
        ((Spinner) effect.findViewById(R.id.spinner_record_start)).setSelection(0);
        ((Spinner) effect.findViewById(R.id.spinner_record_end)).setSelection(2);
        // Indices 0 to 2 span all three nights, from 28 Feb 22:30 to 22 Mar 22:45 as their names
        // give. The two not-active nights average 26100 s, 7h 15min, of sleep and 3355 s, 0h
        // 55min, of snoring.
        effect.findViewById(R.id.btn_sendmail_effect_send).performClick();
        // not active: 2 nights, 52200 s sleep, 6710 s snore; active: 28800 s, 1200 s.
        // average rates 3355*10000/26100 = 1285 and 416: (1285-416)*100/1285 = 67;
        // highest not-active rate 3600*10000/25200 = 1428: (1428-416)*100/1428 = 70;
        // index 10/50/100 per level s: (138000+100550)/2 = 119275 and 24000: 9527500/119275 = 79
        assertEquals("Nitetronic goodnite™ NT03-800 - Effectiveness report\n\nReport period:"
                + "\n2024-02-28 22:30 to 2024-03-22 22:45\n\nSummary"
                + "\n\n ▪ Total records: 3\n  - Not active records: 2\n  - Active records: 1"
                + "\n\n ▪ Average sleep time per night, active: 8h 0min\n ▪ Average sleep time per night, not active: 7h 15min"
                + "\n ▪ Average snoring time per night, active: 0h 20min\n ▪ Average snoring time per night, not active: 0h 55min"
                + "\n\n\nSnore reduction\n  - Average snore reduction: 67%\n  - Maximum snore reduction: 70%"
                + "\n  - Average snore index reduction: 79%\n  - Maximum snore index reduction: NA%", mail(effect));
    }

    @Test
    public void anEndBeforeTheStartShowsTheError() throws Exception {
        nights();
        Activity monthly = open(R.id.tv_sendMonth);
        ((Spinner) monthly.findViewById(R.id.spinner_month_start)).setSelection(1);
        ((Spinner) monthly.findViewById(R.id.spinner_month_end)).setSelection(0);
        // End index 0 lies before start index 1.
        monthly.findViewById(R.id.btn_sendmail_send).performClick();
        assertEquals(app.getString(R.string.sendMail_selectMonth_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(monthly).getNextStartedActivity());

        Activity effect = open(R.id.tv_sendEffect);
        ((Spinner) effect.findViewById(R.id.spinner_record_start)).setSelection(2);
        ((Spinner) effect.findViewById(R.id.spinner_record_end)).setSelection(1);
        // End record 1 lies before start record 2.
        effect.findViewById(R.id.btn_sendmail_effect_send).performClick();
        assertEquals(app.getString(R.string.sendMail_effect_select_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(effect).getNextStartedActivity());
    }

    @Test
    public void noNightsShowsNoData() {
        int[][] screens = {{R.id.tv_sendDay, R.id.btn_sendmail_send}, {R.id.tv_sendMonth, R.id.btn_sendmail_send},
                {R.id.tv_sendEffect, R.id.btn_sendmail_effect_send}};
        for (int[] screen : screens) {
            // Each pass reads only its own toast, not one left by the previous screen.
            ShadowToast.reset();
            Activity report = open(screen[0]);
            // nights is never called here, so each report finds no .sif files.
            report.findViewById(screen[1]).performClick();
            assertEquals(app.getString(R.string.nodata4mail), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(report).getNextStartedActivity());
        }
    }

    /** My profile, "send report by mail", then that report's row: the report screen. */
    private Activity open(int row) {
        // The pillow object is set up on the app's pillow folder before the launch.
        AppHost.pillow(new File(app.getFilesDir(), "pillow"));
        Intent intent = new Intent(app, MainNitelinkActivity.class).putExtra("com.norlanor.nitetronic.activities.skipcon", 1);
        Activity main = AppHost.start(intent);
        ((ViewGroup) main.findViewById(R.id.group_tab_layout)).getChildAt(3).performClick();
        // Tab 3 is My profile; one second of app time lets it load.
        AppHost.run(1);
        main.findViewById(R.id.ll_send_report_mail).performClick();
        // AppHost.next returns the screen started within 1 s.
        Activity menu = AppHost.next(main, 1);
        menu.findViewById(row).performClick();
        return AppHost.next(menu, 1);
    }

    /** The text of the mail the report hands to the chooser. */
    private static String mail(Activity report) {
        Intent chooser = shadowOf(report).getNextStartedActivity();
        // Fails unless the report started a chooser; the mail is the intent in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private void nights() throws Exception {
        // Arguments: stem, active flag, sensitivity, seconds of sleep, seconds per snoring level
        // by index, and sleep quality.
        night("240228223000_LEGACY0002", "0", "2", 25200, new int[] {0, 1800, 0, 1200, 0, 600}, "71.6");
        night("240315230500_LEGACY0001", "0", "1", 27000, new int[] {0, 1830, 0, 915, 0, 365}, "80.2");
        night("240322224500_LEGACY0013", "1", "3", 28800, new int[] {0, 900, 0, 300}, "88.4");
    }

    /** A .sif as §6.4 lays it out: sleep starts 30 s after the name's time, snores come last. */
    private void night(String stem, String active, String sensitivity, int sleep, int[] levels, String quality) throws Exception {
        // The stem's first twelve characters give the record's named time.
        LocalDateTime named = LocalDateTime.parse(stem.substring(0, 12), DateTimeFormatter.ofPattern("yyMMddHHmmss"));
        LocalDateTime start = named.plusSeconds(30);
        // Stop lies one second past the last second of sleep.
        LocalDateTime stop = start.plusSeconds(sleep + 1);
        StringBuilder snoring = new StringBuilder("0");
        int snore = 0;
        for (int level = 1; level < levels.length; level++) {
            snoring.append(String.valueOf(level).repeat(levels[level]));
            snore += levels[level];
        }
        // Prepending sleep - snore zeros makes the array sleep + 1 long, the detail start. For 15
        // Mar that is 23890 zeros, the leading 0, then 1830 ones, 915 threes and 365 fives: 27001
        // characters.
        snoring.insert(0, "0".repeat(sleep - snore));
        StringBuilder hours = new StringBuilder();
        StringBuilder changes = new StringBuilder();
        // Splits the sleep into clock-hour pieces. secs is the rest of the current hour, capped by
        // the sleep left; from 23:05:30 the first piece is 3600 - 300 - 30 = 3270 s.
        for (int done = 0; done < sleep; ) {
            LocalDateTime t = start.plusSeconds(done);
            int secs = Math.min(sleep - done, 3600 - t.getMinute() * 60 - t.getSecond());
            String hour = String.format("%s%02d-", hours.length() == 0 ? "" : ",", t.getHour());
            // All snoring lies at the end of the night, so a piece gets the part of it past sleep
            // - snore. For 15 Mar the 05 hour ends at 24870 s and gets 24870 - 23890 = 980 s; the
            // 06 hour gets all its 2130 s; 980 + 2130 = 3110.
            hours.append(hour).append(secs).append('-').append(Math.max(0, Math.min(secs, done + secs - sleep + snore)));
            changes.append(hour).append("0-0");
            done += secs;
        }
        // Record period is 60 s more than the sleep; the quality and activity arrays each hold one
        // entry per second of it.
        int period = sleep + 60;
        String[] lines = {
                "RECORD FILENAME: [" + named.format(DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm_ss")) + ".gnf]",
                "DATAMINING VERSION: [ ]",
                "RECORD DATE: [" + named.format(DateTimeFormatter.ofPattern("yyyy_MM_dd")) + "]",
                "PILLOW ACTIVE: [" + active + "]",
                "PILLOW SENSITIVITY: [" + sensitivity + "]",
                "PILLOW RECORD PERIOD: [" + period + "]",
                "SLEEPING START TIME: [" + start.getHour() + ":" + start.getMinute() + ":" + start.getSecond() + "]",
                "SLEEPING STOP TIME: [" + stop.getHour() + ":" + stop.getMinute() + ":" + stop.getSecond() + "]",
                "SLEEPING TIME: [" + sleep + "]",
                "SNORING TIME: [" + snore + "]",
                "HEAD CHANGING TIME: [0]",
                "SLEEPING QUALITY INDEX: [" + quality + "]",
                "SLEEPING DETAIL START: [" + (sleep + 1) + "]",
                "HOUR DATA: [" + hours + "]",
                "HEAD CHANGE HOUR DATA: [" + changes + "]",
                "SLEEPING QUALITY DATA ARRAY: [" + "0.0".repeat(period) + "]",
                "SLEEPING SNORING DATA ARRAY: [" + snoring + "]",
                "SLEEPING HEAD DATA ACTIVITY ARRAY: [" + "9".repeat(30) + "0".repeat(period - 30) + "]",
                "SLEEPING HEAD DATA POSITION ARRAY: [" + "800,".repeat(sleep) + "800]",
                "1"};
        // Named stem plus 1, the ending filterSif keeps.
        GnfFiles.writeSif(new File(app.getFilesDir(), "ntsleepData/sifData/" + stem + "1.sif"), lines);
    }
}
