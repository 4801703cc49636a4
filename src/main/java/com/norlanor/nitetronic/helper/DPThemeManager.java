/*
 * Gives the date picker library's DPTheme a fixed colour set: dark blue page and title
 * backgrounds, white title, weekday and weekend text, a grey today marker and a half-transparent
 * grey circle, with 0 for the F and holiday colours. One shared instance is handed out through
 * getInstance, since the constructor is private.
 */
package com.norlanor.nitetronic.helper;

import android.graphics.Color;

import cn.aigestudio.datepicker.bizs.themes.DPTheme;

public class DPThemeManager extends DPTheme {

    private static DPThemeManager dpThemeManager;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DPThemeManager getInstance() {
        if (dpThemeManager == null) {
            dpThemeManager = new DPThemeManager();
            return dpThemeManager;
        } else
            return dpThemeManager;
    }

    private DPThemeManager() {
    }

    @Override
    public int colorBG() {
        return Color.rgb(29, 48, 79);
    }

    @Override
    public int colorBGCircle() {
        // Alpha 127 out of 255 draws the circle at about half opacity over the background.
        return Color.argb(127, 193, 193, 193);
    }

    @Override
    public int colorTitleBG() {
        return Color.rgb(29, 48, 79);
    }

    @Override
    public int colorTitle() {
        return Color.rgb(255, 255, 255);
    }

    @Override
    public int colorToday() {
        return Color.rgb(193, 193, 193);
    }

    @Override
    public int colorG() {
        return Color.rgb(255, 255, 255);
    }

    @Override
    public int colorF() {
        // The int 0 is a fully transparent colour, so whatever the library draws with this colour
        // does not show.
        return 0;
    }

    @Override
    public int colorWeekend() {
        return Color.rgb(255, 255, 255);
    }

    @Override
    public int colorHoliday() {
        return 0;
    }
}
