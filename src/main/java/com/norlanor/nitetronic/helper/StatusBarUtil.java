package com.norlanor.nitetronic.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar.
 */
public class StatusBarUtil {

    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with this flag set and FLAG_TRANSLUCENT_STATUS
        // clear; both need API 21.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * A see-through status bar; alpha 0 is fully transparent, 255 opaque black.
     */
    public static void setTranslucent(Activity activity, int alpha) {
        setColor(activity, Color.argb(alpha, 0, 0, 0));
    }
}
