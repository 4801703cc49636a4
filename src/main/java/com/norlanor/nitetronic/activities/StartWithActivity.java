/*
 * Scans for Bluetooth LE devices while the screen is in the foreground and lists each address
 * once, with its name when one is known. Tapping an entry stores that address and the auto-connect
 * flag in the "bleconfig" preferences, then opens the main screen with skipcon 0. The data-only
 * button stores nothing and passes skipcon 1.
 */
package com.norlanor.nitetronic.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlanor.nitetronic.login.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Bluetooth LE devices found nearby. A tap on one saves it as the pillow and opens the
 * main screen connected to it; "data only" opens the reports without a pillow. This screen stays
 * in the back stack, so the main screen can finish back to it.
 */
public class StartWithActivity extends Activity {
    /**
     * Filled in step with the adapter, so a list position indexes both.
     */
    private final List<String> macs = new ArrayList<>();
    private ArrayAdapter<String> devices;
    private TextView noDevice;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Devices are reported repeatedly while scanning; the address check lists each one
            // once.
            if (!macs.contains(device.getAddress())) {
                macs.add(device.getAddress());
                // A device without a name shows an empty first line above its address.
                devices.add((device.getName() == null ? "" : device.getName()) + "\n" + device.getAddress());
                noDevice.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_with);
        noDevice = (TextView) findViewById(R.id.tv_no_device);
        devices = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.device_list);
        list.setAdapter(devices);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // apply() writes to disk in the background, but the new values are visible at once
                // to readers in this process.
                getSharedPreferences("bleconfig", MODE_PRIVATE).edit()
                        .putString("BLEMAC", macs.get(position))
                        .putBoolean("AUTOCONNCET", true)
                        .apply();
                startMain(0);
            }
        });
        findViewById(R.id.btn_data_only).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMain(1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is null on a device without Bluetooth, and the scanner is null while
        // Bluetooth is off, so in both cases no scan starts.
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops whenever the screen leaves the foreground. Clearing the scanner makes a
        // second pause do nothing.
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    private void startMain(int skipcon) {
        Intent intent = new Intent(this, MainNitelinkActivity.class);
        // 0 after choosing a pillow, 1 for data only.
        intent.putExtra("com.norlanor.nitetronic.activities.skipcon", skipcon);
        startActivity(intent);
    }
}
