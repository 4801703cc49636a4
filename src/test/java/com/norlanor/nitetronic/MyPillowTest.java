/*
 * Drives the pillow page of the main screen under Robolectric, against a PillowStandIn set up
 * through AppHost. setUp opens StartWithActivity, lets the app run for a second, taps the first
 * listed device, takes the main screen started within a second, then gives it ten seconds to
 * connect and sync. The tests then act on views and check what reached the pillow or the app:
 * frames from the switch and sliders, the times returned by RecordTimeActivity2, how the command
 * receiver is registered, and forgetting the saved pillow.
 */
package com.norlanor.nitetronic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.norlanor.nitetronic.activities.MainNitelinkActivity;
import com.norlanor.nitetronic.activities.RecordTimeActivity2;
import com.norlanor.nitetronic.activities.StartWithActivity;
import com.norlanor.nitetronic.helper.ParseGnftoSif;
import com.norlanor.nitetronic.pillow.PillowStandIn;
import com.norlanor.nitetronic.utils.urlconfig.BLECommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** My Goodnite, the pillow page, on a main screen connected to a pillow and synced. */
@RunWith(RobolectricTestRunner.class)
public class MyPillowTest {
    private Application app;
    private PillowStandIn pillow;
    private Activity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppHost clears the static connected flag, so each test starts unconnected even though
        // statics survive between tests.
        pillow = AppHost.pillow(new File(app.getFilesDir(), "pillow"));
        Activity pillows = AppHost.start(new Intent(app, StartWithActivity.class));
        AppHost.run(1);
        ListView list = pillows.findViewById(R.id.device_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        main = AppHost.next(pillows, 1);
        // Ten seconds of app time are given for connecting and the first sync before any test
        // acts.
        AppHost.run(10);
    }

    @Test
    public void theSwitchAndSlidersWriteTheirFramesToThePillow() {
        // One tap turns the pillow off, so it must start active. Sensitivity progress 0 is
        // expected to go out as id 4, and inflation progress 4 as holding 4.
        main.findViewById(R.id.switch_active_on_off).performClick();
        ((SeekBar) main.findViewById(R.id.seekBar_sensitivity)).setProgress(0);
        ((SeekBar) main.findViewById(R.id.seekBar_inflation)).setProgress(4);
        AppHost.run(2);

        // Received frames are kept as hex strings, so comparing them with bytes2Hex of the same
        // builder checks every byte, the checksum included.
        assertTrue(pillow.getReceived().contains(ParseGnftoSif.bytes2Hex(BLECommand.changeTheActiveStateOfPillowByValue((byte) 0))));
        assertTrue(pillow.getReceived().contains(ParseGnftoSif.bytes2Hex(BLECommand.changeTheRecognitionSensitivityById((byte) 4))));
        assertTrue(pillow.getReceived().contains(ParseGnftoSif.bytes2Hex(BLECommand.changeTheHoldingTimeStateOfPillowByValue((byte) 4))));
        assertFalse(pillow.isActive());
        assertEquals(4, pillow.getSensitivity());
        assertEquals(4, pillow.getHolding());
    }

    @Test
    public void aCommandBroadcastWithoutAFrameIsIgnoredAndOtherAppsCannotSendOne() {
        // The action is sent with no frame extra; the check is that the screen neither throws nor
        // finishes.
        app.sendBroadcast(new Intent(MainNitelinkActivity.ble_command));
        AppHost.run(1);
        assertFalse(main.isFinishing());

        int receivers = 0;
        // Only receivers filtering this action are counted. Each must carry RECEIVER_NOT_EXPORTED
        // so other apps' broadcasts cannot reach it, and exactly one may exist.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(MainNitelinkActivity.ble_command)) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
                receivers++;
            }
        }
        assertEquals(1, receivers);
    }

    @Test
    public void theScheduleRejectsAStartEqualToItsEndAndReturnsTheTimes() {
        main.findViewById(R.id.ll_schedule_se).performClick();
        Activity schedule = AppHost.next(main, 1);
        assertTrue(schedule instanceof RecordTimeActivity2);

        // A start of 8:00 equals the schedule's end, 08:00 as the later result shows, so the page
        // must warn, return no result and stay open.
        pickStart(schedule, 8, 0);
        schedule.findViewById(R.id.btn).performClick();
        AppHost.run(3);
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(R.string.warning_too_long)));
        assertNull(shadowOf(schedule).getResultIntent());
        assertFalse(schedule.isFinishing());

        pickStart(schedule, 23, 0);
        schedule.findViewById(R.id.btn).performClick();
        AppHost.run(3);
        // Both times carry today's yyMMdd prefix followed by HHmmss.
        String today = new SimpleDateFormat("yyMMdd").format(new Date());
        Intent result = shadowOf(schedule).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(schedule).getResultCode());
        assertEquals(today + "230000", result.getStringExtra("startTime"));
        assertEquals(today + "080000", result.getStringExtra("endTime"));
        assertTrue(schedule.isFinishing());

        // The result is handed back to main as if the schedule screen had returned, with the
        // schedule's own intent as the request.
        shadowOf(main).receiveResult(schedule.getIntent(), Activity.RESULT_OK, result);
        AppHost.run(2);
        // The pillow's times start with hhmm, so 23:00 shows as 2300; the stored value doubles as
        // the failure message.
        assertTrue(pillow.getStartTime(), pillow.getStartTime().startsWith("2300"));
        assertTrue(pillow.getEndTime(), pillow.getEndTime().startsWith("0800"));
    }

    @Test
    public void forgetRemovesTheSavedPillow() {
        main.findViewById(R.id.ll_disconnect_from).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = find(dialog.getWindow().getDecorView(), ListView.class);
        // The first item of the dialog that the disconnect row opens is the forget action.
        items.performItemClick(items.getChildAt(0), 0, 0);
        AppHost.run(1);

        // Forgetting must remove the saved MAC from the bleconfig preferences, clear the static
        // connected flag and close main.
        assertFalse(app.getSharedPreferences("bleconfig", Context.MODE_PRIVATE).contains("BLEMAC"));
        assertFalse(MainNitelinkActivity.mBLEConnected);
        assertTrue(main.isFinishing());
    }

    /**
     * Sets a start time through the real picker dialog, confirms it, then runs briefly so the page
     * can take it in.
     */
    private static void pickStart(Activity schedule, int hour, int minute) {
        schedule.findViewById(R.id.start).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(0.1);
    }

    /**
     * A depth-first search that returns the first view of the given type, the root included, or
     * null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
