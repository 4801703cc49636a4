/*
 * Checks the start of the app: the launch through splash and intro to the pillow list, picking a
 * pillow, data-only mode, and the main screen with no saved pillow or with Bluetooth off. setUp
 * points the pillow at a folder in the app's files dir and keeps it, so tests can read which
 * commands reached it. A connection is checked two ways, through the static
 * MainNitelinkActivity.mBLEConnected and through the hex of BLECommand.getAllAttr among the bytes
 * the pillow received.
 */
package com.norlanor.nitetronic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norlanor.nitetronic.activities.FirstTSimplePageActivity;
import com.norlanor.nitetronic.activities.MainNitelinkActivity;
import com.norlanor.nitetronic.activities.StartWithActivity;
import com.norlanor.nitetronic.helper.ParseGnftoSif;
import com.norlanor.nitetronic.pillow.PillowStandIn;
import com.norlanor.nitetronic.utils.urlconfig.BLECommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The way in: splash, intro, the pillow list, and the main screen with or without a pillow. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;
    private PillowStandIn pillow;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Kept so each test can read back what the app sent.
        pillow = AppHost.pillow(new File(app.getFilesDir(), "pillow"));
    }

    @Test
    public void firstLaunchGoesThroughTheIntroToThePillowList() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.setClassName(app, app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        // The splash gets five rounds before the intro is expected; by then it has made both data
        // folders under the files dir.
        Activity intro = AppHost.next(AppHost.start(launch), 5);
        assertTrue(intro instanceof FirstTSimplePageActivity);
        assertTrue(new File(app.getFilesDir(), "ntsleepData/sifData").isDirectory());
        assertTrue(new File(app.getFilesDir(), "ntsleepData/gnfData").isDirectory());

        intro.findViewById(R.id.btn_go_on).performClick();
        Activity pillows = AppHost.next(intro, 1);
        AppHost.run(1);
        assertTrue(pillows instanceof StartWithActivity);
        assertTrue(intro.isFinishing());
        // The list shows the pillow as Pillow followed by its MAC on the next line.
        assertTrue(AppHost.texts(pillows.getWindow().getDecorView()).contains("Pillow\n" + AppHost.MAC));
    }

    @Test
    public void aTappedPillowIsSavedAndTheMainScreenConnectsToIt() {
        Activity pillows = AppHost.start(new Intent(app, StartWithActivity.class));
        AppHost.run(1);
        ListView list = pillows.findViewById(R.id.device_list);
        // Tapping the first pillow stores its MAC with auto-connect on in bleconfig.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity main = AppHost.next(pillows, 1);
        AppHost.run(5);

        SharedPreferences config = app.getSharedPreferences("bleconfig", Context.MODE_PRIVATE);
        // The key names, AUTOCONNCET included, must match what the app writes; the defaults make a
        // missing entry fail.
        assertEquals(AppHost.MAC, config.getString("BLEMAC", "0"));
        assertTrue(config.getBoolean("AUTOCONNCET", false));
        // skipcon 0 marks a main screen opened to connect, unlike the data-only value 1.
        assertEquals(0, main.getIntent().getIntExtra("com.norlanor.nitetronic.activities.skipcon", -1));
        assertTrue(MainNitelinkActivity.mBLEConnected);
        assertTrue(pillow.getReceived().contains(ParseGnftoSif.bytes2Hex(BLECommand.getAllAttr())));
        assertFalse(main.isFinishing());
        // Neither screen finishes, so the pillow list stays under the main screen.
        assertFalse(pillows.isFinishing());
    }

    @Test
    public void dataOnlyOpensTheReportsWithoutAPillow() throws Exception {
        // One night of 1200 records is written and converted so the report tab has something to
        // show; the date shown comes from the 240315235000 stem.
        File gnf = GnfFiles.write(new File(app.getFilesDir(), "ntsleepData/gnfData/240315235000_LEGACY0111.gnf"),
                GnfFiles.workedExample(1200));
        GnfFiles.writeSif(new File(app.getFilesDir(), "ntsleepData/sifData/240315235000_LEGACY01111.sif"),
                new ParseGnftoSif().parse(gnf.getPath()));
        Activity pillows = AppHost.start(new Intent(app, StartWithActivity.class));
        pillows.findViewById(R.id.btn_data_only).performClick();
        Activity main = AppHost.next(pillows, 1);
        AppHost.run(2);

        assertFalse(main.isFinishing());
        // In data-only mode nothing connects, the skip indicator shows, and the pillow receives no
        // bytes.
        assertFalse(MainNitelinkActivity.mBLEConnected);
        assertEquals(View.VISIBLE, main.findViewById(R.id.skip_connection_ind).getVisibility());
        ((ViewGroup) main.findViewById(R.id.group_tab_layout)).getChildAt(1).performClick();
        AppHost.run(2);
        assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("Mar 15, 2024 23:50"));
        assertTrue(pillow.getReceived().isEmpty());
    }

    @Test
    public void withoutASavedPillowTheMainScreenClosesAndReleasesItsService() {
        // No extras and no saved MAC, so the screen finishes on its own after one round.
        ActivityController<MainNitelinkActivity> main = Robolectric.buildActivity(MainNitelinkActivity.class).setup();
        AppHost.run(1);
        assertTrue(main.get().isFinishing());
        main.destroy();
        // Exactly one unbound connection after destroy shows the screen had bound a service and
        // released it.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void withBluetoothOffTheMainScreenConnectsOnceItIsTurnedOn() {
        // commit writes synchronously, so the MAC is saved before the screen starts.
        app.getSharedPreferences("bleconfig", Context.MODE_PRIVATE).edit()
                .putString("BLEMAC", AppHost.MAC).putBoolean("AUTOCONNCET", true).commit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        Activity main = AppHost.start(new Intent(app, MainNitelinkActivity.class));
        AppHost.run(1);
        // With the adapter off, the screen asks for Bluetooth through ACTION_REQUEST_ENABLE and
        // stays unconnected.
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        assertFalse(MainNitelinkActivity.mBLEConnected);

        shadowOf(adapter).setEnabled(true);
        // The test turns the adapter on and answers the request with RESULT_OK, after which five
        // rounds are enough to connect and send getAllAttr.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        AppHost.run(5);
        assertTrue(MainNitelinkActivity.mBLEConnected);
        assertTrue(pillow.getReceived().contains(ParseGnftoSif.bytes2Hex(BLECommand.getAllAttr())));
    }
}
