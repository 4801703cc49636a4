package com.norlanor.nitetronic.helper;

import java.util.Locale;

/**
 * Hour labels for the Day chart, and the locale name that picks mail recipients and artwork.
 */
public class Utils {

    /**
     * One "HH:00" label per clock hour from the start hour to the stop hour, both included,
     * wrapping past midnight; e.g. ("23:50:40", "0:9:59") gives {"23:00", "00:00"}.
     */
    public static String[] process(String start, String stop) {
        // The hour before the first colon; % 24 turns 24 into 0.
        int from = Integer.parseInt(start.split(":")[0]) % 24;
        int to = Integer.parseInt(stop.split(":")[0]) % 24;
        // Hours from start to stop, wrapping past midnight: 23 to 0 gives 2 labels, equal hours
        // give 1, and a stop one hour before the start gives 24.
        String[] labels = new String[(to - from + 24) % 24 + 1];
        for (int i = 0; i < labels.length; i++) {
            int hour = (from + i) % 24;
            labels[i] = (hour < 10 ? "0" + hour : "" + hour) + ":00";
        }
        return labels;
    }

    /**
     * The default locale as language and country, e.g. "zh_CN", without the script tag that
     * Locale.toString adds.
     */
    public static String languageAndCountry() {
        // A locale without a country gives a trailing underscore, e.g. "en_".
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }
}
