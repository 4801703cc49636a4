/*
 * Walks the pillow self-test screens against a PillowStandIn and checks each path's result.
 * connect launches the main activity with auto-connect and lets 15 s of app time pass.
 * micAndPosition opens the self-test from the toolbar, gets through the microphone and
 * head-position screens, and returns the airbag screen; answer then taps yes or no for each airbag
 * and returns the result screen. These screens time themselves in real time and on worker threads,
 * so the helpers combine AppHost.run, which advances the app's clock, with Thread.sleep. Tests
 * compare the valve and pump frames the pillow received, in order, with an expected list, and
 * check the diagnosis state and the mail each ending leaves.
 */
package com.norlanor.nitetronic.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toolbar;

import com.norlanor.nitetronic.AppHost;
import com.norlanor.nitetronic.activities.MainNitelinkActivity;
import com.norlanor.nitetronic.bean.SelfTestState;
import com.norlanor.nitetronic.helper.ParseGnftoSif;
import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.pillow.PillowStandIn;
import com.norlanor.nitetronic.utils.urlconfig.BLECommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelfTestTest {
    private Application app;
    private PillowStandIn pillow;
    private Activity main;

    @Before
    public void connect() {
        app = RuntimeEnvironment.getApplication();
        pillow = AppHost.pillow(new File(app.getFilesDir(), "pillow"));
        // A saved address and the auto-connect flag make the main activity connect at launch.
        app.getSharedPreferences("bleconfig", Context.MODE_PRIVATE).edit()
                .putString("BLEMAC", AppHost.MAC).putBoolean("AUTOCONNCET", true).commit();
        main = AppHost.start(new Intent(app, MainNitelinkActivity.class));
        AppHost.run(15);
    }

    /** Opens the self-test from the toolbar menu and runs it through the head position step. */
    private Activity micAndPosition(int... micLevels) {
        // Levels the pillow reports to the microphone step: 1000 and 30000 pass it, 0 alone fails
        // it.
        pillow.setMicLevels(micLevels);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the item was found and handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_self_test, 0));
        Activity mic = AppHost.next(main, 1);
        AppHost.run(0.5);
        // The pillow must be in diagnosis mode as soon as the microphone screen is up.
        assertTrue(pillow.isDiagnosis());
        Activity position = tapUntilNext(mic, R.id.btn_microphonetest, 25);
        assertTrue(position instanceof SelfTestPositionActivity);
        AppHost.run(1);
        // Reported before the taps, so the position step sees a movement.
        pillow.setHeadPosition("800");
        return tapUntilNext(position, R.id.btn_positiontest, 5);
    }

    /** The screens' timers tick in real time, so this waits in real time, tapping the button. */
    private static Activity tapUntilNext(Activity screen, int button, int seconds) {
        // Deadline in real milliseconds; the loop ends either with a started screen or with the
        // error below.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            screen.findViewById(button).performClick();
            // Taking the next started intent consumes it, so each started screen is returned once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return AppHost.start(next);
            }
            // Each round advances the app's clock 0.2 s and waits 200 ms of real time, so both
            // kinds of timer move on.
            AppHost.run(0.2);
            sleep(200);
        }
        throw new AssertionError(screen.getClass().getSimpleName() + " started nothing");
    }

    /** Answers the six airbags, waiting for each valve change (1 s on a worker thread). */
    private static Activity answer(Activity airbags, boolean... yes) {
        for (boolean answer : yes) {
            // Running the app before the wait delivers what is posted. The 1.5 s sleep outlasts
            // the worker's 1 s valve change, and running again delivers its results before the
            // tap.
            AppHost.run(0.2);
            sleep(1500);
            AppHost.run(0.2);
            airbags.findViewById(answer ? R.id.btn_pv_yes : R.id.btn_pv_no).performClick();
        }
        // The last answer starts a change too, so the same wait comes before the result screen is
        // taken.
        AppHost.run(0.2);
        sleep(1500);
        AppHost.run(0.2);
        return AppHost.start(shadowOf(airbags).getNextStartedActivity());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption fails the test as an AssertionError, so callers need no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    /** The valve and pump frames the pillow received, in order. */
    private List<String> valvesAndPump() {
        List<String> frames = new ArrayList<String>();
        for (String frame : pillow.getReceived()) {
            // Keeps frames whose hex starts 5BA or 5BB, the valve and pump frames, in the order
            // received.
            if (frame.startsWith("5BA") || frame.startsWith("5BB")) {
                frames.add(frame);
            }
        }
        return frames;
    }

    private static void twice(List<String> frames, byte[] frame) {
        // The expected lists carry each valve and pump frame twice in a row.
        frames.add(ParseGnftoSif.bytes2Hex(frame));
        frames.add(ParseGnftoSif.bytes2Hex(frame));
    }

    @Test
    public void aWorkingPillowPassesEveryStep() {
        Activity airbags = micAndPosition(1000, 30000);
        assertTrue(airbags instanceof SelfTestAirInflationActivity);

        Activity good = answer(airbags, true, true, true, true, true, true);

        assertTrue(good instanceof SelfTestFinishGoodActivity);
        List<String> expected = new ArrayList<String>();
        // valve1_On once and then twice more gives three opening frames for airbag 1, followed by
        // the pump starting.
        expected.add(ParseGnftoSif.bytes2Hex(BLECommand.valve1_On()));
        twice(expected, BLECommand.valve1_On());
        twice(expected, BLECommand.pumpOn());
        byte[][] on = {BLECommand.valve2_On(), BLECommand.valve3_On(), BLECommand.valve4_On(),
                BLECommand.valve5_On(), BLECommand.valve6_On()};
        byte[][] off = {BLECommand.valve1_Off(), BLECommand.valve2_Off(), BLECommand.valve3_Off(),
                BLECommand.valve4_Off(), BLECommand.valve5_Off()};
        // For each step, airbag i+1 closes and then i+2 opens: 1 off, 2 on, through 5 off, 6 on.
        for (int i = 0; i < 5; i++) {
            twice(expected, off[i]);
            twice(expected, on[i]);
        }
        // The pump stops before valve 6 closes; in all 1 + 2 + 2 + 20 + 2 + 2 = 29 frames.
        twice(expected, BLECommand.pumpOff());
        twice(expected, BLECommand.valve6_Off());
        assertEquals(expected, valvesAndPump());
        // Accomplished must finish the screen, send goAntisnoreOnPropertiesMode and end diagnosis.
        good.findViewById(R.id.btn_self_test_accomplished).performClick();
        AppHost.run(0.5);
        assertTrue(good.isFinishing());
        assertTrue(pillow.getReceived().contains(ParseGnftoSif.bytes2Hex(BLECommand.goAntisnoreOnPropertiesMode())));
        assertFalse(pillow.isDiagnosis());
    }

    @Test
    public void quickAnswersThenBackLeaveThePumpOffAndEveryValveClosed() {
        // Started directly, without the microphone and position steps.
        Activity airbags = AppHost.start(new Intent(app, SelfTestAirInflationActivity.class));
        AppHost.run(0.2);
        sleep(1500);
        // Two answers in a row without waiting, then back, while valve changes are still running.
        airbags.findViewById(R.id.btn_pv_yes).performClick();
        airbags.findViewById(R.id.btn_pv_no).performClick();
        airbags.onBackPressed();
        // 3.5 s of real time lets every queued valve change and the back press's shutdown finish.
        sleep(3500);
        AppHost.run(0.2);

        // Airbags 1, 2 and 3 open in turn, then the pump stops before valve 3 closes: 1 + 8 × 2 =
        // 17 frames.
        List<String> expected = new ArrayList<String>();
        expected.add(ParseGnftoSif.bytes2Hex(BLECommand.valve1_On()));
        twice(expected, BLECommand.valve1_On());
        twice(expected, BLECommand.pumpOn());
        twice(expected, BLECommand.valve1_Off());
        twice(expected, BLECommand.valve2_On());
        twice(expected, BLECommand.valve2_Off());
        twice(expected, BLECommand.valve3_On());
        twice(expected, BLECommand.pumpOff());
        twice(expected, BLECommand.valve3_Off());
        assertEquals(expected, valvesAndPump());
    }

    @Test
    public void theHeadStepWaitsForAReportedMovement() {
        // What the microphone step leaves when no position has come: statics outlive a test here.
        SelfTestState.cur_pos_val = null;
        SelfTestState.head_position = false;
        // Started directly, with no movement reported.
        Activity position = AppHost.start(new Intent(app, SelfTestPositionActivity.class));
        sleep(2500);
        AppHost.run(0.2);
        position.findViewById(R.id.btn_positiontest).performClick();
        // With no reported movement, the tap must start nothing and leave head_position false.
        assertNull(shadowOf(position).getNextStartedActivity());
        assertFalse(SelfTestState.head_position);
    }

    @Test
    public void aSilentMicrophoneAndAFlatAirbagAreMailed() {
        // Level 0 fails the microphone step, while position 800 still passes its own step.
        Activity airbags = micAndPosition(0);

        // The third airbag is answered no, which adds the pump and valve error.
        Activity error = answer(airbags, true, true, false, true, true, true);

        assertTrue(error instanceof SelfTestFinishErrorActivity);
        error.findViewById(R.id.btn_self_test_sendmail).performClick();
        AppHost.run(0.2);
        // Opening the mail dialog has already ended diagnosis.
        assertFalse(pillow.isDiagnosis());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).append("0123456789");
        // The positive button sends, with the typed digits.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(0.2);
        Intent chooser = shadowOf(error).getNextStartedActivity();
        // The wrapped mail intent, read with the class-typed getParcelableExtra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The subject ends with a space, GN and the ten digits typed into the dialog.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" GN0123456789"));
        // The failed steps are listed after possible_problem, joined by |; the head position error
        // is absent because 800 was reported.
        assertTrue(body, body.contains(app.getString(R.string.possible_problem) + " "
                + app.getString(R.string.microphone_error) + "|" + app.getString(R.string.pump_valve_error)));
        assertFalse(body, body.contains(app.getString(R.string.headposition_error)));
        assertTrue(body, body.contains(app.getString(R.string.hardwareV) + " 1.2.3"));
        assertTrue(body, body.contains(app.getString(R.string.firmwareV) + " 1.4.0"));
        // Sending also finishes the error screen.
        assertTrue(error.isFinishing());
    }
}
