/*
 * Drives one GATT session to the bootloader. connect() opens the link, and the callback discovers
 * services and switches on notifications of the bootloader characteristic by writing its client
 * configuration descriptor. Once that descriptor write succeeds it broadcasts ACTION_GATT_READY,
 * and write() can then send packets whose answers come back as ACTION_DATA_AVAILABLE with the raw
 * bytes. A missing service, characteristic or descriptor, a failed descriptor write, or a dropped
 * link is reported as ACTION_GATT_DISCONNECTED. close() clears both the session and the
 * characteristic, so write() returns false until a new session has been through discovery.
 */
package com.caltemex.cysmart.BLEConnectionServices;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * The firmware update screen's connection to the pillow's bootloader: connects, turns on the
 * notifications of the bootloader characteristic, writes packets and broadcasts each answer.
 */
public class BluetoothLeService extends Service {
    public static final String ACTION_GATT_READY = "com.caltemex.cysmart.ACTION_GATT_READY";
    public static final String ACTION_GATT_DISCONNECTED = "com.caltemex.cysmart.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DATA_AVAILABLE = "com.caltemex.cysmart.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_BYTE_VALUE = "com.caltemex.cysmart.EXTRA_BYTE_VALUE";

    private static final UUID BOOTLOADER_SERVICE = UUID.fromString("00060000-F8CE-11E4-ABF4-0002A5D5C51B");
    private static final UUID BOOTLOADER_CHARACTERISTIC = UUID.fromString("00060001-F8CE-11E4-ABF4-0002A5D5C51B");
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set by connect() and cleared by close(); null means there is no session.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Found in onServicesDiscovered; write() refuses to send while it is null, so no packet goes
     * out before discovery.
     */
    private BluetoothGattCharacteristic mBootloader;
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Only discovery starts here; readiness is broadcast later, after notifications
                // are on.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(BOOTLOADER_SERVICE);
            mBootloader = service == null ? null : service.getCharacteristic(BOOTLOADER_CHARACTERISTIC);
            BluetoothGattDescriptor descriptor = mBootloader == null ? null
                    : mBootloader.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            // A device without the bootloader service, the characteristic or its 0x2902 descriptor
            // cannot answer packets. It is reported like a lost link, so the screen fails instead
            // of waiting.
            if (descriptor == null) {
                broadcastUpdate(new Intent(ACTION_GATT_DISCONNECTED));
                return;
            }
            // Enabling locally does not make the device notify; the descriptor write below does
            // that, and its outcome arrives in onDescriptorWrite.
            gatt.setCharacteristicNotification(mBootloader, true);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The bootloader's client configuration is the only descriptor this class writes, so
            // this status alone decides whether flashing may start.
            broadcastUpdate(new Intent(status == BluetoothGatt.GATT_SUCCESS ? ACTION_GATT_READY : ACTION_GATT_DISCONNECTED));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The bytes are passed on unchecked; the receiver validates framing and checksum.
            broadcastUpdate(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_BYTE_VALUE, characteristic.getValue()));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    /**
     * Returns false when there is no adapter or checkBluetoothAddress rejects the address. True
     * only means a connection attempt started; readiness arrives later as a broadcast.
     */
    public boolean connect(String address) {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        // Any earlier session is dropped first, so only one GATT client feeds this callback.
        close();
        // autoConnect false asks for a direct connection attempt now rather than waiting for the
        // device to appear.
        mBluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    /** Writes one bootloader packet. */
    public boolean write(byte[] packet) {
        if (mBluetoothGatt == null || mBootloader == null) {
            return false;
        }
        // The packet is stored on the characteristic object itself; the caller sends one packet
        // per answer, so one value is not replaced while it is still being sent. The result is
        // false when the stack does not start the write.
        mBootloader.setValue(packet);
        return mBluetoothGatt.writeCharacteristic(mBootloader);
    }

    /**
     * Can be called more than once; a second call finds nothing left to close.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mBootloader = null;
    }

    private void broadcastUpdate(Intent intent) {
        // Restricted to this app's package, so the bootloader answers reach only this app's
        // receivers.
        sendBroadcast(intent.setPackage(getPackageName()));
    }
}
