/*
 * Lets the user edit a recording window's start and end times of day. On save it returns them to
 * the caller and switches recording on or off with a broadcast. onCreate parses the incoming
 * string into hour and minute fields, keeps a copy of them, and builds the date-time strings; each
 * time picker rewrites one pair of fields and its string. Saving checks the window length, then
 * picks start or end recording from the current clock. doubleCheck then drives the handler: a
 * loading dialog, a resend after two seconds if no reply arrived, then finish.
 */
package com.norlanor.nitetronic.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norlanor.nitetronic.bean.CurStatePres;
import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.utils.urlconfig.BLECommand;

import java.util.Calendar;

public class RecordTimeActivity2 extends AppCompatActivity implements View.OnClickListener{
    private TextView startTime,endTime,second_day_indication;
    private Button btn;
    /**
     * Current selection in 24-hour time; the start pair seeds the start picker and startDate, and
     * the end pair seeds the end picker and endDate.
     */
    private int shour,smin,ehour,emin;
    /**
     * Values parsed from the intent, left untouched so that saving can tell whether the user
     * changed anything.
     */
    private int shour_orignal,smin_original,ehour_orignal,emin_orignal;
    /**
     * yyMMddHHmm followed by 00 seconds, always built from today's date even when the time falls
     * on the next day; returned as the startTime and endTime extras.
     */
    private String startDate;
    private String endDate;
    private String intentData;
    private Dialog loadingdialog1;
    private Handler handler;
    /**
     * Last reply stored by the receiver; while it is null or empty, doubleCheck treats the device
     * as not having answered.
     */
    private String d6response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordtime);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The tempTime extra must hold two-digit fields at fixed positions: start hour 0–1, start
        // minute 3–4, end hour 7–8 and end minute 10–11. A shorter or null string throws in the
        // parsing below.
        intentData=getIntent().getStringExtra("tempTime");
        startTime=(TextView)findViewById(R.id.start);
        startTime.setOnClickListener(this);
        endTime=(TextView)findViewById(R.id.end);
        endTime.setOnClickListener(this);
        second_day_indication=(TextView)findViewById(R.id.second_day_ind);

        shour= Integer.parseInt(intentData.substring(0,2));
        smin= Integer.parseInt(intentData.substring(3,5));
        ehour= Integer.parseInt(intentData.substring(7,9));
        emin= Integer.parseInt(intentData.substring(10,12));
        shour_orignal=shour;
        smin_original=smin;
        ehour_orignal=ehour;
        emin_orignal=emin;
        // Minutes since midnight, e.g. 22:30 gives 22*60+30 = 1350, so the start and end can be
        // compared as single numbers.
        int recStartTime=shour*60+smin;
        int recEndTime=ehour*60+emin;


        Calendar now=Calendar.getInstance();
        String year;
        // For years 2010 to 2099 this is the year minus 2000, so two digits. The month adds one
        // because Calendar months start at zero.
        if ((now.get(Calendar.YEAR)-2000)<10){
            year="0"+now.get(Calendar.YEAR);
        }else {
            year=""+(now.get(Calendar.YEAR)-2000);
        }
        String month;
        if ((now.get(Calendar.MONTH)+1)<10){
            month="0"+(now.get(Calendar.MONTH)+1);
        }else {
            month=""+(now.get(Calendar.MONTH)+1);
        }
        String date;
        if (now.get(Calendar.DATE)<10){
            date="0"+now.get(Calendar.DATE);
        }else {
            date=""+now.get(Calendar.DATE);
        }
        String str_shour;
        // Each time part is left-padded to two digits so the date string keeps a fixed width, e.g.
        // 7 becomes 07.
        if (shour<10){
            str_shour="0"+shour;
        }else {
            str_shour=""+shour;
        }
        String str_smin;
        if (smin<10){
            str_smin="0"+smin;
        }else {
            str_smin=""+smin;
        }
        String str_ehour;
        if (ehour<10){
            str_ehour="0"+ehour;
        }else {
            str_ehour=""+ehour;
        }
        String str_emin;
        if (emin<10){
            str_emin="0"+emin;
        }else {
            str_emin=""+emin;
        }
        // Twelve characters: yyMMdd from today, HHmm from the parsed time, then 00 seconds.
        startDate=year+month+date+str_shour+str_smin+"00";
        endDate=year+month+date+str_ehour+str_emin+"00";
        // Only a same-day window hides the next-day marker here; when start >= end the marker
        // keeps its layout visibility, while the pickers set it explicitly either way.
        if (recStartTime<recEndTime){
            second_day_indication.setVisibility(View.INVISIBLE);
        }



        startTime.setText(intentData.substring(0,2)+":"+intentData.substring(3,5));
        endTime.setText(intentData.substring(7,9)+":"+intentData.substring(10,12));
        btn=(Button)findViewById(R.id.btn);
        btn.setOnClickListener(this);

        //接收D6返回
        IntentFilter filter = new IntentFilter();
        filter.addAction("checkd6response");
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(responseBroadReceiver, filter);

        // Driven by doubleCheck: 0 creates and shows the saving dialog. 1 (no reply, command
        // resent) and 2 (reply seen) both close that dialog, clear the reply and end the activity.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        loadingdialog1 = createLoadingDialogSettime(RecordTimeActivity2.this);
                        break;
                    case 1:
                        // Relies on message 0 having run first; doubleCheck queues it before the
                        // delayed check, so loadingdialog1 is set by then.
                        if (loadingdialog1.isShowing()) {
                            loadingdialog1.dismiss();
                        }
                        d6response="";
                        RecordTimeActivity2.this.finish();
                        break;
                    case 2:
                        if (loadingdialog1.isShowing()) {
                            loadingdialog1.dismiss();
                        }
                        d6response="";
                        RecordTimeActivity2.this.finish();
                        break;
                }


            }
        };



    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.start){
            // Opens on the current start in 24-hour mode. On confirm it rebuilds startDate with
            // today's date and recomputes the next-day marker against the current end.
            TimePickerDialog timePickerDialog=new TimePickerDialog(this,TimePickerDialog.THEME_HOLO_DARK, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar now=Calendar.getInstance();
                    String year;
                    if ((now.get(Calendar.YEAR)-2000)<10){
                        year="0"+now.get(Calendar.YEAR);
                    }else {
                        year=""+(now.get(Calendar.YEAR)-2000);
                    }
                    String month;
                    if ((now.get(Calendar.MONTH)+1)<10){
                        month="0"+(now.get(Calendar.MONTH)+1);
                    }else {
                        month=""+(now.get(Calendar.MONTH)+1);
                    }
                    String date;
                    if (now.get(Calendar.DATE)<10){
                        date="0"+now.get(Calendar.DATE);
                    }else {
                        date=""+now.get(Calendar.DATE);
                    }
                    String hour;
                    if (hourOfDay<10){
                        hour="0"+hourOfDay;
                    }else {
                        hour=""+hourOfDay;
                    }
                    String min;
                    if (minute<10){
                        min="0"+minute;
                    }else {
                        min=""+minute;
                    }
                    startDate=year+month+date+hour+min+"00";
                    shour=hourOfDay;
                    smin=minute;
                    startTime.setText(hour+":"+min);


                    int recStartTime=shour*60+smin;
                    int recEndTime=ehour*60+emin;
                    // A start not before the end means the window crosses midnight, e.g.
                    // 22:00–06:00 (1320 >= 360), so the marker is shown.
                    if (recStartTime<recEndTime){
                        second_day_indication.setVisibility(View.INVISIBLE);
                    }else {
                        second_day_indication.setVisibility(View.VISIBLE);
                    }

                }
            },shour,smin,true);
            timePickerDialog.show();
        }else if (v.getId()==R.id.end){
            // Mirrors the start picker for the end time, updating endDate, ehour and emin and
            // rechecking the marker against the current start.
            TimePickerDialog timePickerDialog=new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_DARK, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar now=Calendar.getInstance();
                    String year;
                    if ((now.get(Calendar.YEAR)-2000)<10){
                        year="0"+now.get(Calendar.YEAR);
                    }else {
                        year=""+(now.get(Calendar.YEAR)-2000);
                    }
                    String month;
                    if ((now.get(Calendar.MONTH)+1)<10){
                        month="0"+(now.get(Calendar.MONTH)+1);
                    }else {
                        month=""+(now.get(Calendar.MONTH)+1);
                    }
                    String date;
                    if (now.get(Calendar.DATE)<10){
                        date="0"+now.get(Calendar.DATE);
                    }else {
                        date=""+now.get(Calendar.DATE);
                    }
                    String hour;
                    if (hourOfDay<10){
                        hour="0"+hourOfDay;
                    }else {
                        hour=""+hourOfDay;
                    }
                    String min;
                    if (minute<10){
                        min="0"+minute;
                    }else {
                        min=""+minute;
                    }
                    endDate=year+month+date+hour+min+"00";
                    ehour=hourOfDay;
                    emin=minute;
                    endTime.setText(hour+":"+min);



                    int recStartTime=shour*60+smin;
                    int recEndTime=ehour*60+emin;
                    if (recStartTime<recEndTime){
                        second_day_indication.setVisibility(View.INVISIBLE);
                    }else {
                        second_day_indication.setVisibility(View.VISIBLE);
                    }


                }
            },ehour,emin,true);
            timePickerDialog.show();
        }else {

            // When nothing was edited, the activity finishes with a null result intent and sends
            // no command.
            if (shour==shour_orignal&&smin==smin_original&&ehour==ehour_orignal&&emin==emin_orignal){
                setResult(RESULT_OK,null);
                this.finish();
                return;
            }

            int fileStartTime=shour*60+smin;
            int fileEndTime=ehour*60+emin;


            // A rejected window shows a warning that a tap on its content or outside it dismisses;
            // the activity stays open for another edit.
            if (!checkValidTimePeriod(fileStartTime,fileEndTime)){
                LayoutInflater inflater2 = LayoutInflater.from(RecordTimeActivity2.this);
                View dialogview_too_long = inflater2.inflate(R.layout.warning_too_long_tp, null);
                final Dialog loadingDialog_too_long = new Dialog(RecordTimeActivity2.this, R.style.loading_dialog);
                loadingDialog_too_long.setCancelable(false);// 不可以用“返回键”取消
                loadingDialog_too_long.setCanceledOnTouchOutside(true);// 点击屏幕外Dialog消失
                loadingDialog_too_long.setContentView(dialogview_too_long);
                loadingDialog_too_long.show();
                dialogview_too_long.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog_too_long.dismiss();
                    }
                });
                return;
            }

            // The result is set before any command is sent, so it is in place whenever the handler
            // finishes the activity.
            Intent intent=new Intent();
            intent.putExtra("startTime",startDate);
            intent.putExtra("endTime",endDate);
            setResult(RESULT_OK,intent);
            Calendar calendar = Calendar.getInstance();
            // Current time in minutes since midnight; both window bounds below are exclusive.
            int systemTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            try {
                if (fileEndTime > fileStartTime) {

                    // Same-day window: recording starts only when the current time is strictly
                    // inside. E.g. for 08:00–12:00, a time of 10:00 starts it and 08:00 ends it.
                    if ((systemTime < fileEndTime) && (systemTime > fileStartTime)) {

                        sendBLECommand(new BLECommand().setRecordStart());
                        doubleCheck(new BLECommand().setRecordStart());
                        CurStatePres.needsPres = true;
                        // The stored active_mode value (default 0) sets CurStatePres.isActive; any
                        // nonzero value makes it true.
                        SharedPreferences mySharedPreferences = getSharedPreferences("active",
                                MODE_PRIVATE);
                        int lastValue = mySharedPreferences.getInt("active_mode", 0);
                        if (lastValue == 0) {
                            CurStatePres.isActive = false;
                        } else {
                            CurStatePres.isActive = true;
                        }




                    } else {
                        sendBLECommand(new BLECommand().setRecordEnd());
                        doubleCheck(new BLECommand().setRecordEnd());
                        CurStatePres.needsPres = false;

                    }
                } else {

                    // Window across midnight: inside means after the start or before the end. E.g.
                    // for 22:00–06:00, 23:00 (1380 > 1320) and 05:00 (300 < 360) both start
                    // recording.
                    if ((systemTime > fileStartTime) || (systemTime < fileEndTime)) {

                        sendBLECommand(new BLECommand().setRecordStart());
                        doubleCheck(new BLECommand().setRecordStart());
                        CurStatePres.needsPres = true;
                        SharedPreferences mySharedPreferences = getSharedPreferences("active",
                                MODE_PRIVATE);
                        int lastValue = mySharedPreferences.getInt("active_mode", 0);
                        if (lastValue == 0) {
                            CurStatePres.isActive = false;
                        } else {
                            CurStatePres.isActive = true;
                        }

                    } else {
                        sendBLECommand(new BLECommand().setRecordEnd());
                        doubleCheck(new BLECommand().setRecordEnd());
                        CurStatePres.needsPres = false;

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Accepts windows of at most 18 hours. Across midnight, start minus end is the gap outside the
     * window and must be at least 360 (1440 − 360 = 1080); 22:00–06:00 gives 960 and passes. On
     * the same day, end minus start must be at most 1080; 01:00–20:00 gives 1140 and fails. Equal
     * times return false.
     */
    private boolean checkValidTimePeriod(int startTimeV,int endTimeV){
        boolean result=false;

        if (startTimeV>endTimeV){
            int period=startTimeV-endTimeV;
            if (period>=360){
                result=true;
            }
        }else if (startTimeV<endTimeV){
            int period=endTimeV-startTimeV;
            if (period<=1080){
                result=true;
            }
        }

        return result;

    }


    /**
     * Stores the d6str extra of checkd6response broadcasts so that doubleCheck can tell whether
     * the device answered.
     */
    BroadcastReceiver responseBroadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("checkd6response")) {
                d6response = intent.getStringExtra("d6str");

            }
        }
    };



    /**
     * Shows the loading dialog at once. Two seconds later it resends cmd once if no reply has been
     * stored; either way the handler then ends the activity.
     */
    private void doubleCheck(final byte[] cmd) {
        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(d6response)) {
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



    /**
     * Sends the command bytes as the command extra of a ble.broadcast.command broadcast, for
     * whatever component listens for that action.
     */
    private void sendBLECommand(byte[] strCmd) {
        Intent intentBLECmd = new Intent("ble.broadcast.command");
        intentBLECmd.putExtra("command", strCmd);
        sendBroadcast(intentBLECmd);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation returns RESULT_OK with empty start and end strings and sends no command;
        // other items go straight to the superclass.
        if (item.getItemId()== android.R.id.home){
            Intent intent=new Intent();
            intent.putExtra("startTime","");
            intent.putExtra("endTime","");
            setResult(RESULT_OK,intent);
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the loading layout with the set-time message and shows it before returning it. The
     * back key may cancel it, but a touch outside may not.
     */
    public static Dialog createLoadingDialogSettime(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        TextView tv = (TextView) v.findViewById(R.id.tipTextView);
        tv.setText(context.getResources().getString(R.string.issettime));

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(false);// 点击屏幕Dialog不消失
        loadingDialog.setContentView(layout);// 设置布局
        loadingDialog.show();

        return loadingDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(responseBroadReceiver);


    }
}
