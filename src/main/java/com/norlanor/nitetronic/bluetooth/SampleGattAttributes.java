/*
 * Maps the pillow's service and characteristic UUID strings to display names; lookup returns the
 * given default for any other UUID. Matching is exact string equality, so upper-case UUIDs fall
 * back to the default.
 */
package com.norlanor.nitetronic.bluetooth;

import java.util.HashMap;

/** The pillow's GATT UUIDs, lower-case as UUID.toString() gives them. */
public class SampleGattAttributes {
    public static final String NITE_CHARACTERISTIC_CONFIG_NOTI = "0003cdd1-0000-1000-8000-00805f9b0131";
    public static final String NITE_CHARACTERISTIC_CONFIG_WRITE = "0003cdd2-0000-1000-8000-00805f9b0131";

    private static final HashMap<String, String> attributes = new HashMap<String, String>();

    static {
        attributes.put("0003cdd0-0000-1000-8000-00805f9b0131", "Pillow Service");
        attributes.put(NITE_CHARACTERISTIC_CONFIG_NOTI, "Pillow Notify");
        attributes.put(NITE_CHARACTERISTIC_CONFIG_WRITE, "Pillow Write");
    }

    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
