/*
 * Pairs a GATT characteristic with an instance ID; the report-reference text is fixed as empty
 * when constructed, and only the characteristic is exposed through a getter.
 */
package com.caltemex.cysmart.RDKEmulatorView;

import android.bluetooth.BluetoothGattCharacteristic;

class ReportCharacteristicDescriptionModel {
    private final BluetoothGattCharacteristic mGattCharacteristic;
    private final String mCharacteristicReportReference;
    private final int mInstanceID;

    public ReportCharacteristicDescriptionModel(BluetoothGattCharacteristic mGattCharacteristic, int mInstanceID) {
        this.mGattCharacteristic = mGattCharacteristic;
        this.mCharacteristicReportReference = "";
        this.mInstanceID = mInstanceID;
    }

    public BluetoothGattCharacteristic getmGattCharacteristic() {
        return mGattCharacteristic;
    }
}
