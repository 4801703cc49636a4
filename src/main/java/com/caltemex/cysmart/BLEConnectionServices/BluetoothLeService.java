package com.caltemex.cysmart.BLEConnectionServices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The firmware update screen's connection to the pillow.
 */
public class BluetoothLeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
