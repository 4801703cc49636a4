/*
 * Holds one GATT client to the pillow and reports through broadcasts: ACTION_GATT_CONNECTED before
 * service discovery, ACTION_GATT_SERVICES_DISCOVERED when it succeeds, and
 * ACTION_GATT_DISCONNECTED on a drop. Characteristic writes and the notify descriptor write share
 * one queue, so only one GATT write is in flight and each write callback starts the next.
 * Notifications are fed byte by byte into rxPackage, which rebuilds frames that can span
 * notifications and broadcasts each complete frame as hex. initialize() must succeed before
 * connect(), which needs the adapter it sets.
 */
package com.norlanor.nitetronic.services;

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

import com.norlanor.nitetronic.activities.RecievePakage;
import com.norlanor.nitetronic.bluetooth.SampleGattAttributes;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * The GATT link to the pillow. Broadcasts the connection state and every whole frame the pillow
 * notifies, as upper-case hex; writes go out one at a time.
 */
public class BluetoothLeService extends Service {
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The MAC of the pillow last connected. */
    public static String mBluetoothDeviceAddress;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * The frame being assembled, kept across notifications. It is replaced on disconnect so half a
     * frame is not joined to data from the next link.
     */
    private RecievePakage rxPackage = new RecievePakage();
    /** Pending writes: {characteristic or descriptor, value}. */
    private final LinkedList<Object[]> writeQueue = new LinkedList<Object[]>();
    /**
     * True while a write is in flight or being started; read and changed only under the writeQueue
     * lock.
     */
    private boolean writing;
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
                broadcastUpdate(ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A new link starts with no partial frame and no pending writes.
                rxPackage = new RecievePakage();
                clearWrites();
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery broadcasts nothing, so listeners keep waiting.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Status is not checked; the queue moves on after a failed write as after a successful
            // one.
            nextWrite();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            nextWrite();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            receive(characteristic.getValue());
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
     * The manager is fetched only once, but the adapter is fetched on every call. False means the
     * device offers no Bluetooth.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    /**
     * True only means an attempt started; the outcome comes as a broadcast. The same address with
     * a client still open reuses that client through gatt.connect(). A malformed address makes
     * getRemoteDevice throw IllegalArgumentException.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            return mBluetoothGatt.connect();
        }
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return true;
    }

    /**
     * Keeps the client, so connect() with the same address can reuse it; the drop itself arrives
     * through onConnectionStateChange.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Releases the client and drops queued writes; connect() then builds a new client even for the
     * same address.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        clearWrites();
    }

    /**
     * Empty before connect; the list is filled only after discovery completes.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            return Collections.emptyList();
        }
        return mBluetoothGatt.getServices();
    }

    /** For the notify characteristic, also writes its client configuration descriptor (0x2902). */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        // Compared as UUID.toString() gives it, in lower case, the form SampleGattAttributes uses.
        if (SampleGattAttributes.NITE_CHARACTERISTIC_CONFIG_NOTI.equals(characteristic.getUuid().toString())) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null) {
                // Queued like characteristic writes, so it cannot start while another write is in
                // flight.
                queueWrite(descriptor, enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
        }
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.readCharacteristic(characteristic);
        }
    }

    /** Queues the characteristic's current value; it is written after the writes before it. */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null) {
            return false;
        }
        byte[] value = characteristic.getValue();
        // The value is copied when queued, so a caller that changes the characteristic again
        // before its turn does not alter this write; a null value is sent as empty.
        queueWrite(characteristic, value == null ? new byte[0] : value.clone());
        return true;
    }

    private void queueWrite(Object target, byte[] value) {
        synchronized (writeQueue) {
            writeQueue.add(new Object[]{target, value});
            // Another write is running; its callback will reach this entry.
            if (writing) {
                return;
            }
            // Set under the lock so two callers cannot both start writing; nextWrite runs outside
            // it.
            writing = true;
        }
        nextWrite();
    }

    private void nextWrite() {
        Object[] write;
        synchronized (writeQueue) {
            write = writeQueue.poll();
            // An empty queue clears the flag, so the next queueWrite starts writing again.
            writing = write != null;
        }
        // Read once, because close() may set the field to null meanwhile.
        BluetoothGatt gatt = mBluetoothGatt;
        if (write == null || gatt == null) {
            return;
        }
        boolean started;
        if (write[0] instanceof BluetoothGattDescriptor) {
            BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) write[0];
            // The value is set just before writing, since several queued entries can share the
            // same characteristic object.
            descriptor.setValue((byte[]) write[1]);
            started = gatt.writeDescriptor(descriptor);
        } else {
            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) write[0];
            characteristic.setValue((byte[]) write[1]);
            started = gatt.writeCharacteristic(characteristic);
        }
        // When the stack refuses to start a write, no callback will come, so the next entry is
        // tried at once instead of the queue stalling.
        if (!started) {
            nextWrite();
        }
    }

    private void clearWrites() {
        synchronized (writeQueue) {
            writeQueue.clear();
            writing = false;
        }
    }

    /**
     * Glues notifications into frames. A frame starts with 5B; an F-frame (code Fx) is the rest of
     * its notification, any other frame is LEN + 7 bytes long, LEN being its bytes 3-4.
     */
    private void receive(byte[] data) {
        if (data == null) {
            return;
        }
        RecievePakage p = rxPackage;
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            // Outside a frame, bytes are dropped until a 5B.
            if (p.StartFlag == 0) {
                if (b != 0x5B) {
                    continue;
                }
                // A new frame starts with its counters reset.
                p.StartFlag = 1;
                p.EndFlag = 0;
                p.RxLen = 0;
                p.RxCount = 0;
            }
            // Each byte is stored as two upper-case hex characters.
            p.Para[p.RxCount++] = String.format("%02X", b);
            if (p.RxCount == 2) {
                // Codes E1, E2 and EC set FileCmdFlag; it is cleared when the frame completes.
                p.FileCmdFlag = b == 0xE1 || b == 0xE2 || b == 0xEC ? 1 : 0;
                if ((b & 0xF0) == 0xF0) {
                    // An F-frame ends with its notification: bytes so far plus bytes still left.
                    // For a 20-byte notification starting with 5B, at i = 1 that is 2 + 20 - 1 - 1
                    // = 20.
                    p.RxLen = p.RxCount + data.length - 1 - i;
                }
            } else if (p.RxCount == 5 && p.RxLen == 0) {
                // Bytes 3-4 are a big-endian length; "00" and "0A" give 10 + 7 = 17 bytes. RxLen
                // is still 0 here only for frames that are not F-frames.
                p.RxLen = Integer.parseInt(p.Para[3] + p.Para[4], 16) + 7;
                if (p.RxLen > p.Para.length) {
                    // A frame longer than the buffer is abandoned, and scanning resumes at the
                    // next 5B.
                    p.StartFlag = 0;
                }
            }
            // Because p outlives this call, a frame can start in one notification and complete in
            // a later one.
            if (p.StartFlag == 1 && p.RxCount == p.RxLen) {
                p.EndFlag = 1;
                p.RxEnd = p.RxCount;
                StringBuilder frame = new StringBuilder();
                for (int j = 0; j < p.RxEnd; j++) {
                    frame.append(p.Para[j]);
                }
                // Cleared so that bytes after this frame in the same notification start a new
                // search for 5B.
                p.StartFlag = 0;
                p.FileCmdFlag = 0;
                broadcastUpdate(ACTION_DATA_AVAILABLE, frame.toString());
            }
        }
    }

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    private void broadcastUpdate(String action, String hex) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, hex);
        sendBroadcast(intent);
    }
}
