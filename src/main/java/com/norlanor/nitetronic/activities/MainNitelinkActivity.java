/*
 * Hosts the main four-page screen and runs the Bluetooth Low Energy session with the pillow
 * device: it binds BluetoothLeService, connects to the MAC saved in the bleconfig preferences, and
 * finishes itself if no link can be set up. Device frames arrive as hex strings through
 * mGattUpdateReceiver and dealWithAction, which routes them by command code to the go*Process
 * methods. Those methods sync the device clock, read versions and attributes, start or stop
 * recording, and fetch the file list and then each missing or outdated file block by block.
 * writeFileThread saves each file as .gnf and writesifFileThread converts it to .sif. Outgoing
 * bytes go through sendCommand, either directly or via the ble.broadcast.command broadcast, and
 * most session fields are reset together on every disconnect.
 */
package com.norlanor.nitetronic.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.aigestudio.datepicker.bizs.themes.DPTManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.caltemex.cysmart.CommonUtils.Logger;
import com.norlanor.nitetronic.adapters.FragmentVPAdapter;
import com.norlanor.nitetronic.bean.AttrBean;
import com.norlanor.nitetronic.bean.CurStatePres;
import com.norlanor.nitetronic.bean.SelfTestState;
import com.norlanor.nitetronic.bluetooth.SampleGattAttributes;
import com.norlanor.nitetronic.fragments.ChartFragment;
import com.norlanor.nitetronic.fragments.CompareFragment;
import com.norlanor.nitetronic.fragments.MyGoodniteFragment;
import com.norlanor.nitetronic.fragments.MySettingFragment;
import com.norlanor.nitetronic.helper.DPThemeManager;
import com.norlanor.nitetronic.helper.FileSizeCompareHelper;
import com.norlanor.nitetronic.helper.FileUtil;
import com.norlanor.nitetronic.helper.ParseGnftoSif;
import com.norlanor.nitetronic.helper.SDCardScanner;
import com.norlanor.nitetronic.helper.StatusBarUtil;
import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.selftest.SelfTestMICActivity;
import com.norlanor.nitetronic.services.BluetoothLeService;
import com.norlanor.nitetronic.services.NTAutoCheckFileService;
import com.norlanor.nitetronic.ui.bottommenu.tab.TabGroupView;
import com.norlanor.nitetronic.ui.bottommenu.tab.TabView;
import com.norlanor.nitetronic.utils.urlconfig.BLECommand;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Pattern;

public class MainNitelinkActivity extends AppCompatActivity implements TabGroupView.OnItemClickListener, View.OnClickListener {
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Action of the broadcast that cmdBroadcastReceiver turns into a GATT write; sendBLECommand
     * and other components put the bytes in the extra "command".
     */
    public static final String ble_command = "ble.broadcast.command";

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Static so other screens can reach the bound service; it stays null until onServiceConnected
     * assigns it.
     */
    public static BluetoothLeService mBluetoothLeService;

    public static FragmentVPAdapter pagerAdapter;
    private List<Fragment> list = new ArrayList<>();
    private int mPosition = 0;
    public static ViewPager view_pager;
    /**
     * Static handler used by doubleCheck; messages 1 and 2 both clear hasd6response on the main
     * thread, and 0 does nothing.
     */
    public static Handler handler;
    public static boolean isshow = false;
    public static boolean windowshow = false;
    /**
     * Set while a connection attempt is in progress; cleared on connect, on the loss of a live
     * link, and when the connect timer fires.
     */
    public boolean isOngoing = false;

    public ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics =
            new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    private BluetoothGattCharacteristic mNotifyCharacteristic;

    public List<BluetoothGattService> discoveredService;
    private BluetoothDevice bledevice;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private final String LIST_NAME = "NAME";
    private final String LIST_UUID = "UUID";
    /**
     * Names built by goe1Process from the device file list, in device order; entry i matches
     * e2SubstrList entry i and device file number i+1.
     */
    private List<String> fileNames;
    private int count;
    /**
     * Set by the eight-second step of triggerDataDownload once it has asked for the file list;
     * cleared on every disconnect.
     */
    private boolean filesReadFlag = false;
    /**
     * 1-based number of the file being downloaded; its low byte is sent by getFilesdata, and it
     * indexes fileNames and e2SubstrList after subtracting one.
     */
    private int readFileNamesNumber = 1;
    private boolean mScanning, inE1Processing = false;
    /**
     * Set when a valid E1 file list arrives; triggerDataDownload and goF0Process only request the
     * list while it is false.
     */
    private boolean hasGetFileListAfterCon = false;
    private AlertDialog mAlert;
    private Timer mScanTimer;
    /**
     * Number of data blocks in the current file, read from the E2 reply; goecProcess compares
     * block indexes with it and uses it for the percentage.
     */
    private int e2DataLens;
    private TextView progressBar;
    private TextView skipConInd;
    private boolean hasSubmittedDataDisplay = false;
    /**
     * While true, startConnectTimer schedules no timeout; set by a GATT disconnect with
     * auto-connect and by onServiceDisconnected, cleared in onServiceConnected.
     */
    private boolean isDisconnectedFromService = false;

    private AttrBean attrBean = null;
    private Timer mConnectTimer;
    /**
     * Folder for .gnf files, set by goe1Process before any block can arrive, and used by
     * goecProcess to build the target path.
     */
    private static String filePath;

    private Handler myHandler;

    /**
     * Last firmware and hardware strings seen in an F0 frame; a version is accepted only when the
     * same value arrives twice in a row, which sets the matching *_set flag.
     */
    private String firmversion_st = "", hardversion_st = "";
    private boolean firmware_set = false, hardware_set = false;

    /**
     * Hex payloads of the blocks received for the current file, in block order; the same list
     * object is handed to writeFileThread, which clears it after writing.
     */
    private List<String> blockStrList = new ArrayList<String>();

    public static TabGroupView group_tab_layout;
    private TabView tab_main;
    private TabView tab_friedns;

    private Toolbar toolbar;

    /**
     * False makes the next data frame call set_getMCUTime; cleared on disconnect and when the
     * device clock does not match the phone.
     */
    private boolean getMcuTrueTime = false;

    public static boolean mBLEConnected = false;

    /**
     * Raw 46-character entries of the last file list, kept so FileSizeCompareHelper can compare a
     * local file's length with its entry.
     */
    private List<String> e2SubstrList = new ArrayList<String>();

    /**
     * Number of entries in the last file list, shown as the denominator of the progress text.
     */
    private int downloadNum = 0;
    private boolean hasDialogShowing = false;
    private int workingMode = 0;
    private byte[] setTime;
    /**
     * hasd4response stops the delayed attribute re-request once a valid D4 frame is handled;
     * hasd6response records that a D6 reply arrived before doubleCheck looks after two seconds.
     */
    private boolean hasd4response = false, hasd6response = false;
    private boolean g_GattUpdateReceiver_registered = false;
    /**
     * Counts F0 frames so goF0Process runs its attribute check only on every second one.
     */
    private int g_trigger_t = 0;
    /**
     * Set when a sync broadcast is sent while connected; cleared when the report page is shown or
     * the last file is downloaded.
     */
    public boolean newDataAvailable = false;
    private Dialog loadingDialog = null;
    /**
     * True when the launching intent asked to skip the connection; the screen then stays open
     * without a device and startConnectTimer does nothing.
     */
    private boolean isOnlyDataView = false;
    private Intent intentToAutoCheckFileService = null;
    /**
     * Result of bindService, so onDestroy only unbinds a binding that was made.
     */
    private boolean serviceBound = false;


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_nitelink);

        StatusBarUtil.setColor(this, Color.rgb(29,48,79));
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        sharedPreferences = getSharedPreferences("bleconfig", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        Intent intentIn = getIntent();
        // An extra of 1 opens the data-only view; any other value, or no extra at all (default 0),
        // means a device connection is expected.
        int isSkipCon = intentIn.getIntExtra("com.norlanor.nitetronic.activities.skipcon", 0);
        if (1 == isSkipCon) {
            isOnlyDataView = true;
        } else {
            isOnlyDataView = false;
        }

        g_GattUpdateReceiver_registered = false;

        // Shared recording state lives in static fields, so it is reset here before any device
        // frame can update it.
        CurStatePres.needsPres = false;
        CurStatePres.isEndStart = false;
        CurStatePres.isActive = false;
        CurStatePres.recordStartDateTime = "";
        CurStatePres.weekN = getResources().getString(R.string.week_now);
        CurStatePres.sensLevel = 1;

        isOngoing = false;

        DPTManager.getInstance().initCalendar(DPThemeManager.getInstance());


        // Runs on a background thread, so the bundled firmware copy may still be in progress when
        // the screen appears.
        copyFiles();

        progressBar = (TextView) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        skipConInd = (TextView) findViewById(R.id.skip_connection_ind);
        if (isOnlyDataView) {
            skipConInd.setVisibility(View.VISIBLE);
            skipConInd.setOnClickListener(this);
        } else {
            skipConInd.setVisibility(View.GONE);
        }

        configToolbar2();

        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach cmdBroadcastReceiver.
        IntentFilter filter = new IntentFilter(ble_command);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cmdBroadcastReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cmdBroadcastReceiver, filter);
        }
        registerGattUpdateReceiver();

        configFragment();

        // Created without a Looper, the handler is bound to the creating thread, the main thread
        // here, so background threads such as writeFileThread post messages 1 and 7 here for UI
        // work.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Message 1: mark new data only while a link is up, then tell listeners of
                        // "syncFilter" to reload.
                        if (mBLEConnected) newDataAvailable = true;
                        Intent syncIntent = new Intent("syncFilter");
                        sendBroadcast(syncIntent);
                        break;
                    case 2:
                        Toast.makeText(MainNitelinkActivity.this, getResources().getString(R.string.propertyerror), Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        new MaterialDialog.Builder(MainNitelinkActivity.this).title(getResources().getString(R.string.note)).content(getResources().getString(R.string.flasherror))
                                .canceledOnTouchOutside(false).positiveText(getResources().getString(R.string.confirm)).show();
                        break;
                    case 7:
                        // Message 7 comes from writeFileThread after the last file, since the view
                        // may only be changed on the main thread.
                        progressBar.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        };

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        break;
                    case 1:
                        // Messages 1 and 2 are the two outcomes of doubleCheck; both clear the
                        // flag so the next recording command is checked afresh.
                        hasd6response = false;
                        break;
                    case 2:
                        hasd6response = false;
                        break;
                    default:
                        break;
                }
            }
        };

        // First connection step: with no adapter yet this binds the service, and
        // onServiceConnected continues from there.
        Touch_to_connect_action(0);
    }


    /**
     * Closes the link and the service binding, resets session state the same way a GATT disconnect
     * does, then finishes; unlike showForgetDisconn it leaves BLEMAC and AUTOCONNCET stored.
     */
    public void quitByFragment() {

        mBluetoothLeService.disconnect();
        mBluetoothLeService.close();
        setBluetoothDisplayStatus(false);
        attrBean = null;
        unbindService(mServiceConnection);
        serviceBound = false;
        unregisterGattUpdateReceiver();

        CurStatePres.needsPres = false;
        hasGetFileListAfterCon = false;
        hasSubmittedDataDisplay = false;

        // Message 1 broadcasts "syncFilter" so the pages reload without the device.
        Message message = new Message();
        message.what = 1;
        myHandler.sendMessage(message);

        // isOngoing is cleared only when a live link existed; a pending attempt keeps its flag.
        if (mBLEConnected) {
            isOngoing = false;
        }
        mBLEConnected = false;
        filesReadFlag = false;
        getMcuTrueTime = false;
        hasd4response = false;
        firmversion_st = "";
        hardversion_st = "";
        firmware_set = false;
        hardware_set = false;

        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        finish();
    }


    /**
     * Forgets the saved device. When no link is up it removes the stored MAC and auto-connect flag
     * and finishes at once; when connected it first asks in a list dialog, where item 0
     * disconnects, resets state, forgets and finishes, and any other item only closes the dialog.
     */
    public void showForgetDisconn () {
        if (!mBLEConnected) {
            // These key names must match those read in Touch_to_connect_action,
            // onServiceConnected, onActivityResult and dealWithAction.
            editor.remove("BLEMAC");
            editor.remove("AUTOCONNCET");
            editor.commit();

            finish();
        } else {

        new MaterialDialog.Builder(this)
                .title(org.kymjs.kjframe.R.string.app_name)
                .items(R.array.forget)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {

                            progressBar.setVisibility(View.GONE);
                            mBluetoothLeService.disconnect();
                            mBluetoothLeService.close();
                            setBluetoothDisplayStatus(false);
                            attrBean = null;
                            unbindService(mServiceConnection);
                            serviceBound = false;
                            unregisterGattUpdateReceiver();

                            CurStatePres.needsPres = false;
                            hasGetFileListAfterCon = false;
                            hasSubmittedDataDisplay = false;

                            Message message = new Message();
                            message.what = 1;
                            myHandler.sendMessage(message);

                            if (mBLEConnected) {
                                isOngoing = false;
                            }
                            mBLEConnected = false;
                            filesReadFlag = false;
                            getMcuTrueTime = false;
                            hasd4response = false;
                            firmversion_st = "";
                            hardversion_st = "";
                            firmware_set = false;
                            hardware_set = false;

                            if (null != loadingDialog) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }

                            editor.remove("BLEMAC");
                            editor.remove("AUTOCONNCET");
                            editor.commit();

                            finish();
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                })
                .show();

        }
    }


    private void setBluetoothDisplayStatus(boolean isConnected) {
        if (true == isConnected)
            toolbar.setLogo(getResources().getDrawable(R.drawable.ic_bluetooth_connected_24dp));
        else
            toolbar.setLogo(getResources().getDrawable(R.drawable.ic_bluetooth_disabled_24dp));
    }


    /**
     * Sets up the toolbar menu; only the self-test item is handled, and other items return false
     * so default handling continues.
     */
    private void configToolbar2() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //使用menu的资源
        toolbar.inflateMenu(R.menu.chart_menu);
        toolbar.setTitle("  "+getResources().getString(R.string.my_goodnite));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_self_test) {
                    startActivity(new Intent(MainNitelinkActivity.this, SelfTestMICActivity.class));
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Called from onCreate and on the "CONNECTBLE" broadcast. It registers the GATT receiver if
     * needed and, while not connected, either binds the service (while mBluetoothAdapter is still
     * null) or connects to the saved MAC with an eight-second timeout. Without a saved
     * auto-connect device the activity finishes unless it is in the data-only view.
     */
    public void Touch_to_connect_action(int item) {

        boolean autoCon;
        String blemac;

        autoCon = sharedPreferences.getBoolean("AUTOCONNCET", false);
        // "0" is the default meaning no MAC has been saved.
        blemac = sharedPreferences.getString("BLEMAC", "0");

        isOngoing = true;

        registerGattUpdateReceiver();

        if (!mBLEConnected) {
            if (mBluetoothAdapter == null) {
                Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
                serviceBound = bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            } else {
                if (autoCon && !blemac.equals("0")) {
                    // Both results of connect lead to the same path: success shows up later as
                    // ACTION_GATT_CONNECTED, and the timer finishes the screen if it never does.
                    if (mBluetoothLeService.connect(blemac)) {

                    }
                    startConnectTimer();
                } else {
                    if (!isOnlyDataView) {

                        finish();
                    }
                }
            }
        }
    }


    /**
     * Shows mAlert when the adapter is switched off and hides it when it is switched on again;
     * does nothing while mAlert is null.
     */
    private void connectionLostBluetoothalertbox(boolean status) {
        if (status) {
            if (null != mAlert) {
                mAlert.show();
            }
        } else {
            if (null != mAlert && mAlert.isShowing()) {
                mAlert.dismiss();
            }
        }

    }


    /**
     * Handles the GATT actions passed on by mGattUpdateReceiver. A disconnect resets session state
     * and retries when auto-connect is stored; a connect resets the version state and shows the
     * loading dialog; service discovery sets up the characteristics; a data frame is routed by its
     * command code.
     */
    private void dealWithAction(Intent intent, final String action) {
        if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            setBluetoothDisplayStatus(false);

            progressBar.setVisibility(View.GONE);

            attrBean = null;

            CurStatePres.needsPres = false;
            hasGetFileListAfterCon = false;
            hasSubmittedDataDisplay = false;

            Message message = new Message();
            message.what = 1;
            myHandler.sendMessage(message);

            if (mBLEConnected) {
                isOngoing = false;
            }
            mBLEConnected = false;
            filesReadFlag = false;
            getMcuTrueTime = false;
            hasd4response = false;
            firmversion_st = "";
            hardversion_st = "";
            firmware_set = false;
            hardware_set = false;

            if (null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            boolean autoCon;
            String blemac;

            autoCon = sharedPreferences.getBoolean("AUTOCONNCET", false);
            blemac = sharedPreferences.getString("BLEMAC", "0");

            if (autoCon && mBluetoothAdapter != null) {

                // Marks the retry so startConnectTimer below schedules no timeout, and the screen
                // stays open while reconnecting.
                isDisconnectedFromService = true;

                if (mBluetoothLeService.connect(blemac)) {

                }
                startConnectTimer();

            }

        } else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

            // Version state is cleared so goF0Process has to see each version twice again on the
            // new link.
            attrBean = null;
            firmversion_st = "";
            hardversion_st = "";
            firmware_set = false;
            hardware_set = false;

            progressBar.setVisibility(View.GONE);
            setBluetoothDisplayStatus(true);
            if (!mBLEConnected) {
                isOngoing = false;
            }
            mBLEConnected = true;

            // The dialog closes itself after five seconds, or sooner once goF0Process or
            // god4Process has read the device.
            createLoadingDialog(this);

        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            gattDiscovered();

        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            // Frames are hex strings; the command code is at characters 2-3, e.g. a frame
            // beginning "5BD4" has code D4.
            final String tmpString = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");


            // The first frame after each connection starts the clock sync; getMcuTrueTime is
            // cleared on disconnect and on a clock mismatch.
            if (getMcuTrueTime == false) {
                getMcuTrueTime = true;
                set_getMCUTime();
            }

            if (tmpString.substring(2, 4).equals("E1")) {
                // The file list is parsed on its own thread; goe1Process shares the activity's
                // lock with goe2Process, goecProcess and writeFileThread, so their work never
                // interleaves.
                new Thread(new Runnable() {
                    public void run() {
                        goe1Process(tmpString);
                    }
                }).start();
            } else if (tmpString.substring(2, 4).equals("E2")) {
                goe2Process(tmpString);
            } else if (tmpString.substring(2, 4).equals("EC")) {
                goecProcess(tmpString);
            } else if (tmpString.substring(2, 4).equals("E6")) {
                goe6Process(tmpString);
            } else if (tmpString.substring(2, 4).equals("D4")) {
                god4Process(tmpString);
            } else if (tmpString.substring(2, 4).equals("D9")) {
                god9Process(tmpString);
            } else if (tmpString.substring(2, 4).equals("EB")) {
                goebProcess(tmpString);
            } else if (tmpString.substring(2, 4).equals("F0")) {
                goF0Process(tmpString);
            } else if (tmpString.substring(2, 4).equals("F2")) {
                gof2Process(tmpString);
            } else if (tmpString.substring(2, 4).equals("F7")) {
                // F7 frames are used only at exactly 18 characters, the nine bytes gof7Process
                // reads.
                if (tmpString.length() == 18) {
                    gof7Process(tmpString);
                }
            } else if ((tmpString.length() >= 6) && (tmpString.substring(2, 6).equals("D580"))) {
                god5Process(tmpString);
            } else if (tmpString.substring(2, 4).equals("D0")) {
                god0Process(tmpString);
            } else if (tmpString.substring(2, 4).equals("F4")) {
                if (tmpString.length() == 20) {
                    goF4Process(tmpString);
                }
            } else if ((tmpString.length() >= 6) && (tmpString.substring(2, 6).equals("D680"))) {
                goD6Process(tmpString);
            }
        }
    }


    /**
     * Records the D6 reply for doubleCheck and forwards the raw frame under "checkd6response".
     */
    private void goD6Process( String tmpString ) {
        hasd6response = true;
        Intent intent = new Intent("checkd6response");
        intent.putExtra("d6str", tmpString);
        sendBroadcast(intent);
    }


    /**
     * Broadcasts "erase" with true when characters 10-13 are 0000; any other value sends nothing.
     */
    private void god0Process(String tmpString) {
        if (tmpString.substring(10,14).equals("0000")) {
            Intent intentBLECmd = new Intent("erase");
            intentBLECmd.putExtra("erasevalue", true);
            sendBroadcast(intentBLECmd);
        }
    }


    /**
     * Mirrors the device's recording state into the recoordingStatus preference and broadcasts
     * only on a change: 00 at characters 10-11 means stopped, any other value started. With true
     * stored, a 00 frame stores false and sends recordvalue false, and a second 00 frame sends
     * nothing.
     */
    private void god5Process(String tmpString) {

        boolean isPreviousRec = sharedPreferences.getBoolean("recoordingStatus", false);

        if (tmpString.substring(10,12).equals("00")) {
            // MCU Recording stopped
            editor.putBoolean("recoordingStatus", false);
            editor.commit();
            if (true == isPreviousRec) {
                Intent intentBLECmd = new Intent("recoordingStatus");
                intentBLECmd.putExtra("recordvalue", false);
                sendBroadcast(intentBLECmd);
            }

        } else {
            // MCU Recording started
            editor.putBoolean("recoordingStatus", true);
            editor.commit();
            if (false == isPreviousRec) {
                Intent intentBLECmd = new Intent("recoordingStatus");
                intentBLECmd.putExtra("recordvalue", true);
                sendBroadcast(intentBLECmd);
            }
        }
    }


    /**
     * Sends the phone's local time to the device as six BCD bytes (hour, minute, second, month,
     * day, two-digit year), twice, and one second later asks twice for the device date, which
     * gof7Process checks before starting the download. In the hour after midnight the time is
     * built as hour 24 of the previous day, nothing is sent, and the download starts directly.
     */
    private void set_getMCUTime() {

        boolean isMidNight01 = false;

        Calendar calendar = Calendar.getInstance();
        int hour,min,sec,mon,date,year;
        hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour == 0) {
            isMidNight01 = true;
            hour = 24;
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        min = calendar.get(Calendar.MINUTE);
        sec = calendar.get(Calendar.SECOND);
        mon = calendar.get(Calendar.MONTH) + 1;
        date = calendar.get(Calendar.DATE);
        year = calendar.get(Calendar.YEAR) - 2000;

        // Packs each value as BCD with tens in the high nibble and units in the low one, e.g.
        // minute 59 gives 5*16+9 = 0x59 and hour 24 gives 0x24.
        hour = (hour / 10) * 16 + (hour % 10);
        min = (min / 10) * 16 + (min % 10);
        sec = (sec / 10) * 16 + (sec % 10);
        mon = (mon / 10) * 16 + (mon % 10);
        date = (date / 10) * 16 + (date % 10);
        year = (year / 10) * 16 + (year % 10);

        setTime = new byte[6];
        setTime[0] = (byte) (hour & 0xff);
        setTime[1] = (byte) (min & 0xff);
        setTime[2] = (byte) (sec & 0xff);
        setTime[3] = (byte) (mon & 0xff);
        setTime[4] = (byte) (date & 0xff);
        setTime[5] = (byte) (year & 0xff);

        if (!isMidNight01) {
            sendCommand(new BLECommand().syncTheTimeOfDevice(setTime));
            sendCommand(new BLECommand().syncTheTimeOfDevice(setTime));

            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCommand(new BLECommand().getTheDateOfMCU());
                    sendCommand(new BLECommand().getTheDateOfMCU());
                }
            }, 1000);

        } else {
            triggerDataDownload();
        }

    }


    /**
     * Decodes the device's BCD clock (hour at byte 2, minute at byte 3, month at 5, day at 6, year
     * at 7 plus 2000) and compares it with the phone's local time to the minute. On a match the
     * data download starts; otherwise getMcuTrueTime is cleared so the next frame sends the time
     * again.
     */
    private void gof7Process(String tmpString) {
        byte[] tempBytes = hexStr2Bytes(tmpString);

        if (null != tempBytes && tempBytes.length > 0) {
            Calendar calendar = Calendar.getInstance();
            int hour, min, year, month, day, tempHour, tempMin, tempYear, tempMon, temDay;

            hour = calendar.get(Calendar.HOUR_OF_DAY);
            min = calendar.get(Calendar.MINUTE);
            month = calendar.get(Calendar.MONTH) + 1;
            year = calendar.get(Calendar.YEAR);
            day = calendar.get(Calendar.DATE);

            // BCD to decimal: byte 0x59 is 89, and 89/16*10 + 89%16 = 5*10 + 9 = 59.
            tempHour = (tempBytes[2] / 16) * 10 + (tempBytes[2] % 16);
            tempMin = (tempBytes[3] / 16) * 10 + (tempBytes[3] % 16);
            tempYear = (tempBytes[7] / 16) * 10 + (tempBytes[7] % 16) + 2000;
            tempMon = (tempBytes[5] / 16) * 10 + (tempBytes[5] % 16);
            temDay = (tempBytes[6] / 16) * 10 + (tempBytes[6] % 16);

            if (tempHour == hour && tempMin == min && tempYear == year && tempMon == month && temDay == day) {
                triggerDataDownload();
            } else {
                getMcuTrueTime = false;
            }

        }


    }

    /**
     * Requests all attributes, asks again through the command broadcast after three seconds if no
     * valid D4 frame has come, and after eight seconds requests the file list unless an E1 reply
     * already arrived. Once that eight-second step has set filesReadFlag, later calls on the same
     * link do nothing.
     */
    private void triggerDataDownload() {
        if (filesReadFlag == false) {
            sendCommand(new BLECommand().getAllAttr());
            if (mBLEConnected) {
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!hasd4response && mBLEConnected) {
                        sendBLECommand(new BLECommand().getAllAttr());
                    }
                }
            }, 3000);
            }

            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBLEConnected && !hasGetFileListAfterCon) {
                        sendCommand(new BLECommand().getFileListInfoCommand());
                        filesReadFlag = true;
                    }
                }
            }, 8000);
        }
    }



    /**
     * Reads versions from F0 frames and accepts each only after two identical readings in a row.
     * On every second F0 frame it checks the attributes the main page needs: if any is missing it
     * requests all attributes again; otherwise, once both versions are accepted, it refreshes the
     * main page once per connection and asks for the file list if none has arrived yet.
     */
    private void goF0Process(String tmpString) {

        String curFirmwareVersion, curHardwareVersion;
        curFirmwareVersion = "NA"; curHardwareVersion = "NA";

        if (false==firmware_set || false==hardware_set) {

            if (tmpString.length() > 14) {
                // Firmware digits are the single characters 4, 5 and 6, so a frame starting
                // "5BF0123" gives 1.2.3; frames of 14 characters or fewer leave both versions as
                // "NA".
                curFirmwareVersion = tmpString.substring(4, 5) + "." + tmpString.substring(5, 6) + "." + tmpString.substring(6, 7);

                String temp = tmpString.substring(8, 14);
                // Hardware digits are characters 8-13 read as three decimal pairs; parseInt drops
                // leading zeros, so "010203" gives 1.2.3.
                curHardwareVersion = Integer.parseInt(temp.substring(0, 2)) + "." +
                        Integer.parseInt(temp.substring(2, 4)) + "." +
                        Integer.parseInt(temp.substring(4, 6));
            }

            // A differing value only replaces the stored candidate; the same value seen again is
            // accepted and published to SelfTestState and attrBean.
            if (!firmversion_st.equals(curFirmwareVersion)) {
                firmversion_st = curFirmwareVersion;
            } else {
                firmversion_st = curFirmwareVersion;
                SelfTestState.firmwareV = curFirmwareVersion;
                if (attrBean == null) {
                    attrBean = new AttrBean();
                }
                attrBean.setPillow_firmware(curFirmwareVersion);
                firmware_set = true;
            }

            if (!hardversion_st.equals(curHardwareVersion)) {
                hardversion_st = curHardwareVersion;
            } else {
                hardversion_st = curHardwareVersion;
                SelfTestState.hardwareV = curHardwareVersion;

                if (attrBean == null) {
                    attrBean = new AttrBean();
                }
                attrBean.setPillow_hardware(curHardwareVersion);
                hardware_set = true;
            }
        }

        // g_trigger_t alternates between 0 and 1: the first F0 frame only counts, the second runs
        // the check and resets it, and so on.
        if (g_trigger_t > 0) {

            if (null == attrBean) {
                attrBean = new AttrBean();
            }

            if (null == attrBean.getRecord_Start_Time() || null == attrBean.getRecord_End_Time()
                    || null == attrBean.getPillow_Action_Active() || null == attrBean.getRecog_sens_Level()
                    || null == attrBean.getPillow_Holding_Level() ) {
                sendCommand(new BLECommand().getAllAttr());
            } else {
                if (hasSubmittedDataDisplay == false && hardware_set && firmware_set) {
                    notifyMygoodniteToRefresh();

                    hasSubmittedDataDisplay = true;
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }

                if (hasGetFileListAfterCon == false) sendCommand(new BLECommand().getFileListInfoCommand());
            }

            g_trigger_t = 0;
        } else {
            g_trigger_t += 1;
        }

    }



    private void goebProcess(String tmpString) {
    }


    /**
     * Also matches an empty string, so an empty field counts as numeric.
     */
    public boolean isNumeric(String text) {
        Pattern pattern = Pattern.compile("[0-9]*");

        // true only if the whole string consists of digits
        return pattern.matcher(text).matches();
    }


    /**
     * Takes the working mode from characters 10-11 of a D9 frame that passes the checksum and is
     * at least 18 characters long. A failed frame triggers a new working-mode request only while
     * no mode is known.
     */
    private void god9Process(String tmpString) {

        if( stringCheckSum(tmpString) && tmpString.length() >= "5BD98000020201005D".length() ) {

            String attrValue = tmpString.substring(10, 14);

            if(attrBean == null) {
                attrBean = new AttrBean();
            }

            if (isNumeric(attrValue.substring(0, 2))) {
                attrBean.setPillow_workMode(attrValue.substring(0, 2));
            }

        } else {
            if (attrBean == null || attrBean.getPillow_workMode() == null) {
                sendCommand(new BLECommand().getApneaWorkingModeType());
            }
        }
    }


    /**
     * Parses the D4 attribute frame into attrBean and then starts or stops recording according to
     * the current time of day. A frame that fails the checksum or the length check, or leaves a
     * required field unset, requests all attributes again.
     */
    private void god4Process(String tmpString) {

        String attrValue;
        if( stringCheckSum(tmpString) && tmpString.length() >= "5BD48400020000EB5D".length() ) {
            boolean readError1st = false;

            // attrValue drops the first 10 and the last 4 characters; the fields below sit at
            // fixed hex-digit positions within it.
            attrValue = tmpString.substring(10, tmpString.length()-4);
            if(attrBean == null) {
                attrBean = new AttrBean();
            }

            // Layout: 0-1 schedule mode, 2-13 start time, 14-25 end time, 26-27 recognition
            // sensitivity, 28-29 action level, 30-31 action active, 32-33 holding level, 34-57
            // serial number. A non-numeric field keeps its earlier value, and if a required field
            // has none, readError1st makes the read repeat.
            if ( isNumeric(attrValue.substring(0, 2)) ) attrBean.setRecord_Schedule_Mode( attrValue.substring(0, 2)); //mode
            if (isNumeric(attrValue.substring(2, 14))) {
                attrBean.setRecord_Start_Time(attrValue.substring(2, 14)); //start time
            } else {
                if (null == attrBean.getRecord_Start_Time()) {
                    readError1st = true;
                }
            }

            if (isNumeric(attrValue.substring(14, 26))) {
                attrBean.setRecord_End_Time(attrValue.substring(14, 26)); //end time
            } else {
                if (null == attrBean.getRecord_End_Time()) {
                    readError1st = true;
                }
            }

            if (isNumeric(attrValue.substring(26, 28))) {
                attrBean.setRecog_sens_Level(attrValue.substring(26, 28));
            } else {
                if (null == attrBean.getRecog_sens_Level()) {
                    readError1st = true;
                }
            }

            if (isNumeric(attrValue.substring(28, 30))) {
                attrBean.setPillow_Action_Level(attrValue.substring(28, 30));
            }

            if (isNumeric(attrValue.substring(30, 32))) {
                attrBean.setPillow_Action_Active(attrValue.substring(30, 32));
            } else {
                if (null == attrBean.getPillow_Action_Active()) {
                    readError1st = true;
                }
            }

            if (attrValue.length() >= 34) {
                if (isNumeric(attrValue.substring(32, 34))) {
                    attrBean.setPillow_Holding_Level(attrValue.substring(32, 34));
                } else {
                    if (null == attrBean.getPillow_Holding_Level()) {
                        readError1st = true;
                    }
                }
            } else {
                // Frames too short to carry a holding level get the default "01".
                attrBean.setPillow_Holding_Level("01");
            }

            if (attrValue.length() >= 58) {
                // The 24 hex digits become 12 characters, one per pair, e.g. "414243" would become
                // "ABC".
                String serialStr = convertHexSer2StrSer( attrValue.substring(34, 58) ); // serial number
                if (serialStr.length() <= 12) {
                    attrBean.setPillow_serialNum(serialStr);
                } else {
                    if (null == attrBean.getPillow_serialNum()) {
                        readError1st = true;
                    }
                }
            } else {
                // Frames without the serial field get the localized no-serial text.
                attrBean.setPillow_serialNum(getResources().getString(R.string.serial_no_support));
            }

            if (true == readError1st) {
                sendCommand(new BLECommand().getAllAttr());
                System.out.println("d4 Attribute read error, resend command...");
            } else {
                // Stops the three-second re-request scheduled by triggerDataDownload.
                hasd4response = true;
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                // Start or stop recording depending on whether now lies within the recording window
                int fileStartTime = Integer.parseInt(attrValue.substring(2, 4))*60 + Integer.parseInt(attrValue.substring(4, 6));
                int fileEndTime = Integer.parseInt(attrValue.substring(14, 16))*60 + Integer.parseInt(attrValue.substring(16, 18));
                Calendar calendar = Calendar.getInstance();
                int systemTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                    try {
                        if (fileEndTime > fileStartTime) {
                            if (systemTime > fileStartTime && systemTime < fileEndTime) {
                                sendBLECommand(new BLECommand().setRecordStart());
                                doubleCheck(new BLECommand().setRecordStart());
                                CurStatePres.needsPres = true;

                                // The active flag comes from the "active" preferences: active_mode
                                // 0 means inactive, any other value active.
                                SharedPreferences activepreferences = getSharedPreferences("active", MODE_PRIVATE);
                                int active_num = activepreferences.getInt("active_mode",0);

                                if(active_num == 0)
                                    CurStatePres.isActive = false;
                                else
                                    CurStatePres.isActive = true;

                            } else {
                                sendBLECommand(new BLECommand().setRecordEnd());
                                doubleCheck(new BLECommand().setRecordEnd());
                                CurStatePres.needsPres = false;
                            }
                        } else if (fileEndTime < fileStartTime) {
                            if (systemTime > fileStartTime || systemTime < fileEndTime) {
                                sendBLECommand(new BLECommand().setRecordStart());
                                doubleCheck(new BLECommand().setRecordStart());
                                CurStatePres.needsPres = true;

                                SharedPreferences activepreferences = getSharedPreferences("active", MODE_PRIVATE);
                                int active_num = activepreferences.getInt("active_mode",0);

                                if(active_num == 0)
                                    CurStatePres.isActive = false;
                                else
                                    CurStatePres.isActive = true;

                            } else {
                                sendBLECommand(new BLECommand().setRecordEnd());
                                doubleCheck(new BLECommand().setRecordEnd());
                                CurStatePres.needsPres = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


            }
        } else {
            sendCommand(new BLECommand().getAllAttr());
            System.out.println("d4 resend due to data error...");
        }
    }



    /**
     * Same window test as in god4Process: minutes of the day strictly between start and end, or on
     * either side of the gap when the window wraps midnight; equal bounds give false.
     */
    private boolean withinRecord(int fileStartTime, int fileEndTime) {

        Calendar calendar = Calendar.getInstance();
        int systemTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        if (fileEndTime > fileStartTime) {
            return (systemTime>fileStartTime && systemTime < fileEndTime);
        } else if (fileEndTime < fileStartTime) {
            return (systemTime>fileStartTime || systemTime < fileEndTime);
        }

        return false;
    }

    /**
     * Gives the device two seconds to confirm a recording command with a D6 frame; without one the
     * command is sent once more. Both outcomes post a message that clears hasd6response, so the
     * next check starts fresh. The caller sends the command itself before calling this.
     */
    private void doubleCheck(final byte[] cmd) {

        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);

        handler.postDelayed(new Runnable() {
            public void run() {
                if (!hasd6response) {
                    sendBLECommand(cmd);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
        }, 2000);
    }


    private void goe6Process(String tmpString) {
    }


    /**
     * Parses the file-list reply into file names, then starts downloading the first file that is
     * missing locally or that FileSizeCompareHelper says must be fetched again. A reply that fails
     * the checksum requests the list again.
     */
    private synchronized void goe1Process(String tmpString) {

        this.e2SubstrList.clear();
        this.downloadNum=0;

        if( stringCheckSum(tmpString) ) {
            inE1Processing = true;
            this.hasGetFileListAfterCon = true;

            // Characters 8-9 give the payload length in bytes, and the entries run from character
            // 12 up to length*2+10; a length byte 2F (47) keeps characters 12 to 103, which is 92
            // characters, or two entries.
            tmpString = tmpString.substring(12, Integer.parseInt(tmpString.substring(8, 10), 16) * 2 + 10);
            final int filesize = 46;
            // One pass more than there are full entries; the length check inside skips the empty
            // pass, so 92 characters give 3 passes and 2 entries.
            final int filesizetimes = tmpString.length() / filesize + 1;

            this.fileNames = new ArrayList<String>();

            int fsi;
            for (fsi = 0; fsi < filesizetimes; fsi++) {
                if (tmpString.length() > 0) {
                    int strlen_t = tmpString.length() > filesize ? filesize : tmpString.length();
                    String substr = tmpString.substring(0, strlen_t);
                    this.e2SubstrList.add(substr);

                    tmpString = tmpString.substring(strlen_t);

                    // Entry layout: 0-11 type prefix, 12-15 begin and end characters as hex codes,
                    // 32-43 date, 44 sensitivity digit, 45 calibration status.
                    String dateStr = substr.substring(32, 44);
                    char beginNumStr = (char) Integer.parseInt(substr.substring(12, 14), 16);
                    char endNumStr = (char) Integer.parseInt(substr.substring(14, 16), 16);
                    String typeStr = "";
                    // Only entries with this prefix get the LEGACY type; other entries get an
                    // empty type in their name.
                    if (substr.substring(0, 12).equals("4C4547414359"))     //("LEGACY")
                    {
                        typeStr = "LEGACY";
                    }

                    // calibrated data status
                    String statusStr = substr.substring(45, 46);
                    // A status other than 0 or 1 is stored as 1.
                    if (statusStr.equals("1") ){
                        statusStr = "1";
                    } else if (statusStr.equals("0")) {
                        statusStr = "0";
                    } else { statusStr = "1"; }


                    // pillow sensitivity level
                    String sensitive = substr.substring(44, 45);
                    // Maps the sensitivity digits 4-9, A, B and D to 0-5, 6, 7 and 9; anything
                    // else, C included, becomes E.
                    if (sensitive.equals("4")) {
                        sensitive = "0";
                    } else if (sensitive.equals("5")) {
                        sensitive = "1";
                    } else if (sensitive.equals("6")) {
                        sensitive = "2";
                    } else if (sensitive.equals("7")) {
                        sensitive = "3";
                    } else if (sensitive.equals("8")) {
                        sensitive = "4";
                    } else if (sensitive.equals("9")) {
                        sensitive = "5";
                    } else if (sensitive.equals("A") || sensitive.equals("a")) {
                        sensitive = "6";
                    } else if (sensitive.equals("B") || sensitive.equals("b")) {
                        sensitive = "7";
                    } else if (sensitive.equals("D") || sensitive.equals("d")) {
                        sensitive = "9";
                    } else {
                        sensitive = "E";
                    }


                    // Reorders the date in pairs of characters, 10-11 first, then 6-9, then 0-5,
                    // so AABBCCDDEEFF becomes FFDDEEAABBCC; writesifFileThread later reads the
                    // result as yymmddhhmmss.
                    String time_stap = dateStr.substring(10, 12) + dateStr.substring(6, 10) + dateStr.substring(0, 6);

                    // The last four characters before .gnf are begin, end, status and sensitivity;
                    // writesifFileThread copies them into the .sif name.
                    String filename = time_stap + "_" + typeStr + beginNumStr + endNumStr + statusStr + sensitive + ".gnf";

                    this.fileNames.add(filename);
                }
            }
            this.downloadNum = this.e2SubstrList.size();

            File SDDir = SDCardScanner.getStorgePath(this);
            filePath = SDDir.getPath() + "/ntsleepData/gnfData/";

            File file = new File(filePath); //创建文件路径
            if (!file.exists())     //判断文件是否存在
            {
                try {
                    file.mkdirs();
                } catch (Exception e) {

                }
            }


            // The loop reads readFileNamesNumber rather than fsi; both advance together, and the
            // first file that has to be fetched breaks out with readFileNamesNumber on it, sent as
            // a 1-based number.
            if (this.fileNames.size() > 0) {

                final String directoryPath = SDCardScanner.getStorgePath(this).getPath() + "/ntsleepData/gnfData/";
                this.readFileNamesNumber = 1;
                for (fsi = 0; fsi < this.fileNames.size(); fsi++) {

                    File mfile = new File(directoryPath + this.fileNames.get(this.readFileNamesNumber - 1));

                    if (!mfile.exists()) {
                        byte numByte = (byte) (this.readFileNamesNumber & 0xff);
                        sendCommand(new BLECommand().getFilesdata(numByte));
                        break;
                    } else {
                        boolean redownload;
                        // An existing file is fetched again when its length does not fit its list
                        // entry.
                        redownload = new FileSizeCompareHelper().needDownFileAgain( this.e2SubstrList.get(readFileNamesNumber - 1),mfile.length() );
                        if (redownload) {
                            byte numByte = (byte) (this.readFileNamesNumber & 0xff);
                            sendCommand(new BLECommand().getFilesdata(numByte));
                            break;
                        }
                    }

                    this.readFileNamesNumber++;
                }

            } else {
                // An empty list ends the E1 phase at once.
                inE1Processing = false;
            }
        } else {

            inE1Processing = false;

            // Check data error, resend command
            sendCommand(new BLECommand().getFileListInfoCommand());
        }
    }


    /**
     * Reads a 16-bit microphone level from characters 4-7, low byte first, e.g. "3412" gives
     * 0x12*256 + 0x34 = 4660, and widens the running minimum and maximum kept in SelfTestState.
     */
    private void gof2Process(String tmpString) {

if (tmpString.length() >= 10) {
        String acoustic_l = tmpString.substring(4,6);
        String acoustic_h = tmpString.substring(6,8);
        long acoustic_v = (Integer.parseInt(acoustic_h,16)*256 + Integer.parseInt(acoustic_l,16));

        if(acoustic_v < SelfTestState.cur_micro_min_val){
            SelfTestState.cur_micro_min_val = acoustic_v;
        }

        if (acoustic_v > SelfTestState.cur_micro_max_val) {
            SelfTestState.cur_micro_max_val = acoustic_v;
        }
    }
    }


    /**
     * Stores characters 4-6 of the F4 frame as the current position value in SelfTestState.
     */
    private void goF4Process(String tmpString) {
        SelfTestState.cur_pos_val = tmpString.substring(4, 7);
    }



    /**
     * Handles the reply to a file request, whose characters 18-21 give the file's block count. A
     * non-zero count starts the transfer with package 0,0; zero means the file has no data and the
     * scan moves to the next file that is missing or outdated, hiding the progress text when none
     * is left. A checksum failure requests the same file again.
     */
    private synchronized void goe2Process(String tmpString) {

        if( stringCheckSum(tmpString) ) {
            // e2DataLens: data lengths returned by the current frame
            e2DataLens = Integer.parseInt(tmpString.substring(18, 22), 16);
            // If it is 0, instructions to go to the next file is sent
            if (e2DataLens == 0) {

                final String directoryPath = SDCardScanner.getStorgePath(this).getPath() + "/ntsleepData/gnfData/";
                // Each pass advances one file; the loop ends at the first file to fetch or once
                // the number passes the last name.
                while(true) {
                    ++this.readFileNamesNumber;

                    if (this.readFileNamesNumber <= this.fileNames.size()) {

                        File mfile = new File(directoryPath + this.fileNames.get(this.readFileNamesNumber - 1));

                        if (!mfile.exists()) {
                            byte numByte = (byte) (this.readFileNamesNumber & 0xff);
                            sendCommand(new BLECommand().getFilesdata(numByte));
                            // Progress stays visible while another file is requested.
                            progressBar.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            boolean redownload1st;
                            redownload1st = new FileSizeCompareHelper().needDownFileAgain( this.e2SubstrList.get(readFileNamesNumber - 1),mfile.length());
                            if (redownload1st) {
                                byte numByte = (byte) (this.readFileNamesNumber & 0xff);
                                sendCommand(new BLECommand().getFilesdata(numByte));
                                progressBar.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        break;
                    }
                }

            } else {
                // else access to next data package
                sendCommand(new BLECommand().getPackage((byte) 0x00, (byte) 0x00));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setText(getResources().getString(R.string.synchronizing) + "(" + readFileNamesNumber + "/" + downloadNum + ")" + "0%");
            }

        } else {

            // Check CRC error, resend command
            byte numByte = (byte) (this.readFileNamesNumber & 0xff);
            sendCommand(new BLECommand().getFilesdata(numByte));

            progressBar.setVisibility(View.GONE);
        }

    }


    /**
     * Collects one data block. A block is stored only when its index (characters 12-15) is the
     * next one expected, so repeats are ignored, and its payload drops the first 16 and last 4
     * characters. When the index equals the block count, package FF,FF is requested and
     * writeFileThread saves the file. A frame that fails the checksum asks again for the package
     * named by its own index bytes.
     */
    private synchronized void goecProcess(String tmpString) {
        if( stringCheckSum(tmpString) ) {

            if (this.blockStrList.size() + 1 == Integer.parseInt(tmpString.substring(12, 16), 16)) {
                this.blockStrList.add(tmpString.substring(16, tmpString.length() - 4));
                progressBar.setVisibility(View.VISIBLE);

                // Percentage with two decimals: 3 of 7 blocks gives 30000/7 = 4285 and 42.85%.
                int vPercecnt = this.blockStrList.size() * 10000 / this.e2DataLens;
                float vPercentFloat = vPercecnt / 100f;
                progressBar.setText(getResources().getString(R.string.synchronizing) + "(" + readFileNamesNumber + "/" + downloadNum + ")" + vPercentFloat + "%");
            }

            // Runs even for a repeated block, so a duplicate of the final block also reaches this
            // step.
            if (Integer.parseInt(tmpString.substring(12, 16), 16) == this.e2DataLens) {
                // All data has been received

                sendCommand(new BLECommand().getPackage((byte) 0xff, (byte) 0xff));

                writeFileThread writeFT = new writeFileThread(filePath + this.fileNames.get(readFileNamesNumber - 1), this.blockStrList);
                writeFT.start();

                progressBar.setVisibility(View.GONE);

            }

        } else { //in case of uncorrect data
            if (tmpString.length() >= 16)
            sendCommand(new BLECommand().getPackage(
                    (byte) (Integer.parseInt(tmpString.substring(12, 14), 16) & 0xff),
                    (byte) (Integer.parseInt(tmpString.substring(14, 16), 16) & 0xff)));    //request the same data package again
        }
    }


    /**
     * Switches page without animation; the page listener then updates the tab and the title.
     */
    @Override
    public void onClick(int position, TabView tabLayout) {
        view_pager.setCurrentItem(position, false);
    }

    /**
     * After the user agrees to turn Bluetooth on, connects to the saved device when auto-connect
     * is stored; a refusal leaves the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            boolean autoCon = sharedPreferences.getBoolean("AUTOCONNCET", false);
            String blemac = sharedPreferences.getString("BLEMAC", "0");
            if (autoCon && !blemac.equals("0")) {
                mBluetoothLeService.connect(blemac);
                startConnectTimer();
            }
        }
    }

    /**
     * Back sends the task to the background instead of finishing, so the activity and its link
     * stay alive.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Sends the bytes as a ble.broadcast.command broadcast; cmdBroadcastReceiver, registered
     * without a handler, writes them through sendCommand on the main thread.
     */
    private void sendBLECommand(byte[] strCmd) {
        Intent intentBLECmd = new Intent("ble.broadcast.command");
        intentBLECmd.putExtra("command", strCmd);
        sendBroadcast(intentBLECmd);
    }


    /**
     * Writes the bytes without response to every characteristic, in every discovered service,
     * whose UUID equals the configured write UUID, enabling notifications on it first. Does
     * nothing while the service is unbound or no link is up, so commands issued then are dropped.
     */
    private void sendCommand(byte[] byteCmd) {
        if (mBluetoothLeService != null && mBLEConnected) {
            for (BluetoothGattService gattService : mBluetoothLeService.getSupportedGattServices()) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    if (gattCharacteristic.getUuid().toString().equals(SampleGattAttributes.NITE_CHARACTERISTIC_CONFIG_WRITE)) {
                        mBluetoothLeService.setCharacteristicNotification(gattCharacteristic, true);
                        gattCharacteristic.setValue(byteCmd);
                        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        mBluetoothLeService.writeCharacteristic(gattCharacteristic);
                    }
                }
            }
        }
    }


    /**
     * Receives command bytes from sendBLECommand and other components; intents without a "command"
     * byte array are ignored.
     */
    BroadcastReceiver cmdBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] tmp = intent.getByteArrayExtra("command");
            if (tmp != null) {
                sendCommand(tmp);
            }
        }
    };


    /**
     * Resets session state, unregisters both receivers, stops and, if bound, unbinds the BLE
     * service, and cancels the connect timeout before closing the link.
     */
    @Override
    protected void onDestroy() {

        setBluetoothDisplayStatus(false);
        progressBar.setVisibility(View.GONE);

        attrBean = null;
        unregisterReceiver(cmdBroadcastReceiver);
        unregisterGattUpdateReceiver();

        CurStatePres.needsPres = false;
        hasGetFileListAfterCon = false;
        hasSubmittedDataDisplay = false;

        firmversion_st = "";
        hardversion_st = "";
        firmware_set = false;
        hardware_set = false;

        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        Intent intent = new Intent(this, BluetoothLeService.class);
        windowshow = false;
        stopService(intent);
        if (serviceBound) {
            unbindService(mServiceConnection);
        }
        if (mConnectTimer != null) {
            mConnectTimer.cancel();
        }
        mBluetoothLeService.disconnect();
        mBluetoothLeService.close();
        super.onDestroy();

    }


    /**
     * Once bound, starts NTAutoCheckFileService and initializes the service. A failed initialize
     * finishes the screen; a disabled adapter opens the system enable dialog, continued in
     * onActivityResult; otherwise the saved device is connected with an eight-second timeout, or
     * with none saved the screen finishes unless in the data-only view.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();

            intentToAutoCheckFileService = new Intent(MainNitelinkActivity.this, NTAutoCheckFileService.class);
            startService(intentToAutoCheckFileService);

            isDisconnectedFromService = false;

            if (!mBluetoothLeService.initialize()) {
                showToast("Nitelink BLE failure: Unable to initialize Bluetooth");
                finish();
            } else {
                // Setting mBluetoothAdapter makes later Touch_to_connect_action calls connect
                // directly instead of binding again.
                mBluetoothAdapter = mBluetoothLeService.getmBluetoothAdapter();
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

                } else {

                    boolean autoCon;
                    String blemac;

                    autoCon = sharedPreferences.getBoolean("AUTOCONNCET", false);
                    blemac = sharedPreferences.getString("BLEMAC", "0");

                    if (autoCon && !blemac.equals("0")) {
                        if (mBluetoothLeService.connect(blemac)) {

                        }
                        startConnectTimer();
                    } else {

                        if (!isOnlyDataView) {

                            finish();
                        }

                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Blocks the connect timeout and stops the file-check service started on connection.
            isDisconnectedFromService = true;

            if (null != intentToAutoCheckFileService) {
                stopService(intentToAutoCheckFileService);
                intentToAutoCheckFileService = null;
            }

        }
    };


    /**
     * Runs after service discovery: rebuilds mGattCharacteristics with one list per service, turns
     * on notifications for the notify characteristic, and prepares the write characteristic. For
     * the write characteristic it writes an empty value if writable, reads it if readable (first
     * turning off any notification set just before), and turns notifications on again if it
     * supports them.
     */
    public void gattDiscovered() {
        UUID uuid = UUID.fromString("0003cdd0-0000-1000-8000-00805f9b0131");
        UUID uuid1 = UUID.fromString("0003cdd1-0000-1000-8000-00805f9b0130");
        discoveredService = mBluetoothLeService.getSupportedGattServices();
        if (discoveredService != null) {
            String unknownServiceString = getResources().getString(R.string.unknown_service);
            String unknownCharaString = getResources().getString(R.string.unknown_characteristic);
            ArrayList<HashMap<String, String>> gattServiceData =
                    new ArrayList<HashMap<String, String>>();
            ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData =
                    new ArrayList<ArrayList<HashMap<String, String>>>();
            mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
            for (BluetoothGattService gattService : discoveredService) {
                HashMap<String, String> currentServiceData = new HashMap<String, String>();
                String uuid2 = gattService.getUuid().toString();
                currentServiceData.put(
                        LIST_NAME, SampleGattAttributes.lookup(uuid2, unknownServiceString));
                currentServiceData.put(LIST_UUID, uuid2);
                gattServiceData.add(currentServiceData);

                ArrayList<HashMap<String, String>> gattCharacteristicGroupData =
                        new ArrayList<HashMap<String, String>>();
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();
                ArrayList<BluetoothGattCharacteristic> charas =
                        new ArrayList<BluetoothGattCharacteristic>();

                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    charas.add(gattCharacteristic);
                    HashMap<String, String> currentCharaData = new HashMap<String, String>();
                    uuid2 = gattCharacteristic.getUuid().toString();
                    currentCharaData.put(
                            LIST_NAME, SampleGattAttributes.lookup(uuid2, unknownCharaString));
                    currentCharaData.put(LIST_UUID, uuid2);
                    gattCharacteristicGroupData.add(currentCharaData);

                    if (gattCharacteristic.getUuid().toString().equals(SampleGattAttributes.NITE_CHARACTERISTIC_CONFIG_NOTI)) {
                        mBluetoothLeService.setCharacteristicNotification(gattCharacteristic, true);

                    }
                    if (gattCharacteristic.getUuid().toString().equals(SampleGattAttributes.NITE_CHARACTERISTIC_CONFIG_WRITE)) {

                        if (mGattCharacteristics != null) {
                            final BluetoothGattCharacteristic characteristic = gattCharacteristic;
                            final int charaProp = characteristic.getProperties();
                            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                                mNotifyCharacteristic = characteristic;
                                mBluetoothLeService.setCharacteristicNotification(
                                        characteristic, true);
                                characteristic.setValue("");
                                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                                mBluetoothLeService.writeCharacteristic(characteristic);
                            }
                            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                                // If there is an active notification on a characteristic,
                                // clear it first
                                if (mNotifyCharacteristic != null) {
                                    mBluetoothLeService.setCharacteristicNotification(
                                            mNotifyCharacteristic, false);
                                    mNotifyCharacteristic = null;
                                }

                                mBluetoothLeService.readCharacteristic(characteristic);
                            }
                            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                mNotifyCharacteristic = characteristic;

                                mBluetoothLeService.setCharacteristicNotification(
                                        characteristic, true);
                            }
                        }

                    }


                }
                mGattCharacteristics.add(charas);
                gattCharacteristicData.add(gattCharacteristicGroupData);
            }


        }
    }


    /**
     * Turns each pair of upper-case hex digits into one byte, e.g. "5B0A" gives 0x5B and 0x0A; a
     * single trailing character is ignored.
     */
    public byte[] hexStr2Bytes(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;

        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return bytes;
    }


    /**
     * Writes the collected blocks of one file and moves the download on. It holds the activity's
     * lock, the same one the synchronized frame handlers use, so no frame is handled while it
     * writes and picks the next file.
     */
    class writeFileThread extends Thread {
        String filePath;
        List<String> datas;

        public writeFileThread(String filePath, List<String> datas) {
            this.datas = datas;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            synchronized (MainNitelinkActivity.this) {
                try {
                    File f = new File(filePath);
                    if (!f.exists()) {
                        f.createNewFile();
                    }

                    // The stream truncates, so a file fetched again replaces the old one instead
                    // of growing.
                    OutputStream out = new FileOutputStream(f, false);

                    for (int i = 0; i < datas.size(); i++) {
                        byte[] target = hexStr2Bytes(datas.get(i));
                        out.write(target);
                    }

                    out.close();
                    // datas is the same list object as blockStrList, so this empties the buffer
                    // for the next file.
                    blockStrList.clear();

                    // The .sif conversion runs on its own thread once the .gnf file is closed.
                    writesifFileThread wsift = new writesifFileThread(filePath);
                    wsift.start();

                } catch (Exception e) {
                    e.printStackTrace();
                    blockStrList.clear();
                }

                // More files remain: advance and fetch the next one that is missing or outdated,
                // as goe1Process does.
                if (readFileNamesNumber < fileNames.size()) {
                    ++readFileNamesNumber;


                    final String directoryPath = SDCardScanner.getStorgePath(MainNitelinkActivity.this).getPath() + "/ntsleepData/gnfData/";
                    for (int i = readFileNamesNumber - 1; i < fileNames.size(); i++) {

                        File mfile = new File(directoryPath + fileNames.get(readFileNamesNumber - 1));

                        if (!mfile.exists()) {
                            byte numByte = (byte) (readFileNamesNumber & 0xff);
                            sendCommand(new BLECommand().getFilesdata(numByte));
                            break;
                        } else {
                            boolean redownload;
                            redownload = new FileSizeCompareHelper().needDownFileAgain( e2SubstrList.get(readFileNamesNumber - 1),mfile.length() );
                            if (redownload) {
                                byte numByte = (byte) (readFileNamesNumber & 0xff);
                                sendCommand(new BLECommand().getFilesdata(numByte));
                                break;
                            }
                            readFileNamesNumber++;
                        }
                    }
                } else {
                    // Last file done: reset the counter and flags, and let the main thread hide
                    // the progress text through message 7.
                    readFileNamesNumber = 1;
                    blockStrList.clear();
                    newDataAvailable = false;
                    CurStatePres.needsPres = false;

                    Message message = new Message();
                    message.what = 7;
                    myHandler.sendMessage(message);
                }
            }
        }
    }


    /**
     * Converts one .gnf file into a .sif file in ntsleepData/sifData, named after the .gnf file
     * with its date normalized and the validity flag added.
     */
    class writesifFileThread extends Thread {
        String gnfPath;

        public writesifFileThread(String gnfPath) {
            this.gnfPath = gnfPath;
        }

        @Override
        public void run() {
            File SDDir = SDCardScanner.getStorgePath(MainNitelinkActivity.this);
            String siffilePath = SDDir.getPath() + "/ntsleepData/sifData/";

            File file = new File(siffilePath); //创建文件路径
            if (!file.exists())     //判断文件是否存在
            {
                try {
                    file.mkdirs();
                } catch (Exception e) {

                }
            }

            try {
                // convert the gnf file into sif data; the last element holds the validity flag
                ParseGnftoSif ps = new ParseGnftoSif();
                String[] siflist = ps.parse(gnfPath);

                // Text between /gnfData/ and .gnf: the yymmddhhmmss timestamp, an underscore, the
                // type and four trailing characters.
                String timestamp = gnfPath.substring(gnfPath.indexOf("/gnfData/") + "/gnfData/".length(), gnfPath.indexOf(".gnf"));
                // last four characters: begin/end numbers, status and sensitivity
                String foot = timestamp.substring(timestamp.length()-4,timestamp.length());
                int year = Integer.parseInt(timestamp.substring(0,2)) + 2000;
                int month = Integer.parseInt(timestamp.substring(2,4)) - 1;
                int day = Integer.parseInt(timestamp.substring(4,6));
                int hour = Integer.parseInt(timestamp.substring(6,8));
                int minute = Integer.parseInt(timestamp.substring(8,10));
                int second = Integer.parseInt(timestamp.substring(10,12));
                Calendar calendar = Calendar.getInstance();
                // Calendar fields are lenient, so an out-of-range day moves into the next month,
                // e.g. month 01 day 32 becomes month 02 day 01; the year keeps the parsed value.
                calendar.set(year,month,day,hour,minute,second);
                year = year - 2000;
                month = calendar.get(Calendar.MONTH)+1;
                day = calendar.get(Calendar.DATE);

                // ParseGnftoSif returns the lines followed by a validity flag as the last element;
                // only the lines are written, each followed by two CR LF pairs.
                String validstr = siflist[siflist.length - 1];
                timestamp = ""+(year<10?"0"+year:year)+(month<10?"0"+month:month)+(day<10?"0"+day:day)
                        +(hour<10?"0"+hour:hour)+(minute<10?"0"+minute:minute)+(second<10?"0"+second:second)+"_LEGACY"+foot+validstr;
                String sifName = timestamp + ".sif";
                File f = new File(siffilePath + sifName);
                OutputStream out = new FileOutputStream(f, false);

                for (int i = 0; i < siflist.length - 1; i++) {
                    out.write(siflist[i].getBytes());
                    out.write(0x0D);
                    out.write(0x0A);
                    out.write(0x0D);
                    out.write(0x0A);
                }

                out.close();

                if (validstr.equals("1")) // valid file: notify that sync finished
                {
                    Message message = new Message();
                    message.what = 1;
                    myHandler.sendMessage(message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Picks the fragment class by comparing the title with the localized page titles; any other
     * title, the profile title included, gives MySettingFragment. Title and layout travel as
     * arguments.
     */
    public Fragment newInstance(String title, int layout) {
        Bundle args = new Bundle();
        Fragment f;

        if (title.equals(getResources().getString(R.string.my_goodnite))) {
            f = new MyGoodniteFragment();
        } else if (title.equals(getResources().getString(R.string.my_report))) {
            f = new ChartFragment();
        } else if (title.equals(getResources().getString(R.string.compare))) {
            f = new CompareFragment();
        } else {
            f = new MySettingFragment();
        }

        args.putString("title", title);
        args.putInt("layout", layout);
        f.setArguments(args);
        return f;
    }


    /**
     * The order of these pages fixes the positions used in onPageSelected: 0 goodnite, 1 report, 2
     * compare, 3 profile.
     */
    private void configFragment() {
        list.add(newInstance(getResources().getString(R.string.my_goodnite), R.layout.fragment_mygoodnite));
        list.add(newInstance(getResources().getString(R.string.my_report), R.layout.fragment_content_layout));
        list.add(newInstance(getResources().getString(R.string.compare), R.layout.comparefragment));
        list.add(newInstance(getResources().getString(R.string.my_profile), R.layout.fragment_my_setting));

        group_tab_layout = (TabGroupView) findViewById(R.id.group_tab_layout);
        group_tab_layout.setOnItemClickListener(this);

        tab_main = (TabView) findViewById(R.id.tab_goodnite);
        tab_friedns = (TabView) findViewById(R.id.tab_friedns);

        pagerAdapter = new FragmentVPAdapter(getSupportFragmentManager(),
                (ArrayList<Fragment>) list);
        view_pager.setAdapter(pagerAdapter);

        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                group_tab_layout.onPageScrolling(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                group_tab_layout.setCurrentItem(mPosition);
                if (position == 0) {
                    toolbar.setTitle("  "+getResources().getString(R.string.my_goodnite));
                    // Showing the first page asks it to redraw through the "mygoodniteRefresh"
                    // broadcast.
                    notifyMygoodniteToRefresh();

                } else if (position == 1) {
                    toolbar.setTitle("  "+getResources().getString(R.string.my_report));
                    // Opening the report page counts as having seen the new data.
                    newDataAvailable = false;
                } else if (position == 2) {
                    toolbar.setTitle("  "+getResources().getString(R.string.compare));
                } else {
                    toolbar.setTitle("  "+getResources().getString(R.string.my_profile));
                }
            }
        });
    }


    /**
     * Descends into subdirectories and adds up only the lengths of files.
     */
    public long getFileSize(File f) throws Exception {//取得文件夹大小
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    public void showToast(String note) {
        Toast.makeText(this, note, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String note) {
        Toast.makeText(this, note, Toast.LENGTH_LONG).show();
    }

    /**
     * Treats the whole frame, checksum included, as bytes and accepts it when checksum() gives
     * 0x00 or 0xFF.
     */
    public boolean stringCheckSum(String checkstr) {

        byte[] result = new byte[checkstr.length() / 2];
        for (int i = 0; i < checkstr.length() / 2; i++) {
            result[i] = (byte) (Integer.parseInt(checkstr.substring(i * 2, (i * 2) + 2), 16) & 0xff);
        }

        byte sum = checksum(result);

        return ((sum & 0xFF) == 0) || ((sum & 0xFF) == 0xFF);
    }

    /**
     * Adds the one's complement of each byte, then folds the carry above the low byte back into
     * it. For bytes 01 and 02: FE + FD = 0x1FB, carry 1, low byte FB plus 1 gives FC, which
     * stringCheckSum rejects.
     */
    public byte checksum(byte[] dataByte) {
        int temp = 0;
        for (int i = 0; i < dataByte.length; i++) {
            temp = temp + (~dataByte[i] & 0xff);
        }
        byte check_sum = (byte) (temp >> 8);
        temp = (byte) temp;
        temp += check_sum;
        temp = (byte) temp;

        return (byte) (temp & 0xff);
    }


    /**
     * Actions handled by mGattUpdateReceiver: the four GATT events, adapter state changes and the
     * app's own "CONNECTBLE" request.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter
                .addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter
                .addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("CONNECTBLE");
        return intentFilter;
    }

    public AttrBean getAttrBean() {
        return attrBean;
    }

    public void setAttrBean(AttrBean attrBean) {
        this.attrBean = attrBean;
    }

    /**
     * The flag keeps registration and unregistration paired, since unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    public void unregisterGattUpdateReceiver() {
        if (true == this.g_GattUpdateReceiver_registered) {
            unregisterReceiver(mGattUpdateReceiver);
            this.g_GattUpdateReceiver_registered = false;
        }
    }

    /**
     * Called on every connection attempt; the flag makes repeated calls register only once.
     */
    public void registerGattUpdateReceiver() {
        if (false == this.g_GattUpdateReceiver_registered) {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            this.g_GattUpdateReceiver_registered = true;
        }
    }


    /**
     * Routes broadcasts: CONNECTBLE starts a connection attempt, adapter off or on shows or hides
     * the alert, and everything else goes to dealWithAction.
     */
    BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (action.equals("CONNECTBLE")) {
                Touch_to_connect_action(R.id.action_title);
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Logger.i("BluetoothAdapter.ACTION_STATE_CHANGED.");
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    Logger.i("BluetoothAdapter.STATE_OFF");
                    connectionLostBluetoothalertbox(true);

                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    Logger.i("BluetoothAdapter.STATE_ON");
                    connectionLostBluetoothalertbox(false);

                }
            } else {

                dealWithAction(intent, action);

            }
        }
    };


    /**
     * On a background thread, creates ntsleepData and its firmware folder, deletes every file in
     * that folder whose name does not contain the bundled firmware name, and copies that firmware
     * asset when it is missing or its size differs. IO errors are only printed.
     */
    public void copyFiles() {

        new Thread(new Runnable() {
            public void run() {
                try {
                    File SDDir = SDCardScanner.getStorgePath(MainNitelinkActivity.this);
                    String basicdir = SDDir.getPath() + "/ntsleepData/";
                    String firmwarePath = SDDir.getPath() + "/ntsleepData/firmware/";
                    String firmware71Path = SDDir.getPath() + "/ntsleepData/firmware/" + FileUtil.old_firmware_7x_name;

                    File basic = new File(basicdir);
                    File fm = new File(firmwarePath);
                    File f71 = new File(firmware71Path);

                    AssetManager am = MainNitelinkActivity.this.getAssets();
                    InputStream input;
                    FileOutputStream output;

                    if (!basic.exists()) {
                        basic.mkdirs();
                    }
                    if (!fm.exists()) {
                        fm.mkdirs();
                    } else {
                        File[] old_file_names = fm.listFiles();
                        if(old_file_names != null){
                            for(int i = 0; i < old_file_names.length; i++){
                                if(!old_file_names[i].getName().contains(FileUtil.old_firmware_7x_name)){
                                    old_file_names[i].delete();
                                }
                            }
                        }
                    }

                    if (!f71.exists()) {
                        input = am.open(FileUtil.old_firmware_7x_name);
                        output = new FileOutputStream(firmware71Path);

                        int in;
                        in = input.read();
                        while (in != -1) {
                            output.write(in);
                            in = input.read();
                        }

                        input.close();
                        output.close();

                    } else { //如果文件已经存在,读取文件长度
                        input = am.open(FileUtil.old_firmware_7x_name);
                        // The asset's available() count serves as its size here and is compared
                        // with the stored file length.
                        if (input.available() != f71.length()) {
                            output = new FileOutputStream(firmware71Path);

                            int in;
                            in = input.read();
                            while (in != -1) {
                                output.write(in);
                                in = input.read();
                            }

                            input.close();
                            output.close();
                        } else {
                            input.close();
                        }
                    }

                } catch (IOException e) {
                    System.out.println(e.toString());
                }
            }
        }).start();

    }


    // 创建加载对话框
    public Dialog createLoadingDialog(Context context) {
        // Stores the dialog in loadingDialog so the frame handlers can close it; a five-second
        // timer on myHandler closes it if they have not.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局

        loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout);// 设置布局
        loadingDialog.show();

        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        }, 5000);

        return loadingDialog;
    }


    /**
     * Replaces any pending timeout with a new eight-second one. If the link is still down when it
     * fires, the UI thread resets state, forgets the saved device and finishes; if connected, the
     * timer is cancelled. Nothing is scheduled in the data-only view or after a service-side
     * disconnect.
     */
    private void startConnectTimer() {
        if (!isOnlyDataView && !isDisconnectedFromService) {
            if (mConnectTimer != null) {
                mConnectTimer.cancel();
            }
            mConnectTimer = new Timer();
            mConnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!mBLEConnected) {

                        Log.v("ble", "connection time out");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setBluetoothDisplayStatus(false);
                                progressBar.setVisibility(View.GONE);

                                attrBean = null;

                                CurStatePres.needsPres = false;
                                hasGetFileListAfterCon = false;
                                hasSubmittedDataDisplay = false;

                                firmversion_st = "";
                                hardversion_st = "";
                                firmware_set = false;
                                hardware_set = false;

                                editor.remove("BLEMAC");
                                editor.remove("AUTOCONNCET");
                                editor.commit();

                                finish();

                            }
                        });

                    } else {
                        mConnectTimer.cancel();
                    }

                    // Cleared whether or not the connection succeeded.
                    isOngoing = false;
                }
            }, 8000);
        }
    }


    /**
     * Returns attrBean after calling validateAttrBeanData on it, or null when nothing has been
     * read since the last reset.
     */
    public AttrBean getAttrBeanData() {
        if (null != attrBean) {
            attrBean.validateAttrBeanData();
        }

        return attrBean;
    }


    /**
     * Asks the main page, through the "mygoodniteRefresh" broadcast, to redraw.
     */
    private void notifyMygoodniteToRefresh() {
        Intent intentBLECmd = new Intent("mygoodniteRefresh");
        sendBroadcast(intentBLECmd);
    }


    /**
     * Turns each hex pair into the character with that code.
     */
    private String convertHexSer2StrSer(String hexStr) {

        StringBuilder output = new StringBuilder();
        for (int i = 0; i < hexStr.length(); i+=2) {
            String str = hexStr.substring(i, i+2);
            output.append((char)Integer.parseInt(str, 16));
        }

        return output.toString();
    }



    /**
     * Only the skip-connection indicator is handled; a tap offers to forget the saved device.
     */
    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.skip_connection_ind: {
                this.showForgetDisconn();
                break;
            }
            default:
                break;
        }
    }


}
