package com.norlanor.nitetronic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlanor.nitetronic.activities.MainNitelinkActivity;
import com.norlanor.nitetronic.pillow.PillowStandIn;
import com.norlanor.nitetronic.services.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/** What Android does for the app under Robolectric: permissions, the pillow in range, bound services, the clock and started screens. */
public final class AppHost {
    public static final String MAC = "00:A0:50:11:22:33";

    private AppHost() {
    }

    /**
     * Grants the app's permissions, puts a pillow holding the records of that folder in range, and lets the app bind its
     * Bluetooth service. The app starts unconnected, as a new process does: its statics outlive a test under Robolectric.
     */
    public static PillowStandIn pillow(File records) {
        MainNitelinkActivity.mBLEConnected = false;
        Application app = RuntimeEnvironment.getApplication();
        // Granting these up front keeps permission prompts from stopping the flow.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        PillowStandIn pillow = new PillowStandIn(app, MAC, "Pillow", records).install();
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        // Every screen that binds gets this one service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        return pillow;
    }

    /** Mounts shared storage at root, which becomes the app's data root: unlike Robolectric's files folder, its path has no "_". */
    public static void mountStorage(File root) {
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Lets the app run for that long on its clock, its worker threads included. */
    public static void run(double seconds) {
        // Ten 100 ms steps per second, with fractions rounded up: run(0.15) takes 2 steps, or 0.2
        // s.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep gives worker threads, which run on real time, a chance to
                // progress between clock steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever is now due without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that from starts within that many seconds, created and resumed as Android would. */
    public static Activity next(Activity from, int seconds) {
        Intent intent = null;
        // Polls every 0.1 s and stops at the first activity that was started.
        for (int i = 0; i < seconds * 10 && intent == null; i++) {
            run(0.1);
            intent = shadowOf(from).getNextStartedActivity();
        }
        // Fails loudly instead of returning null, so the caller never gets a missing screen.
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            // The intent must name its component; an implicit intent has none to build.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts shown on the screen, one a line. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // Views that are hidden or fully off screen are skipped along with all their children.
        if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            // Empty texts add no line.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts.toString();
    }
}
