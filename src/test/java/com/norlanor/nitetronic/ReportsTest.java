package com.norlanor.nitetronic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.norlanor.nitetronic.activities.CompareDataActivity;
import com.norlanor.nitetronic.activities.MainNitelinkActivity;
import com.norlanor.nitetronic.bean.SnoringAll;
import com.norlanor.nitetronic.fragments.ChartFragment;
import com.norlanor.nitetronic.helper.ParseGnftoSif;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * My report and Compare in data-only mode, over four converted nights of March 2024: not active
 * on the 13th (2358 s of sleep) and 15th (3958 s), active on the 14th (8958 s) and 16th (7258 s),
 * each with 55 s of snoring (30 s level 1, 20 s level 3, 5 s level 5).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * The phone's storage, mounted. Robolectric's files dir has a "_" in its path, which Compare and
     * sort take for the end of a night's date; a phone's has none (reference §6.6).
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private File sifData;
    private MainNitelinkActivity main;

    @Before
    public void setUp() throws Exception {
        // Statics outlive a test under Robolectric; a new process starts with this.
        ChartFragment.oldIndex = 3;
        AppHost.mountStorage(storage.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        AppHost.pillow(new File(app.getFilesDir(), "pillow"));
        sifData = new File(storage.getRoot(), "ntsleepData/sifData");
        night("240313230000_LEGACY0101", 2400);
        night("240314230000_LEGACY0111", 9000);
        // The 15th, a Day page loaded beside the 16th, lay on position 8 ("010") the whole night.
        byte[] fifteenth = GnfFiles.workedExample(4000);
        // The first 10 records keep the example's values; from the 11th on, bytes 1 and 2 of each
        // 8-byte record are overwritten.
        for (int i = 10; i < 4000; i++) {
            fifteenth[i * 8 + 1] = 0;
            fifteenth[i * 8 + 2] = 0x10;
        }
        night("240315230000_LEGACY0101", fifteenth);
        night("240316230000_LEGACY0111", 7300);
        // skipcon 1 opens the reports with no pillow connected.
        main = (MainNitelinkActivity) AppHost.start(new Intent(app, MainNitelinkActivity.class)
                .putExtra("com.norlanor.nitetronic.activities.skipcon", 1));
        AppHost.run(1);
    }

    @Test
    public void theDayPageShowsTheNewestNightAndALongPressDeletesIt() {
        tab(1);
        View day = shown(ChartFragment.viewPager1);
        String texts = AppHost.texts(day);
        // 7300 one-second records from 23:00 end at 01:01:40; 7258 s of sleep shows as 2h 1min.
        assertTrue(texts, texts.contains("Mar 16, 2024 23:00"));
        assertTrue(texts, texts.contains("2h 1min"));
        assertEquals("23:00", text(day, R.id.startsleeptime));
        assertEquals("01:01", text(day, R.id.endsleeptime));
        // 7258 of 7300 s is 99.4%, shown as 99%.
        assertEquals("99%", text(day, R.id.sleepefficiency));

        // A long press offers to delete the night shown, and the positive button confirms it.
        day.findViewById(R.id.relative).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(2);
        assertFalse(new File(sifData, "240316230000_LEGACY01111.sif").exists());
        // Three nights are left, and the pager falls back to the 15th.
        assertEquals(3, ChartFragment.viewPager1.getAdapter().getCount());
        assertTrue(AppHost.texts(shown(ChartFragment.viewPager1)).contains("Mar 15, 2024 23:00"));
    }

    @Test
    public void eachDayPageDrawsItsOwnNightsHeadPositions() {
        tab(1);
        // Only the page shown and the one beside it are built, so the pager holds the 15th and the
        // 16th.
        assertEquals(2, ChartFragment.viewPager1.getChildCount());
        // Each page must draw its own night, not the night of whichever page was built last.
        for (int i = 0; i < 2; i++) {
            View page = ChartFragment.viewPager1.getChildAt(i);
            List<SnoringAll> heads = ReflectionHelpers.getField(headChart(page), "snoringAlls");
            StringBuilder positions = new StringBuilder();
            for (SnoringAll block : heads) {
                positions.append(block.getHeadPostion()).append(' ');
            }
            // One block a 10 minutes of the hours the night spans; the 16th lay on position 1, then 6.
            assertEquals(text(page, R.id.time).startsWith("Mar 15") ? "8 8 8 8 8 8 8 0 0 0 0 0 "
                    : "1 6 6 6 6 6 6 6 6 6 6 6 6 0 0 0 0 0 ", positions.toString());
        }
    }

    @Test
    public void theDayChartDrawsItsNightsHeadPositionsAsDots() {
        tab(1);
        View page = ChartFragment.viewPager1.getChildAt(0);
        if (!text(page, R.id.time).startsWith("Mar 15")) {
            page = ChartFragment.viewPager1.getChildAt(1);
        }
        final List<Float> dots = new ArrayList<>();
        headChart(page).draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                dots.add(x);
            }
        });
        // The 15th lay on position 8: the centre of the 8th of 12 slots between the axis and the bars' end.
        int width = page.getResources().getDisplayMetrics().widthPixels;
        int axis = width / 15 * 2;
        // The 8th of 12 slots has its centre at 7.5/12 = 15/24 of the span. Everything is integer
        // arithmetic: a width of 480 gives an axis at 64, a span of 384 and a dot at 304.
        float eighth = axis + (width - width / 15 - axis) * 15 / 24;
        assertFalse(dots.isEmpty());
        for (float x : dots) {
            // Every dot lies on the same x because the 15th kept one position all night.
            assertEquals(eighth, x, 0);
        }
    }

    @Test
    public void theMonthAndYearPagesTotalTheNights() {
        tab(1);
        ViewGroup segments = main.findViewById(R.id.segment_control);
        segments.getChildAt(1).performClick();
        AppHost.run(2);
        View month = shown(ChartFragment.viewPager2);
        assertEquals("03,2024", text(month, R.id.time));
        List<BarEntry> days = bars(month);
        assertEquals(31, days.size());
        // Index 0 is the 1st of March, so the 12th has no night and the 13th sits at index 12;
        // 2358 s is 0.655 h.
        assertEquals(0, days.get(11).val, 0);
        assertEquals(2358 / 3600f, days.get(12).val, 1e-4);
        // The 13th's 55 s of snoring is in the second stack value and the active 14th's in the
        // first.
        assertEquals(55 / 3600f, days.get(12).vals[1], 1e-4);
        assertEquals(8958 / 3600f, days.get(13).val, 1e-4);
        assertEquals(55 / 3600f, days.get(13).vals[0], 1e-4);

        segments.getChildAt(2).performClick();
        AppHost.run(2);
        View year = shown(ChartFragment.viewPager3);
        assertEquals("2024", text(year, R.id.time));
        List<BarEntry> months = bars(year);
        // March: the one not active night over an hour (3958 s), and the two active ones (16216 s), in whole hours per night.
        assertEquals(1, months.get(4).val, 0);
        // 3958 s is 1.1 h, shown as 1; the active nights average 8108 s, or 2.25 h, shown as 2;
        // index 6 has nothing.
        assertEquals(2, months.get(5).val, 0);
        assertEquals(0, months.get(6).val, 0);
    }

    @Test
    public void compareShowsActiveAgainstNotActiveNightsForThePickedCount() {
        tab(2);
        main.findViewById(R.id.main_obtain_curved_btn).performClick();
        ListView picker = main.findViewById(R.id.main_wheel_curved);
        // The picker offers two counts.
        assertEquals(2, picker.getCount());
        picker.performItemClick(null, 0, 0);
        AppHost.run(2);

        assertEquals("1", text(R.id.main_obtain_curved_btn));
        // Picking a count of 1 compares the newest night on each side. The 15th: 30 s of 3958 s is
        // 0.76%, 20 s is 0.51%, all 55 s is 1.4%.
        assertEquals("0.76%", text(R.id.line1_tv1));
        assertEquals("0.51%", text(R.id.line3_tv1));
        assertEquals("1.4%", text(R.id.line6_tv1));
        // The 16th: 30 s of 7258 s is 0.41% and 55 s is 0.76%.
        assertEquals("0.41%", text(R.id.line1_tv2));
        assertEquals("0.76%", text(R.id.line6_tv2));
        // 0.76% against 1.4% is 46% less snoring.
        assertEquals("-46%", text(R.id.lessSnore));

        // Tapping the button again leaves the values as they were.
        main.findViewById(R.id.main_obtain_curved_btn).performClick();
        AppHost.run(1);
        assertEquals("0.76%", text(R.id.line1_tv1));
    }

    @Test
    public void compareTakesItsPeakFromCountedNightsOnly() throws Exception {
        // A not active night under half an hour (1458 s), newer than the others.
        night("240317230000_LEGACY0101", 1500);
        tab(2);
        // The 17th, at 1458 s, is left out, so the date shown stays on an older counted night.
        assertEquals("2024/03/13", text(R.id.L_datestr));
    }

    @Test
    public void withoutNightsTheDaySegmentShowsTheEmptyPage() {
        for (File sif : sifData.listFiles()) {
            assertTrue(sif.delete());
        }
        // The broadcast makes the reports reread the now-empty folder.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ChartFragment.ACTION_SYNCFILTER));
        tab(1);
        ViewGroup segments = main.findViewById(R.id.segment_control);
        segments.getChildAt(1).performClick();
        AppHost.run(1);
        segments.getChildAt(0).performClick();
        AppHost.run(1);
        // Moving to Month and back to Day must show the Day pager again and hide the Month pager.
        assertEquals(View.VISIBLE, ChartFragment.viewPager0.getVisibility());
        assertEquals(View.GONE, ChartFragment.viewPager2.getVisibility());
    }

    @Test
    public void theCompareScreenOpensWithEveryNightOverAnHour() {
        View screen = compareData();
        // Not active: the 15th alone, as the 13th is under an hour; active: the 14th and the 16th.
        assertEquals("0.76%", text(screen, R.id.line1_tv1));
        // Level 1 across the 14th and the 16th, 30 s on each of 8958 s and 7258 s, comes to 0.37%.
        assertEquals("0.37%", text(screen, R.id.line1_tv2));
        assertEquals("2024/03/15", text(screen, R.id.L_datestr));
        assertEquals("2024/03/14", text(screen, R.id.L_datestr1));

        // Tapping the count button must not change the values already shown.
        screen.findViewById(R.id.main_obtain_curved_btn).performClick();
        AppHost.run(1);
        assertEquals("0.76%", text(screen, R.id.line1_tv1));
    }

    @Test
    public void theCompareScreenOffersNoPickOnceTheNightsAreGone() {
        compareData();
        for (File sif : sifData.listFiles()) {
            assertTrue(sif.delete());
        }
        View screen = compareData();
        screen.findViewById(R.id.main_obtain_curved_btn).performClick();
        AppHost.run(1);
        // With no nights left the count is 0 and the button is disabled.
        assertEquals("0", text(screen, R.id.main_obtain_curved_btn));
        assertFalse(screen.findViewById(R.id.main_obtain_curved_btn).isEnabled());
    }

    /** The older compare screen, opened on its own, once it has read the nights. */
    private View compareData() {
        Activity compare = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CompareDataActivity.class));
        AppHost.run(2);
        return compare.getWindow().getDecorView();
    }

    /** A night of that many one-second records made by the pillow, converted as the app converts it. */
    private void night(String stem, int records) throws Exception {
        night(stem, GnfFiles.workedExample(records));
    }

    private void night(String stem, byte[] records) throws Exception {
        File gnf = GnfFiles.write(new File(storage.getRoot(), "ntsleepData/gnfData/" + stem + ".gnf"), records);
        String[] lines = new ParseGnftoSif().parse(gnf.getPath());
        GnfFiles.writeSif(new File(sifData, stem + lines[19] + ".sif"), lines);
    }

    private void tab(int page) {
        ((ViewGroup) main.findViewById(R.id.group_tab_layout)).getChildAt(page).performClick();
        AppHost.run(2);
    }

    private String text(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The page a pager shows. */
    private static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page in view is the one whose left edge is at the pager's scroll offset; the
            // pages beside it are off screen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** A Day page's head-position chart, the last of its head blocks. */
    private static View headChart(View page) {
        ViewGroup blocks = page.findViewById(R.id.headLinear);
        // The head-position chart is taken to be the last child of the head blocks.
        return blocks.getChildAt(blocks.getChildCount() - 1);
    }

    /** The bars of a month or year page's hours chart. */
    private static List<BarEntry> bars(View page) {
        // The chart's data has to be read by reflection; the first data set holds one bar per day
        // or month.
        BarData data = ReflectionHelpers.getField(page.findViewById(R.id.chart2), "data");
        return ((BarDataSet) data.dataSets.get(0)).entries;
    }
}
