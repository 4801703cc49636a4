/*
 * Keeps one shared previous sample and step index in static fields.
 */
package com.caltemex.cysmart.RDKEmulatorView;

class ADPCMStateModel {
    public static int prevSample=0;
    public static byte prevIndex=0;
}
