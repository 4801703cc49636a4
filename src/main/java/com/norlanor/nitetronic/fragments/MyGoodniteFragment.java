package com.norlanor.nitetronic.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caltemex.cysmart.HomePageActivity;
import com.norlanor.nitetronic.activities.MainNitelinkActivity;
import com.norlanor.nitetronic.activities.RecordTimeActivity2;
import com.norlanor.nitetronic.bean.AttrBean;
import com.norlanor.nitetronic.bean.CurStatePres;
import com.norlanor.nitetronic.helper.FileUtil;
import com.norlanor.nitetronic.helper.SDCardScanner;
import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.services.BluetoothLeService;
import com.norlanor.nitetronic.ui.bottommenu.StateFragment;
import com.norlanor.nitetronic.utils.urlconfig.BLECommand;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class MyGoodniteFragment extends StateFragment implements View.OnClickListener {
    //Define member variables
    private static String AVAILABLE_FIRMWARE_VERSION = "1.4.0";
    /**
     * Firmware strings at or above this one hide the update label even when the row stays enabled.
     * String.compareTo works character by character, so "1.3.2" is at or above "1.3.0" and its
     * label is hidden, while it is still below "1.4.0" and keeps the row clickable.
     */
    private static String NO_UPDATE_INDICATION_FIRMWARE_VERSION = "1.3.0";
    /**
     * Created in onCreateView on the thread that inflates the view. doubleCheck and the switch's
     * delayed repeat sends post to it, so neither may run before onCreateView. Its handleMessage
     * drops every message code.
     */
    private Handler handler;
    private LinearLayout m_ll_reset_goodnite, m_ll_about_goodnite, m_ll_firmware_update, m_ll_disconnect_from, m_ll_schedule_time;
    private TextView m_tv_hardware_ver_num, m_tv_firmware_ver_num, m_tv_recordingStatus, m_tv_firmware_update;
    private TextView m_tv_active_on_off, m_tv_sens_val, m_tv_inflation_val, m_textClock_start, m_textClock_end;
    private TextView m_tv_serial_num_val;
    private TextView m_tv_new_data;
    private SeekBar m_seekBar_sensitivity, m_seekBar_inflation;
    private Switch m_switch_active_on_off;

    private SharedPreferences mySharedPreferences;
    private boolean needUpdate = true;
    /**
     * Filled in onViewCreated from the "bleconfig" preferences file. The firmware-update path
     * opens the same file on its own instead of using this field.
     */
    public SharedPreferences sharedPreferences;
    /**
     * The host activity, saved in onAttach. Every receiver registration, broadcast, dialog and
     * preference lookup in this fragment goes through it, so it must be set before onCreateView
     * runs.
     */
    private Context context;
    /**
     * Non-cancelable progress dialog shown while the device erases its files. A new one is created
     * on each confirmed reset and dismissed by the delayed task 40 s later.
     */
    private ProgressDialog resetProgress;
    public float firmwareNo;


    private int workmodeCode = 0;
    /**
     * Read when the reset wait ends, together with the static connection flag, to pick which
     * dialog branch is built.
     */
    private boolean erasevalue = false;
    public String begin, end, level;

    /**
     * doubleCheck reads this two seconds after a command: while it is false, the command is sent
     * one more time.
     */
    private boolean hasd6response = false;
    private boolean g_active_refresh_delay = false;
    /**
     * Holds the result of the last refresh's version check. disable hides the update row and
     * label, and enable has only this flag to restore them.
     */
    private boolean m_need_firmware_update = false;

    /**
     * Created together with the fragment object and used for the delayed firmware, reset and
     * schedule tasks. It is separate from handler, which exists only after onCreateView.
     */
    final Handler myHandler = new Handler();

    /**
     * Keeps the attaching activity as the context for the rest of the lifecycle; onCreateView
     * relies on it to register the receivers.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Re-syncs the controls with the activity's static connection flag each time the fragment
     * comes to the front. This is independent of the connect and disconnect broadcasts handled
     * below.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MainNitelinkActivity.mBLEConnected) {
            enable();
        } else {
            disable();
        }
    }


    /**
     * Switches the controls on or off when one of the two connection actions from
     * makeGattUpdateIntentFilter arrives. Any other action is ignored.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                enable();
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                disable();
            }
        }
    };

    //Refresh The BroadCast Request
    private final BroadcastReceiver mRefreshBroadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws from the activity's bean each time the "mygoodniteRefresh" action arrives.
            // getAction() is dereferenced first, which holds for any intent matched by this
            // receiver's filter since that filter requires an action.
            if (intent.getAction().equals("mygoodniteRefresh")) {
                System.out.println("------MainActivity notifies the myGoodnite GUI to refresh -------");
                refreshMyGoodniteDisplay();
            }
        }
    };

    /**
     * Listens for "syncFilter" broadcasts and can only show the new-data label. The label is
     * hidden again by its own click or by disable.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainNitelinkActivity nl_activity = (MainNitelinkActivity)getActivity();

            if (true == nl_activity.newDataAvailable) {
                m_tv_new_data.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Copies every non-null field of the activity's AttrBean into the widgets; a null bean changes
     * nothing. Because it calls scheduleTimeAcquired, a refresh also sends a record start or end
     * command, so handler must already exist, which means this must run after onCreateView.
     */
    void refreshMyGoodniteDisplay() {
        MainNitelinkActivity nl_activity = (MainNitelinkActivity)getActivity();
        AttrBean myAttrBean = nl_activity.getAttrBeanData();
        if (myAttrBean != null) {
            System.out.println("###############  refreshMyGoodniteDisplay triggerred"
                    + ", and property value:" + myAttrBean.toString() + "\r\n");

            //::: Set the Schedule Time :::
            String startTime = myAttrBean.getRecord_Start_Time();
            String endTime   = myAttrBean.getRecord_End_Time();

            // Stored times begin with hhmmss (see onActivityResult), so characters 0–2 and 2–4 are
            // hours and minutes: a stored "445566223311" shows as 44:55. Both strings need at
            // least four characters.
            if ( (null != startTime) && (null != endTime) )
            {
                m_textClock_start.setText(startTime.substring(0,2) + ":"+startTime.substring(2,4));
                m_textClock_end.setText(endTime.substring(0,2) + ":" +endTime.substring(2,4));
                scheduleTimeAcquired(startTime, endTime);
            }

            //::: Update the Active value :::
            if (myAttrBean.getPillow_Action_Active() != null) {
                // Only the code "01" counts as on; every other code, including unexpected ones,
                // shows off.
                m_tv_active_on_off.setVisibility(View.VISIBLE);
                if (myAttrBean.getPillow_Action_Active().equals("01")) { // ON
                    m_switch_active_on_off.setChecked(true);
                    m_tv_active_on_off.setText(getResources().getString(R.string.active_ON));
                } else { // OFF
                    m_switch_active_on_off.setChecked(false);
                    m_tv_active_on_off.setText(getResources().getString(R.string.active_OFF));
                }
            }

            //::: Update the Sensitivity value :::
            if (myAttrBean.getRecog_sens_Level() != null) {
                // Sensitivity codes run opposite to the bar: "00" sits at progress 4, "03" at 1,
                // and any other code falls to 0. Setting progress here fires the bar's listener,
                // but the bean already holds the matching code, so that listener sends no command.
                m_tv_sens_val.setVisibility(View.VISIBLE);
                if (myAttrBean.getRecog_sens_Level().equals("00")) {
                    m_seekBar_sensitivity.setProgress(4);
                    m_tv_sens_val.setText(getResources().getString(R.string.gn_ultra_high));
                } else if (myAttrBean.getRecog_sens_Level().equals("01")) {
                    m_seekBar_sensitivity.setProgress(3);
                    m_tv_sens_val.setText(getResources().getString(R.string.gn_high));
                } else if (myAttrBean.getRecog_sens_Level().equals("02")){
                    m_seekBar_sensitivity.setProgress(2);
                    m_tv_sens_val.setText(getResources().getString(R.string.gn_middle));
                } else if (myAttrBean.getRecog_sens_Level().equals("03")) {
                    m_seekBar_sensitivity.setProgress(1);
                    m_tv_sens_val.setText(getResources().getString(R.string.gn_low));
                } else {
                    m_seekBar_sensitivity.setProgress(0);
                    m_tv_sens_val.setText(getResources().getString(R.string.gn_ultra_low));
                }
            }

            //::: Update the Inflation value :::
            if (myAttrBean.getPillow_Holding_Level() != null) {
                // Holding level maps straight onto progress, "00"→0 through "03"→3, and any other
                // code is shown at 4. As with sensitivity, the listener this fires finds the bean
                // unchanged and sends nothing.
                m_tv_inflation_val.setVisibility(View.VISIBLE);
                if (myAttrBean.getPillow_Holding_Level().equals("00")) {
                    m_seekBar_inflation.setProgress(0);
                    m_tv_inflation_val.setText(getResources().getString(R.string.gn_ultra_low));
                } else if (myAttrBean.getPillow_Holding_Level().equals("01")) {
                    m_seekBar_inflation.setProgress(1);
                    m_tv_inflation_val.setText(getResources().getString(R.string.gn_low));
                } else if (myAttrBean.getPillow_Holding_Level().equals("02")){
                    m_seekBar_inflation.setProgress(2);
                    m_tv_inflation_val.setText(getResources().getString(R.string.gn_middle));
                } else if (myAttrBean.getPillow_Holding_Level().equals("03")) {
                    m_seekBar_inflation.setProgress(3);
                    m_tv_inflation_val.setText(getResources().getString(R.string.gn_high));
                } else {
                    m_seekBar_inflation.setProgress(4);
                    m_tv_inflation_val.setText(getResources().getString(R.string.gn_ultra_high));
                }
            }

            //::: Update the Pillow Hardware version :::
            if (myAttrBean.getPillow_hardware() != null) {
                this.m_tv_hardware_ver_num.setText(myAttrBean.getPillow_hardware());
            }

            //::: Update the Pillow Firmware version :::
            if (myAttrBean.getPillow_firmware() != null) {
                // The following checks compare version strings as text, not as numbers. A string
                // below "1.4.0" enables the update row and shows its label; otherwise both are
                // turned off and m_need_firmware_update is cleared.
                this.m_tv_firmware_ver_num.setText(myAttrBean.getPillow_firmware());

                /** If the firmware lags behind, need to update the firmware !!!! */
                if (myAttrBean.getPillow_firmware().compareTo(AVAILABLE_FIRMWARE_VERSION) < 0)
                {
                    m_need_firmware_update = true;

                    this.m_ll_firmware_update.setEnabled(true);
                    this.m_tv_firmware_update.setVisibility(View.VISIBLE);
                }
                else
                {
                    m_need_firmware_update = false;

                    this.m_ll_firmware_update.setEnabled(false);
                    this.m_tv_firmware_update.setVisibility(View.INVISIBLE);
                }

                // This runs after the branch above, so for versions from "1.3.0" up to just below
                // "1.4.0" the row stays enabled but its label is hidden again.
                if (myAttrBean.getPillow_firmware().compareTo(NO_UPDATE_INDICATION_FIRMWARE_VERSION) >= 0)
                {
                    this.m_tv_firmware_update.setVisibility(View.INVISIBLE);
                }


            }

            //::: Update the Work Mode :::
            if (myAttrBean.getPillow_workMode() != null) {
                if ( (!myAttrBean.getPillow_workMode().equals("00"))
                        && (!myAttrBean.getPillow_workMode().equals("05"))
                        && (!myAttrBean.getPillow_workMode().equals("02")) ) {
                    if (myAttrBean.getPillow_workMode().equals("07")) {
                    }
                }
            }

            if (myAttrBean.getPillow_serialNum() != null) {
                this.m_tv_serial_num_val.setText(myAttrBean.getPillow_serialNum());
            }
        }
    }

    /**
     * These action strings must match the ones tested in mGattUpdateReceiver exactly, or
     * broadcasts will reach the receiver and be ignored.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }

    /**
     * This single action must match the string compared in mRefreshBroadReceiver.
     */
    private IntentFilter makeRefreshGoodniteIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mygoodniteRefresh");
        return intentFilter;
    }

    /**
     * Unregisters the three receivers that onCreateView registered on the same context. Each view
     * creation registers them again, so the pairing must stay one to one: unregisterReceiver
     * throws for a receiver that is not registered.
     */
    @Override
    public void onDestroyView() {
        context.unregisterReceiver(mRefreshBroadReceiver);
        context.unregisterReceiver(mGattUpdateReceiver);
        context.unregisterReceiver(syncReceiver);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mygoodnite, container, false);

        // Receivers are registered before the views are looked up. Broadcasts registered this way
        // are delivered on the main thread, so they cannot run until this method returns with all
        // fields set.
        context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        context.registerReceiver(mRefreshBroadReceiver, this.makeRefreshGoodniteIntentFilter());

        //::: registe the receiver for synchronizing :::
        IntentFilter syncFilter = new IntentFilter("syncFilter");
        context.registerReceiver(syncReceiver, syncFilter);

        // Only this handler's queue is used: doubleCheck sends status codes 0, 1 and 2, which the
        // empty switch drops, and the delayed repeat sends are posted as Runnables.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    default:
                        break;
                }
            }
        };

        // Views must be found before the listeners below are attached. As a result, the
        // setProgress(0) calls inside initViews run before any seek bar listener exists and send
        // nothing.
        this.initViews(rootView);

        //::: Update the "Active" value :::
        m_switch_active_on_off.setOnClickListener(new View.OnClickListener() {
            // A tap reads the switch's new checked state, sends it to the device and stores it in
            // the bean. Nothing is sent or changed while the activity has no bean yet.
            @Override
            public void onClick(View v) {

                MainNitelinkActivity nl_activity = (MainNitelinkActivity)getActivity();
                AttrBean myAttrBean = nl_activity.getAttrBeanData();
                if (myAttrBean != null) {

                    m_tv_active_on_off.setVisibility(View.VISIBLE);
                    if (true == m_switch_active_on_off.isChecked())
                    {
                        // Sends the on command (value 1), then sends the same bytes again
                        // unconditionally 1 s later through handler, so the device receives it
                        // twice even if the first send got through.
                        sendBLECommand(new BLECommand().changeTheActiveStateOfPillowByValue((byte) 1));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendBLECommand(new BLECommand().changeTheActiveStateOfPillowByValue((byte) 1));
                            }
                        }, 1000);  // timely double check


                        m_tv_active_on_off.setText(getResources().getString(R.string.active_ON));
                        // Writing the code into the bean keeps a later refresh from flipping the
                        // switch back to its old position.
                        myAttrBean.setPillow_Action_Active("01");

                        // :ZH: 如果是正在record, 需要stop 和 再start.
                        if (withinRecord()) {
                            // The restart sleeps, so it runs on its own thread: it ends recording
                            // and schedules a recheck, waits 3 s, then starts recording again with
                            // its own recheck.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    sendBLECommand(new BLECommand().setRecordEnd());
                                    doubleCheck(new BLECommand().setRecordEnd());
                                    try {
                                        Thread.sleep(3000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    sendBLECommand(new BLECommand().setRecordStart());
                                    doubleCheck(new BLECommand().setRecordStart());
                                }
                            }).start();
                        }
                    }
                    else
                    {
                        // Same pattern as the on branch, with value 0, including the repeat send
                        // after 1 s.
                        sendBLECommand(new BLECommand().changeTheActiveStateOfPillowByValue((byte) 0));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendBLECommand(new BLECommand().changeTheActiveStateOfPillowByValue((byte) 0));
                            }
                        }, 1000);  // timely double check


                        m_tv_active_on_off.setText(getResources().getString(R.string.active_OFF));
                        myAttrBean.setPillow_Action_Active("00");

                        // :ZH: 如果是正在record, 需要stop 和 再start.
                        if (withinRecord()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Sets the shared CurStatePres flag before the stop, a step
                                    // the on branch does not take.
                                    CurStatePres.isEndStart = true;
                                    sendBLECommand(new BLECommand().setRecordEnd());
                                    doubleCheck(new BLECommand().setRecordEnd());
                                    try {
                                        Thread.sleep(3000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    sendBLECommand(new BLECommand().setRecordStart());
                                    doubleCheck(new BLECommand().setRecordStart());
                                }
                            }).start();
                        }
                    }
                }
            }
        });

        // The bar's progress is reversed into a sensitivity code. A command goes out only when
        // that code differs from the one in the bean, and the bean and label are updated on every
        // call.
        m_seekBar_sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int sens_progressChanged = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                MainNitelinkActivity nl_activity = (MainNitelinkActivity)getActivity();
                AttrBean myAttrBean = nl_activity.getAttrBeanData();
                if (myAttrBean != null) {

                    //Note: the seek bar runs opposite to the sensitivity level, so it needs the reverse-calculation
                    int control_progress = 4 - progress;

                    // curProgress is the bean's current level as a number, or 10 when unknown. A
                    // slider position never yields 10, so the first move after an unknown level
                    // always sends a command.
                    int curProgress;
                    if (myAttrBean.getRecog_sens_Level() != null) {
                        if (myAttrBean.getRecog_sens_Level().equals("00")) {
                            curProgress = 0;
                        } else if (myAttrBean.getRecog_sens_Level().equals("01")) {
                            curProgress = 1;
                        } else if (myAttrBean.getRecog_sens_Level().equals("02")) {
                            curProgress = 2;
                        } else if (myAttrBean.getRecog_sens_Level().equals("03")) {
                            curProgress = 3;
                        } else {
                            curProgress = 4;
                        }
                    } else {
                        curProgress = 10;
                    }

                    // Only a real change is sent. For example, dragging to progress 1 gives
                    // control_progress 3: if the bean already says "03", nothing goes out;
                    // otherwise byte 3 is sent.
                    if (curProgress != control_progress) {
                        sendBLECommand(new BLECommand().changeTheRecognitionSensitivityById((byte) (control_progress & 0xFF)));

                        // :ZH: 如果是正在record, 需要stop 和 再start.
                        if (withinRecord()) {
                            // Waits 1 s after the sensitivity command before stopping, then 3 s
                            // before restarting. An exception during that part skips straight to
                            // the restart.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        CurStatePres.isEndStart = true;
                                        sendBLECommand(new BLECommand().setRecordEnd());
                                        doubleCheck(new BLECommand().setRecordEnd());
                                        Thread.sleep(3000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    sendBLECommand(new BLECommand().setRecordStart());
                                    doubleCheck(new BLECommand().setRecordStart());
                                }
                            }).start();
                        }
                    }

                    // The bean is updated even when no command was sent, so it always matches the
                    // slider, including after programmatic setProgress calls.
                    m_tv_sens_val.setVisibility(View.VISIBLE);
                    if (control_progress == 0) {
                        myAttrBean.setRecog_sens_Level("00");
                        m_tv_sens_val.setText(getResources().getString(R.string.gn_ultra_high));
                    } else if (1 == control_progress) {
                        myAttrBean.setRecog_sens_Level("01");
                        m_tv_sens_val.setText(getResources().getString(R.string.gn_high));
                    } else if (2== control_progress) {
                        myAttrBean.setRecog_sens_Level("02");
                        m_tv_sens_val.setText(getResources().getString(R.string.gn_middle));
                    } else if (3== control_progress) {
                        myAttrBean.setRecog_sens_Level("03");
                        m_tv_sens_val.setText(getResources().getString(R.string.gn_low));
                    } else {
                        // Every control_progress other than 0 to 3 is stored as "04" and shown
                        // with the ultra-low text.
                        myAttrBean.setRecog_sens_Level("04");
                        m_tv_sens_val.setText(getResources().getString(R.string.gn_ultra_low));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The bar's progress maps directly to the holding level. A command is sent only when the
        // level differs from the bean, and the bean and label are updated on every call.
        m_seekBar_inflation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int inf_progressChanged = 2;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainNitelinkActivity nl_activity = (MainNitelinkActivity)getActivity();
                AttrBean myAttrBean = nl_activity.getAttrBeanData();
                if (myAttrBean != null) {

                    // Same unknown marker of 10 as the sensitivity bar, so the first move after an
                    // unknown level always sends.
                    int curProgress;
                    if (myAttrBean.getPillow_Holding_Level() != null) {
                        if (myAttrBean.getPillow_Holding_Level().equals("00")) {
                            curProgress = 0;
                        } else if (myAttrBean.getPillow_Holding_Level().equals("01")) {
                            curProgress = 1;
                        } else if (myAttrBean.getPillow_Holding_Level().equals("02")) {
                            curProgress = 2;
                        } else if (myAttrBean.getPillow_Holding_Level().equals("03")) {
                            curProgress = 3;
                        } else {
                            curProgress = 4;
                        }
                    } else {
                        curProgress = 10;
                    }

                    // No reversal here: progress 2 sends byte 2 and is stored as "02".
                    if (curProgress != progress) {
                        sendBLECommand(new BLECommand().changeTheHoldingTimeStateOfPillowByValue((byte) (progress & 0xFF)));
                    }

                    m_tv_inflation_val.setVisibility(View.VISIBLE);
                    if (progress == 0) {
                        myAttrBean.setPillow_Holding_Level("00");
                        m_tv_inflation_val.setText(getResources().getString(R.string.gn_ultra_low));
                    } else if (1==progress) {
                        myAttrBean.setPillow_Holding_Level("01");
                        m_tv_inflation_val.setText(getResources().getString(R.string.gn_low));
                    } else if (2==progress) {
                        myAttrBean.setPillow_Holding_Level("02");
                        m_tv_inflation_val.setText(getResources().getString(R.string.gn_middle));
                    } else if (3==progress) {
                        myAttrBean.setPillow_Holding_Level("03");
                        m_tv_inflation_val.setText(getResources().getString(R.string.gn_high));
                    } else {
                        myAttrBean.setPillow_Holding_Level("04");
                        m_tv_inflation_val.setText(getResources().getString(R.string.gn_ultra_high));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        return rootView;
    }

    private boolean withinRecord() {
        return false;
    }

    /**
     * Posts status 0 at once. After 2 s it reads hasd6response: if still false, it sends the same
     * bytes one more time and posts status 1, otherwise it posts status 2. Only one retry is made.
     * It uses handler, so it may be called from a worker thread but not before onCreateView.
     */
    private void doubleCheck(final byte[] cmd){
        Message message = new Message();
        //再次確認是否開始
        message.what = 0;
        handler.sendMessage(message);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!hasd6response) {
                    sendBLECommand(cmd);
                    Message message = new Message();
                    //還是沒有反應
                    message.what = 1;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 2 ;
                    handler.sendMessage(message);
                }
            }
        }, 2000);
    }

    /**
     * Locks the settings controls and hides every value label while no device is connected.
     * m_need_firmware_update is left untouched so enable can bring the update row back. The
     * disconnect row keeps its enabled state.
     */
    private void disable() {
        m_ll_reset_goodnite.setEnabled(false);
        m_ll_about_goodnite.setEnabled(false);
        m_ll_schedule_time.setEnabled(false);
        m_seekBar_sensitivity.setEnabled(false);
        m_seekBar_inflation.setEnabled(false);
        m_switch_active_on_off.setEnabled(false);
        m_tv_hardware_ver_num.setVisibility(View.INVISIBLE);
        m_tv_firmware_ver_num.setVisibility(View.INVISIBLE);

        m_tv_active_on_off.setVisibility(View.INVISIBLE);
        m_tv_sens_val.setVisibility(View.INVISIBLE);
        m_tv_inflation_val.setVisibility(View.INVISIBLE);
        m_tv_recordingStatus.setVisibility(View.INVISIBLE);

        m_tv_serial_num_val.setVisibility(View.INVISIBLE);
        m_textClock_start.setVisibility(View.INVISIBLE);
        m_textClock_end.setVisibility(View.INVISIBLE);

        m_ll_firmware_update.setEnabled(false);
        m_tv_firmware_update.setVisibility(View.INVISIBLE);

        m_tv_new_data.setVisibility(View.INVISIBLE);

    }

    /**
     * Re-enables the controls and shows the version, serial and schedule labels, but not the
     * active, sensitivity, inflation or recording labels. Those return only when
     * refreshMyGoodniteDisplay or scheduleTimeAcquired sets them.
     */
    public void enable() {
        m_ll_reset_goodnite.setEnabled(true);
        m_ll_about_goodnite.setEnabled(true);
        m_ll_schedule_time.setEnabled(true);
        m_seekBar_sensitivity.setEnabled(true);
        m_seekBar_inflation.setEnabled(true);
        m_switch_active_on_off.setEnabled(true);

        m_tv_hardware_ver_num.setVisibility(View.VISIBLE);
        m_tv_firmware_ver_num.setVisibility(View.VISIBLE);

        m_tv_serial_num_val.setVisibility(View.VISIBLE);
        m_textClock_start.setVisibility(View.VISIBLE);
        m_textClock_end.setVisibility(View.VISIBLE);

        if (m_need_firmware_update)
        {
            m_ll_firmware_update.setEnabled(true);
            this.m_tv_firmware_update.setVisibility(View.VISIBLE);
        }

        // The activity's newDataAvailable flag decides whether the new-data label comes back. The
        // label is never hidden here.
        MainNitelinkActivity nl_activity = (MainNitelinkActivity)getActivity();

        if (true == nl_activity.newDataAvailable) {
            m_tv_new_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up each widget, routes the four settings rows, the firmware row and the new-data label
     * to this fragment's onClick, and starts both bars at 0 with the value and status labels
     * hidden until real data arrives.
     */
    private void initViews(View rootView) {
        m_tv_recordingStatus = (TextView)rootView.findViewById(R.id.tv_recordingStatus);

        m_ll_reset_goodnite = (LinearLayout) rootView.findViewById(R.id.ll_reset_goodnite);
        m_ll_about_goodnite = (LinearLayout) rootView.findViewById(R.id.ll_about_goodnite);
        m_ll_disconnect_from = (LinearLayout) rootView.findViewById(R.id.ll_disconnect_from);
        m_ll_schedule_time = (LinearLayout) rootView.findViewById(R.id.ll_schedule_se);

        m_ll_reset_goodnite.setOnClickListener(this);
        m_ll_about_goodnite.setOnClickListener(this);
        m_ll_disconnect_from.setOnClickListener(this);
        m_ll_schedule_time.setOnClickListener(this);

        m_tv_active_on_off = (TextView) rootView.findViewById(R.id.tv_active_on_off);
        m_tv_hardware_ver_num = (TextView) rootView.findViewById(R.id.tv_hardware_ver_num);
        m_tv_firmware_ver_num = (TextView) rootView.findViewById(R.id.tv_software_ver_num);
        m_ll_firmware_update = (LinearLayout) rootView.findViewById(R.id.ll_firmware_update);
        m_tv_firmware_update = (TextView) rootView.findViewById(R.id.tv_firmware_update);
        m_ll_firmware_update.setOnClickListener(this);

        m_tv_serial_num_val = (TextView) rootView.findViewById(R.id.tv_serial_num_val);

        m_textClock_start = (TextView) rootView.findViewById(R.id.textClock_start);
        m_textClock_end = (TextView) rootView.findViewById(R.id.textClock_end);

        m_seekBar_sensitivity = (SeekBar) rootView.findViewById(R.id.seekBar_sensitivity);
        m_seekBar_inflation = (SeekBar) rootView.findViewById(R.id.seekBar_inflation);
        m_seekBar_sensitivity.setProgress(0);
        m_seekBar_inflation.setProgress(0);

        m_tv_sens_val = (TextView) rootView.findViewById(R.id.tv_sens_val);
        m_tv_inflation_val = (TextView) rootView.findViewById(R.id.tv_inflation_val);
        m_switch_active_on_off = (Switch) rootView.findViewById(R.id.switch_active_on_off);

        m_tv_new_data = (TextView) rootView.findViewById(R.id.tv_new_data);
        m_tv_new_data.setOnClickListener(this);
        m_tv_new_data.setVisibility(View.INVISIBLE);

        m_tv_recordingStatus.setVisibility(View.INVISIBLE);
        m_tv_active_on_off.setVisibility(View.INVISIBLE);
        m_tv_sens_val.setVisibility(View.INVISIBLE);
        m_tv_inflation_val.setVisibility(View.INVISIBLE);

    }


    /**
     * Runs after onCreateView, so sharedPreferences is still null while the view is being built.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        sharedPreferences = context.getSharedPreferences("bleconfig", Context.MODE_PRIVATE);
    }


    /**
     * Dispatches clicks by view id for the rows and label wired in initViews. Ids without a case
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_about_goodnite: {
                // Picks one of two web pages depending on whether the default locale string starts
                // with "zh_CN". The page opens in whatever app handles ACTION_VIEW.
                String str = Locale.getDefault().toString();

                if (str.startsWith("zh_CN")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cn.vendor.example"));
                    startActivity(browserIntent);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                    startActivity(browserIntent);
                }

            }
            break;

            case R.id.ll_disconnect_from: {
                MainNitelinkActivity nl_activity = (MainNitelinkActivity)getActivity();
                // Leaves the decision to the activity's showForgetDisconn; this fragment changes
                // no state itself.
                nl_activity.showForgetDisconn();
            }
            break;

            case R.id.ll_firmware_update: {
                // Without a connection the click does nothing, because the OTA command has no
                // device to reach.
                if (MainNitelinkActivity.mBLEConnected)
                {
                    new MaterialDialog.Builder(context)
                            .title(context.getResources().getString(R.string.note))
                            .content(context.getResources().getString(R.string.updatemessage))
                            .positiveText(context.getResources().getString(R.string.confirm))
                            .negativeText(context.getResources().getString(R.string.cancel))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);

                                    // The OTA command is broadcast before any teardown. The
                                    // delayed task below then waits 1 s, plus a 500 ms sleep that
                                    // blocks myHandler's thread, before disconnecting.
                                    sendBLECommand(new BLECommand().OTAFirmwareUpdate());

                                    //::: Slightly delay in disconnecting the BLE and removing the bluetooth services running on background :::
                                    myHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Any exception from the sleep or from disconnect() is
                                            // printed and teardown continues, so the services are
                                            // still stopped.
                                            try {
                                                Thread.sleep(500);
                                                MainNitelinkActivity.mBluetoothLeService.disconnect();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Stops both BLE service classes, the app's own and
                                            // the one under com.caltemex, before the update
                                            // activity starts.
                                            Intent intentservice = new Intent(context, BluetoothLeService.class);
                                            context.stopService(intentservice);

                                            Intent gattServiceIntent = new Intent(context,
                                                    com.caltemex.cysmart.BLEConnectionServices.BluetoothLeService.class);
                                            context.stopService(gattServiceIntent);

                                            /****************************** Firmware Update *****************************************/
                                            File SDDir = Environment.getExternalStorageDirectory();

                                            String firmware71Path = SDDir.getPath() + "/ntsleepData/firmware/" + FileUtil.old_firmware_7x_name;
                                            File f71 = new File(firmware71Path);
                                            /****************************************************************************************/

                                            Intent homeIntent = new Intent(context, HomePageActivity.class);


                                            // Reads the device address from BluetoothLeService's
                                            // static field after disconnect and passes it to the
                                            // update activity as the "MacAddr" extra, alongside
                                            // the firmware file name.
                                            String MacAddr = BluetoothLeService.mBluetoothDeviceAddress;

                                            homeIntent.putExtra("MacAddr", MacAddr);

                                            // Tells the update activity which firmware file to use
                                            homeIntent.putExtra("firmwareFileName", "fm_NT03_v1_4_t072418.cyacd");
                                            startActivity(homeIntent);


                                            ((MainNitelinkActivity) context).unregisterGattUpdateReceiver();
                                            // After unregistering the activity's GATT receiver,
                                            // deletes the BLEMAC and AUTOCONNCET entries from
                                            // bleconfig; commit() writes them synchronously before
                                            // the task ends.
                                            SharedPreferences sharedPreferences = context.getSharedPreferences("bleconfig", Context.MODE_PRIVATE);

                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.remove("BLEMAC");
                                            editor.remove("AUTOCONNCET");
                                            editor.commit();
                                        }
                                    }, 1000);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
            break;

            case R.id.ll_reset_goodnite: {
                // In this dialog the negative button carries the confirm label and performs the
                // erase, while the positive button carries the cancel label and only closes the
                // dialog.
                new MaterialDialog.Builder(context)
                        .title(context.getResources().getString(R.string.note))
                        .content(context.getResources().getString(R.string.resetwarn))
                        .cancelable(true)
                        .negativeText(context.getResources().getString(R.string.confirm))
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Sends deleteFiles, then covers the screen with a non-cancelable
                                // progress dialog for 40 000 ms. No device reply shortens the
                                // wait.
                                sendBLECommand(new BLECommand().deleteFiles());
                                dialog.dismiss();
                                resetProgress = new ProgressDialog(context);
                                resetProgress.setMessage(context.getResources().getString(R.string.resetting));
                                resetProgress.setCancelable(false);
                                resetProgress.show();

                                //Remind the reset is success or not
                                myHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // resetProgress is the field set just above. A second
                                        // confirmed reset within 40 s would replace it before the
                                        // first task dismisses it.
                                        resetProgress.dismiss();
                                        if (erasevalue || !MainNitelinkActivity.mBLEConnected) {
                                            new MaterialDialog.Builder(context)
                                                    .title(context.getString(R.string.information))
                                                    .content(context.getString(R.string.resetsuccess))
                                                    .positiveText(R.string.confirm)
                                                    .show();
                                        } else {
                                            new MaterialDialog.Builder(context)
                                                    .title(context.getString(R.string.information))
                                                    .content(context.getString(R.string.resetsuccess))
                                                    .positiveText(R.string.confirm)
                                                    .show();
                                        }
                                    }
                                }, 40000);
                            }
                        })
                        .positiveText(context.getResources().getString(R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            break;

            case R.id.ll_schedule_se: {
                Intent intent = new Intent(context, RecordTimeActivity2.class);
                // Passes the current labels as text like "22:00--08:00". RecordTimeActivity2
                // answers through onActivityResult, with request code 0.
                String tempTime = m_textClock_start.getText().toString() + "--" + m_textClock_end.getText().toString();
                if (!TextUtils.isEmpty(tempTime)) {
                    intent.putExtra("tempTime", tempTime);
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.setting_not_acquired), Toast.LENGTH_SHORT).show();
                }
            }
            break;

            case R.id.tv_new_data: {

                MainNitelinkActivity activity = (MainNitelinkActivity)getActivity();

                // Jumps the activity's static pager to page 1 without animation and hides the
                // label. The local activity variable is not used.
                MainNitelinkActivity.view_pager.setCurrentItem(1, false);
                m_tv_new_data.setVisibility(View.INVISIBLE);
            }
            break;
            default:
                break;
        }
    }


    //:ZH: 判断是否为纯粹的number
    public boolean isNumeric(String str)
    {
        // Matches only ASCII digits across the whole string; the star also accepts an empty
        // string.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Request and result codes are not checked: any returned data updates the schedule, as long as
     * the activity has a bean.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainNitelinkActivity nl_activity = (MainNitelinkActivity)getActivity();
        AttrBean myAttrBean = nl_activity.getAttrBeanData();
        if (myAttrBean != null)
        {
            if (data != null)
            {
                // Both extras are read as twelve digits, YYMMDDhhmmss, the layout getSetTime
                // parses.
                begin = data.getStringExtra("startTime");
                end = data.getStringExtra("endTime");

                // An empty result falls back to the bean's stored value, converted from
                // hhmmssMMDDYY back to YYMMDDhhmmss: a stored "445566223311" becomes
                // "112233445566". A value that is not all digits uses the fixed default instead.
                if (TextUtils.isEmpty(begin)) {
                    String temp = myAttrBean.getRecord_Start_Time();
                    if (isNumeric(temp)) {
                        begin = temp.substring(10, 12) + temp.substring(6, 8) + temp.substring(8, 10) + temp.substring(0, 2) + temp.substring(2, 4) + temp.substring(4, 6);
                    } else {
                        begin = "220000220016";
                    }
                }

                if (TextUtils.isEmpty(end)) {
                    String temp = myAttrBean.getRecord_End_Time();
                    if (isNumeric(temp)) {
                        end = temp.substring(10, 12) + temp.substring(6, 8) + temp.substring(8, 10) + temp.substring(0, 2) + temp.substring(2, 4) + temp.substring(4, 6);
                    } else {
                        end = "080000080016";
                    }
                }

                if (begin != null && end != null) {
                    System.out.println("start" + begin + "     end" + end);
                    // Reorders to hhmmss + MMDD + YY so that refreshMyGoodniteDisplay finds hours
                    // and minutes in the first four characters: "112233445566" is stored as
                    // "445566223311".
                    String begin_store = begin.substring(6, 12) + begin.substring(2, 6) + begin.substring(0, 2);
                    String end_store = end.substring(6, 12) + end.substring(2, 6) + end.substring(0, 2);
                    myAttrBean.setRecord_Start_Time(begin_store);
                    myAttrBean.setRecord_End_Time(end_store);

                    // The order matters: the two device commands are queued first, then the
                    // redraw, which itself sends a record start or end for the new window.
                    ThreadTosetProduceFile(begin, end);
                    refreshMyGoodniteDisplay();
                }
            }
        }

    }

    /**
     * Posts the start time at once and the end time 1500 ms later on myHandler, so the two
     * commands leave as separate broadcasts spaced apart. Both strings must be valid for
     * getSetTime.
     */
    private void ThreadTosetProduceFile(final String begin, final String end) {
        //Set the schedule time for setting the record start-end functions
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //::: Set the Begin-time :::
                sendBLECommand(new BLECommand().produceFileBySettingStartTimeWithHour(getSetTime(begin)));
            }
        }, 0);

        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //::: Set the End-time :::
                sendBLECommand(new BLECommand().produceFileBySettingEndTimeWithHour(getSetTime(end)));
            }
        }, 1500);
    }

    /**
     * Turns a YYMMDDhhmmss string into six packed-decimal bytes, in the order hour, minute,
     * second, month, day, year. Input shorter than twelve characters or containing non-digits
     * throws.
     */
    private byte[] getSetTime(String time) {
        System.out.println(time);

        int hour, min, sec, mon, date, year;
        hour = Integer.parseInt(time.substring(6, 8));
        min = Integer.parseInt(time.substring(8, 10));
        sec = Integer.parseInt(time.substring(10, 12));

        mon = Integer.parseInt(time.substring(2, 4));
        date = Integer.parseInt(time.substring(4, 6));
        year = Integer.parseInt(time.substring(0, 2));

        // Each two-digit field becomes tens*16 + ones, so 22 becomes 34 (0x22) and 59 becomes 89
        // (0x59).
        hour = hour / 10 * 16 + hour % 10;
        min = min / 10 * 16 + min % 10;
        sec = sec / 10 * 16 + sec % 10;

        mon = mon / 10 * 16 + mon % 10;
        date = date / 10 * 16 + date % 10;
        year = year / 10 * 16 + year % 10;

        // & 0xFF keeps the low eight bits. Two decimal digits give at most 99 → 153 (0x99), which
        // fits in a byte.
        return new byte[]{(byte) (hour & 0xFF), (byte) (min & 0xFF), (byte) (sec & 0xFF), (byte) (mon & 0xFF), (byte) (date & 0xFF), (byte) (year & 0xFF)};
    }

    /**
     * Every command leaves this fragment as a broadcast with action "ble.broadcast.command",
     * limited to this app's package, with the bytes under the "command" extra. Nothing here waits
     * for a reply.
     */
    private void sendBLECommand(byte[] strCmd) {
        Intent intentBLECmd = new Intent("ble.broadcast.command");
        intentBLECmd.setPackage(context.getPackageName());
        intentBLECmd.putExtra(
                "command", strCmd);

        context.sendBroadcast(intentBLECmd);
    }

    /**
     * Compares the bundled asset's available() count with the length of the same-named file under
     * ntsleepData/firmware. Returns true only when they are equal. Any exception, such as a
     * missing asset, returns false, and a missing storage file has length 0.
     */
    public boolean checkFirmwareSize() {
        boolean found = false;
        try {
            File SDDir = SDCardScanner.getStorgePath(context);
            String ntsleepDataPath = SDDir.getPath() + "/ntsleepData/";
            String firmwarePath = SDDir.getPath() + "/ntsleepData/firmware/";
            String firmware71Path = firmwarePath + FileUtil.old_firmware_7x_name;
            File f71 = new File(firmware71Path);


            AssetManager assets = context.getAssets();
            InputStream input = assets.open(FileUtil.old_firmware_7x_name);
            // A size match is the only test made; the contents are not compared.
            if (input.available() == f71.length()) {
                found = true;
            } else {
                found = false;
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        needUpdate = true;
    }

    /**
     * Makes the status label visible with the recording text when true and the schedule text when
     * false.
     */
    private void setDisplayRecording(boolean isRecording)
    {
        m_tv_recordingStatus.setVisibility(View.VISIBLE);
        if (true == isRecording) {
            m_tv_recordingStatus.setText(getResources().getString(R.string.state_title_recording));
        } else {
            m_tv_recordingStatus.setText(getResources().getString(R.string.state_title_schedule));
        }
    }

    /**
     * Turns hhmm from both times into minutes since midnight and places the phone's clock inside
     * or outside that window, sending a record start inside and a record end outside, each
     * followed by doubleCheck. For start 2200 and end 0800 (1320 and 480), the window wraps
     * midnight, so at 23:00 (1380) recording starts and at 12:00 (720) it ends.
     */
    private void scheduleTimeAcquired(String startTime, String endTime) {
        int fileStartTime = (Integer.parseInt(startTime.substring(0, 2)) * 60) + Integer.parseInt(startTime.substring(2, 4));
        int fileEndTime = (Integer.parseInt(endTime.substring(0, 2)) * 60) + Integer.parseInt(endTime.substring(2, 4));
        Calendar calendar = Calendar.getInstance();
        int hourMinutes = (calendar.get(Calendar.HOUR_OF_DAY)) * 60;
        int minute = calendar.get(Calendar.MINUTE);
        try {
            int systemTime = hourMinutes + minute;
            // Same-day window: both edges are excluded, so at exactly the start or end minute the
            // device is told to end.
            if (fileEndTime > fileStartTime) {
                if ((systemTime > fileStartTime) && (systemTime < fileEndTime)) {
                    setDisplayRecording(true);
                    sendBLECommand(new BLECommand().setRecordStart());
                    doubleCheck(new BLECommand().setRecordStart());
                } else {
                    setDisplayRecording(false);
                    sendBLECommand(new BLECommand().setRecordEnd());
                    doubleCheck(new BLECommand().setRecordEnd());
                }
            } else if (fileEndTime < fileStartTime) {
                // Overnight window: the off range includes both edges, so the start and end
                // minutes also count as not recording.
                if ((systemTime <= fileStartTime) && (systemTime >= fileEndTime)) {
                    setDisplayRecording(false);
                    sendBLECommand(new BLECommand().setRecordEnd());
                    doubleCheck(new BLECommand().setRecordEnd());
                } else {
                    setDisplayRecording(true);
                    sendBLECommand(new BLECommand().setRecordStart());
                    doubleCheck(new BLECommand().setRecordStart());
                }
            } else {
                // Equal start and end times mean no window: only the label changes and no command
                // is sent.
                setDisplayRecording(false);
            }
        } catch (Exception e) {
            // Only code after the clock read is covered here; the parseInt calls above the try
            // throw to the caller.
            setDisplayRecording(false);
            e.printStackTrace();
        }
    }
}
