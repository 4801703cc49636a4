/*
 * Runs the app from its launcher activity through splash, intro and the pillow list into the main
 * screen, then visits each of the four tabs, printing each screen's texts and saving a numbered
 * PNG of it through show(). Native graphics mode and the fixed 400 by 780 dp qualifier make the
 * pictures real renderings at a set screen size.
 */
package com.norlanor.nitetronic;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start command: runs the app as a new user does, with the pillow's stand-in holding the .gnf
 * records of the folder the property pillow.records names, and shows each screen it passes: its
 * texts on the console and a PNG under target/screens/.
 * Run: mvn test -Dtest=StartApp [-Dpillow.records=folder]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
public class StartApp {
    private int shot;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without the pillow.records property the records are read from the sample folder in
        // src/test/resources.
        AppHost.pillow(new File(System.getProperty("pillow.records", "src/test/resources/sample-records")));
        AppHost.mountStorage(Files.createTempDirectory("sdcard").toFile());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        // The intent is pinned to the class name the package manager resolves for the launcher, so
        // the app's real entry activity is started.
        launch.setClassName(app, launcher.activityInfo.name);
        Activity splash = AppHost.start(launch);
        show(splash, "splash");
        // Five rounds are given for the splash to hand over to the intro.
        Activity intro = AppHost.next(splash, 5);
        show(intro, "intro");
        intro.findViewById(R.id.btn_go_on).performClick();
        Activity startWith = AppHost.next(intro, 1);
        AppHost.run(1);
        show(startWith, "pillows");
        ListView pillows = startWith.findViewById(R.id.device_list);
        // Tapping the first listed pillow opens the main screen in connect mode.
        pillows.performItemClick(pillows.getChildAt(0), 0, 0);
        Activity main = AppHost.next(startWith, 1);
        AppHost.run(60);
        String[] pages = {"my-pillow", "my-report", "compare", "my-profile"};
        ViewGroup tabs = main.findViewById(R.id.group_tab_layout);
        // The tab children follow the order of pages, so each picture gets the right name.
        for (int i = 0; i < pages.length; i++) {
            tabs.getChildAt(i).performClick();
            AppHost.run(2);
            show(main, pages[i]);
        }
    }

    private void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")\n" + AppHost.texts(root));
        // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // shot is bumped before use, so files read 01-splash.png, 02-intro.png and so on, sorting
        // in the order they were taken.
        File file = new File("target/screens", String.format("%02d-%s.png", ++shot, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
