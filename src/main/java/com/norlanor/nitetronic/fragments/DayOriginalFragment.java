/*
 * Displays one night's sleep and snoring record as a page of a day-by-day pager, loading it off
 * the UI thread and filling text views and charts as each stage finishes. Worker threads read the
 * record (a SifBean picked by page position from ChartFragment's static path list), analyse its
 * snoring and head-position strings and read the matching acoustic file. Each worker hands its
 * result back through the handler with a message code: 0, 1, 2, 3 or 5. Stages pass results
 * through shared fields such as sifBean, intensity_list, snoring_lists, countzero,
 * headposition_lists and m_lineData, so each stage relies on the one that posted before it. Taps
 * toggle suggestion panels, zoom the acoustic chart and open detail dialogs, and a confirmed long
 * press deletes the record and rebuilds the pager.
 */
package com.norlanor.nitetronic.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.norlanor.nitetronic.bean.SifBean;
import com.norlanor.nitetronic.bean.SnoringAll;
import com.norlanor.nitetronic.customview.CustomChart;
import com.norlanor.nitetronic.helper.AcousticLineChart;
import com.norlanor.nitetronic.helper.AnalysisHeadPosition;
import com.norlanor.nitetronic.helper.FileReaderHelper;
import com.norlanor.nitetronic.helper.ParseGnftoSif;
import com.norlanor.nitetronic.helper.Sleep_snoring_data_array_helper;
import com.norlanor.nitetronic.helper.Utils;
import com.norlanor.nitetronic.login.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the shared click listener: setOnClickListener registers this instance on thirteen views
 * and onClick routes them by view id.
 */
public class DayOriginalFragment extends Fragment implements View.OnClickListener{
    private View rootView;
    private Context context;
    /**
     * Holds the result of Sleep_snoring_data_array_helper.analysis, read by position. Element 0 is
     * the snoring count shown as text, 1 the longest snoring duration in seconds, 2 a level from 1
     * to 5, 3 the padded offset whose clock time is shown beside the longest snore, 5 a list of
     * "offset:seconds" strings and 6 a list of per-period level maps. readSnoringArray replaces
     * the initial empty list before message 1 lets setSnoringArray read it.
     */
    private List<Object> snoring_lists=new ArrayList<>();
    private List<String> sifFileAboultPaths;
    private Handler handler;
    /**
     * Seven decimal strings indexed by snoring level, each the seconds spent at that level.
     * readPerdayFile fills the slots named by the record's keys and leaves the rest at "0".
     * setTotalSnoringTime and the pillow-status dialog read the values back with Integer.parseInt.
     */
    private List<String> intensity_list;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private TextView snoring_count_tx,very_light_snoring_tx, light_snoring_tx, moderate_snoring_tx, moderate_to_severe_snoring_tx, severe_snoring, longest_snoring_tx, snore_level_text, snore_level_text_value, snoreColor, Variable_snoring_space_tx;
    private LinearLayout headLinear, snoring_intensity_linearlayout, layout;
    private TextView sleepTimeTv, snorePercentTv;
    private PieChart pieChart;
    private BarChart mBarChart;
    /**
     * Count of padding characters prepended before analysis, used to turn padded offsets back into
     * seconds after sleep start. readSnoringArray stores one per second and readHeadPositionArray
     * four per second. setSnoringArray runs in message 1 before readHeadPositionArray is started,
     * so it sees the one-per-second value.
     */
    private int countzero=0;
    private TextView show_sleep_suggest, sleepefficiencyTv, awayformbedTv, headpositionchangeTv, sensitivity_lb, sleepIntensity_tv;
    private TextView show_snoring_suggest, sii_tv, tv_snoring_index, tv_total_snoring_time;
    private TextView bottomSleepTimeTv, bottomSnoreTimeTv, startsleeptimeTv, endsleeptimeTv, sensitivity_tv, tv_sleep_efficency, pillowStatusBtn, sleepQualityTv, timeTitleTv, space_gn20_tt_tx, space_gn20_layout_tx;
    /**
     * Snoring time as a percentage of sleeping time, set by pieChartDataSetting and shown again by
     * onClick when the percent view is toggled back.
     */
    private float snorePencentage;
    /**
     * Snoring seconds as text, kept from pieChartDataSetting for the percent-view toggle in
     * onClick.
     */
    private String snoreTime;
    /**
     * The night shown on this page, replaced by readPerdayFile on its worker thread before it
     * posts message 2. All later stages read it, either through this field or as the argument that
     * setData and readHeadPositionArray receive.
     */
    private SifBean sifBean;
    private ImageView iv_show, iv_snoring_show, iv_total_show, iv_zoom_in, iv_zoom_out;
    private RelativeLayout headAlert_tv, longest_snoring_layout_rl, snoring_count_layout_rl;
    private Typeface mTf;
    private Typeface tf;
    /**
     * Head position per period from AnalysisHeadPosition.processHeadArray; drawHeadPositionGUI
     * pairs entry i with entry i of the level maps. It stays the initial empty list when the
     * record has no head data, which makes message 3 skip drawing.
     */
    private List<Integer> headposition_lists = new ArrayList<>();
    private float snoring_intensity_index;
    private AcousticLineChart m_acousticDataChart;
    /**
     * Acoustic line data and its point count, built on the readGnfFile worker thread and consumed
     * on the UI thread when message 5 arrives.
     */
    private LineData m_lineData = null;
    private int m_count = 0;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for string resources, receivers, dialogs and layout inflation. The worker stages
        // and handler cases all read it, so they rely on the fragment having been attached.
        context=activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment manager attaches the returned view itself, so the layout is inflated with
        // attachToRoot false.
        rootView=inflater.inflate(R.layout.fragment_day_original,container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created on the UI thread inside onViewCreated, so it runs on that thread's looper, and
        // the worker threads hand results to it instead of touching views. Code 2 means the record
        // is read, 0 means intensity_list is built, 1 means snoring_lists is ready, 3 means head
        // positions are ready and 5 means the acoustic data is ready.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // Draws the summary text and the pie and bar charts from the record, then
                    // starts the acoustic-file load, whose result comes back as message 5.
                    case 0:
                        setData(sifBean);
                        readGnfFile();
                        break;
                    // Fills the snoring count and the longest-snore rows, then starts the
                    // head-position thread, whose result comes back as message 3. setSnoringArray
                    // must run first because it reads countzero before that thread overwrites it.
                    case 1:
                         setSnoringArray();
                         readHeadPositionArray(sifBean);
                        break;
                    // Handled before message 0, because readPerdayFile posts this code first from
                    // the same thread to the same handler.
                    case 2:
                        // 读取sif文件以后执行以下操作
                        readSnoringArray();
                        break;
                    // Without head positions there is nothing to pair with the level maps, so no
                    // head chart is added.
                    case 3:
                        if(headposition_lists.size() != 0)
                            drawHeadPositionGUI();
                        break;
                    case 5:
                        drawAcousticDataChart();
                        break;
                }
            }
        };
        // initView must come before setOnClickListener, which registers listeners on the views
        // that initView looks up.
        initView(view);
        setOnClickListener();
        // ChartFragment's static path list decides whether any record exists. When it is empty
        // nothing is loaded and the views keep their layout defaults.
        if(ChartFragment.sifFileAboultPaths.size()!=0){
            readPerdayFile();
        }
        sharedPreferences = context.getSharedPreferences("bleconfig", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Registers for the "recoordingStatus" broadcast. onDestroyView unregisters the same
        // receiver, so each created view adds one registration and each destroyed view removes it.
        IntentFilter filter_action = new IntentFilter();
        filter_action.addAction("recoordingStatus");
        context.registerReceiver(recUpdateBroadcastReceiver, filter_action);
    }

    BroadcastReceiver recUpdateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("recoordingStatus")) {
                intent.getBooleanExtra("recordvalue", false);
            }
        }
    };

    @Override
    public void onDestroyView() {
        context.unregisterReceiver(recUpdateBroadcastReceiver);
        super.onDestroyView();
    }

    // 当前时刻（分钟）是否落在录音时段内，时段可跨越午夜
    private boolean withinRecord(int fileStartTime, int fileEndTime) {
        Calendar calendar = Calendar.getInstance();
        int systemTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        if (fileEndTime > fileStartTime)
            return systemTime > fileStartTime && systemTime < fileEndTime;
        return fileEndTime < fileStartTime && (systemTime > fileStartTime || systemTime < fileEndTime);
    }

    /**
     * 通过广播向BLE服务发送命令
     */
    private void sendBLECommand(byte[] strCmd) {
        Intent intentBLECmd = new Intent("ble.broadcast.command");
        intentBLECmd.putExtra("command", strCmd);
        context.sendBroadcast(intentBLECmd);
    }

    /**
     * Builds one SnoringAll per period from element 6 of snoring_lists, attaching the matching
     * head position. It then adds a CustomChart spanning the time labels that Utils.process
     * returns for the sleep start and stop times. It runs only from message 3, and only when head
     * positions exist.
     */
    private void drawHeadPositionGUI() {
        List<SnoringAll> snoring_head_list=new ArrayList<>();
        List<String> snoring_str_p_list=new ArrayList<>();
        // Unchecked cast; the element type is known only from how analysis builds the list, and an
        // entry of another type fails when it is assigned to a String.
        List<String> snoringLevelCategorys = (List<String>)snoring_lists.get(6);
        if(snoringLevelCategorys.size()!=0){
            System.out.println("geshu:"+snoringLevelCategorys.size()+"head:"+headposition_lists.size());
            for (int i = 0;i < snoringLevelCategorys.size() ; i++) {
                String s = snoringLevelCategorys.get(i);// 每个时间段的 {1=0, 2=0, 3=0, 4=0, 5=0}
                System.out.println("snoringlevelcate:"+s);
                // Stripping the braces and splitting on commas turns "{1=30, 2=0}" into "1=30" and
                // " 2=0"; the trim calls below absorb the space after each comma.
                String[] avgsnoringArray  = s.replace("{","").replace("}","").split(",");//第一个对象： 1=0   第二个对象 ：2=0...
                SnoringAll hPositionBean=new SnoringAll();// 创建snoring对象
                // When the level-map list is longer than the head list, the remaining beans keep
                // SnoringAll's default head position.
                if (headposition_lists.size() > i)
                    hPositionBean.setHeadPostion(headposition_lists.get(i));
                // An empty map "{}" becomes a single empty string, which the key parse would
                // reject, so it is skipped and the bean keeps its default level values.
                if (avgsnoringArray.length != 1) {//长度不为一
                    for(int j=0;j<avgsnoringArray.length;j++){
                        String[] temArray = avgsnoringArray[j].split("=");
                        // Keys 1 to 5 fill the five level fields; any other key, such as 6, is
                        // parsed but ignored.
                        switch (Integer.parseInt(temArray[0].trim())){
                            case 1:
                                hPositionBean.setLeve1Mines(Integer.parseInt(temArray[1].trim()));
                                break;
                            case 2:
                                hPositionBean.setLeve2Mines(Integer.parseInt(temArray[1].trim()));
                                break;
                            case 3:
                                hPositionBean.setLeve3Mines(Integer.parseInt(temArray[1].trim()));
                                break;
                            case 4:
                                hPositionBean.setLeve4Mines(Integer.parseInt(temArray[1].trim()));
                                break;
                            case 5:
                                hPositionBean.setLeve5Mines(Integer.parseInt(temArray[1].trim()));
                                break;
                        }
                    }
                }
                snoring_head_list.add(hPositionBean);
            }
        }
        List<String> mins = new ArrayList<>();
        // timeSet.length becomes the chart's column count, and with no labels no chart is added.
        String[] timeSet = Utils.process(sifBean.getSLEEPING_START_TIME().trim(),sifBean.getSLEEPING_STOP_TIME().trim());
        if(timeSet.length!=0){
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int pixels = dm.heightPixels;
            // CustomChart receives the label count, the labels, the per-period beans and the
            // screen height in pixels.
            View view = new CustomChart(context, timeSet.length, timeSet, snoring_head_list, pixels);
            view.setBackgroundColor(Color.rgb(29, 48 ,79));
            for (int i=0;i<snoring_head_list.size();i++){
            }
            // Each message 3 appends a new chart to headLinear rather than replacing an earlier
            // one.
            headLinear.addView(view);
        }

    }

    /**
     * Fills the snoring count, the longest snore with its clock time, and one row for each entry
     * of element 5. Every row is coloured and labelled by the single level in element 2.
     */
    private void setSnoringArray(){
        snoring_count_tx.setText(snoring_lists.get(0).toString());
        String[] sleep_start = sifBean.getSLEEPING_START_TIME().split(":");
        // Clock time is sleep start in seconds plus (padded offset − countzero). Example: start
        // "23:10:05", countzero 605 and offset 4205 give 82800 + 600 + 5 + 3600 = 87005 s. Hour
        // 87005/3600%24 = 0 and minute 87005/60%60 = 10 give "0:10", which padding turns into
        // "00:10".
        int total_sec = Integer.parseInt(sleep_start[0])* 3600 + Integer.parseInt(sleep_start[1])*60 + Integer.parseInt(sleep_start[2]) +(Integer.parseInt(snoring_lists.get(3).toString())- countzero);
        String start;
        if (total_sec/60%60 < 10)
            start = total_sec/3600%24 + ":0" + total_sec/60%60;
        else
            start = total_sec/3600%24 + ":" + total_sec/60%60;
        // Minutes are already two digits, so a four-character result means a one-digit hour, which
        // gets a leading zero.
        if (start.length() == 4) {
            start = "0" + start;
        }
        int snoringsec = Integer.parseInt(snoring_lists.get(1).toString());
        // Durations under a minute show seconds only; longer ones show minutes and seconds, so 125
        // s shows as 2 min 5 s.
        if (snoringsec < 60){
            longest_snoring_tx.setText(snoring_lists.get(1)+context.getResources().getString(R.string.second) + " @" + start);
        }
        else {
            longest_snoring_tx.setText(snoringsec/60 + context.getResources().getString(R.string.Min) +" "+ snoringsec%60 +
                    context.getResources().getString(R.string.second) +" @" + start);
        }
        // One level applies to every row, so all rows share the same swatch colour and label.
        int level = Integer.parseInt(snoring_lists.get(2).toString());
        List<String> listmap = (List<String>)snoring_lists.get(5);
        LayoutInflater inflater=LayoutInflater.from(context);
        for(int i = 0 ; i < listmap.size(); i++) {
            // Inflated without a parent and appended to the maxsnoring layout at the end of the
            // loop; the local TextViews shadow the fields of the same names.
            View view = inflater.inflate(R.layout.maxsnoring_time, null);
            TextView snoreColor = (TextView) view.findViewById(R.id.imageView5);
            TextView snore_level_text = (TextView) view.findViewById(R.id.tx);
            TextView snore_level_text_value = (TextView) view.findViewById(R.id.severe_snoring);
            String[] str = listmap.get(i).split(":"); //str[0] 时间 str[1] 秒数
            // Levels 1 to 5 differ only in colour and label string. Any other level still appends
            // a row that keeps the layout's default texts.
            switch (level) {
                case 1://非常轻度
                    snoreColor.setBackgroundColor(Color.rgb(202, 234, 123));
                    snore_level_text.setText(context.getResources().getString(R.string.Very_light_snoring));
                    // Uses the same conversion as the longest-snore time, with both hour and
                    // minute zero-padded. Durations below 5 s are shown as 5, so "4205:3" with
                    // start "23:10:05" and countzero 605 reads 5 s @ 00:10.
                    int start1 = Integer.parseInt(sleep_start[0])* 3600 + Integer.parseInt(sleep_start[1])*60 + Integer.parseInt(sleep_start[2]) +(Integer.parseInt(str[0] )- countzero);
                    snore_level_text_value.setText((Integer.parseInt(str[1]) < 5?5:str[1]) +context.getResources().getString(R.string.second) + " @"+(start1/3600%24 < 10 ? "0"+start1/3600%24:start1/3600%24) + ":"+(start1/60%60<10 ? "0"+start1/60%60:start1/60%60));

                    break;
                case 2://轻度
                    snoreColor.setBackgroundColor(Color.rgb(251, 248, 117));
                    snore_level_text.setText(context.getResources().getString(R.string.Light_snoring));
                    int start2 = Integer.parseInt(sleep_start[0])* 3600 + Integer.parseInt(sleep_start[1])*60 + Integer.parseInt(sleep_start[2]) +(Integer.parseInt(str[0])- countzero);
                    snore_level_text_value.setText((Integer.parseInt(str[1]) < 5?5:str[1]) + context.getResources().getString(R.string.second) +" @"+(start2/3600%24 < 10 ? "0"+start2/3600%24:start2/3600%24) + ":"+(start2/60%60<10 ? "0"+start2/60%60:start2/60%60));
                    break;
                case 3://中度
                    snoreColor.setBackgroundColor(Color.rgb(242,203,49));
                    snore_level_text.setText(context.getResources().getString(R.string.Moderate_snoring));
                    int start3 = Integer.parseInt(sleep_start[0])* 3600 + Integer.parseInt(sleep_start[1])*60 + Integer.parseInt(sleep_start[2]) +(Integer.parseInt(str[0])- countzero);
                    snore_level_text_value.setText((Integer.parseInt(str[1]) < 5?5:str[1]) +context.getResources().getString(R.string.second) +" @"+(start3/3600%24 < 10 ? "0"+start3/3600%24:start3/3600%24) + ":"+(start3/60%60<10 ? "0"+start3/60%60:start3/60%60));
                    break;
                case 4://中重度
                    snoreColor.setBackgroundColor(Color.rgb(255, 120, 65));
                    snore_level_text.setText(context.getResources().getString(R.string.Moderate_to_severe_snoring));
                    int start4 = Integer.parseInt(sleep_start[0])* 3600 + Integer.parseInt(sleep_start[1])*60 +Integer.parseInt(sleep_start[2]) +(Integer.parseInt(str[0])- countzero);
                    snore_level_text_value.setText((Integer.parseInt(str[1]) < 5?5:str[1]) +context.getResources().getString(R.string.second)+" @"+(start4/3600%24 < 10 ? "0"+start4/3600%24:start4/3600%24) +":"+(start4/60%60<10 ? "0"+start4/60%60:start4/60%60));
                    break;
                case 5://重度
                    snoreColor.setBackgroundColor(Color.rgb(238, 35, 18));
                    snore_level_text.setText(context.getResources().getString(R.string.Severe_snoring));
                    int start5 = Integer.parseInt(sleep_start[0])* 3600 + Integer.parseInt(sleep_start[1])*60 + Integer.parseInt(sleep_start[2]) +(Integer.parseInt(str[0])- countzero);
                    snore_level_text_value.setText((Integer.parseInt(str[1]) < 5?5:str[1]) +context.getResources().getString(R.string.second)+" @"+(start5/3600%24 < 10 ? "0"+start5/3600%24:start5/3600%24) +":"+(start5/60%60<10 ? "0"+start5/60%60:start5/60%60));
                    break;
            }
            layout.addView(view);
        }
    }
    /**
     * On a worker thread, pads the head-position string with "000," fields so that it covers whole
     * hours, then runs AnalysisHeadPosition.processHeadArray on it. It posts message 3 whether or
     * not the record had head data.
     */
    private void readHeadPositionArray(final SifBean sifBean){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(sifBean.getSLEEPING_HEAD_DATA_POSITION_ARRAY())){
                    String[] starttime = sifBean.getSLEEPING_START_TIME().split(":");
                    String[] endtime = sifBean.getSLEEPING_STOP_TIME().split(":");
                    // The number of fields to prepend is the seconds past the hour at sleep start,
                    // so "23:10:05" gives 10*60+5 = 605.
                    int startZeroCount = Integer.parseInt(starttime[1])* 60 + Integer.parseInt(starttime[2]);
                    // The number of fields to append fills up to the next hour: a stop of
                    // "06:45:30" gives 3600 − 2730 = 870. With minutes and seconds in 0–59 this is
                    // 1 to 3600, so a stop exactly on the hour adds a full hour.
                    int endZeroCount = 3600 - (Integer.parseInt(endtime[1]) * 60 + Integer.parseInt(endtime[2]));
                    String ahead = "";
                    String last = ",";
                    for (int i=0;i<startZeroCount;i++){
                        ahead += "000,";
                    }
                    for (int j = 0; j < endZeroCount; j++) {
                        // last starts with a comma to separate it from the record's data, and its
                        // final field has none: 870 gives "," followed by 869 "000," fields and a
                        // closing "000".
                        if(j != endZeroCount -1){
                            last += "000,";
                        }
                        else
                            last += "000";

                    }
                    // This is a character count at four per padded second, so 605 fields give
                    // 2420. It overwrites the one-per-second value that readSnoringArray stored.
                    countzero=ahead.length();
                    headposition_lists = AnalysisHeadPosition.processHeadArray(ahead + sifBean.getSLEEPING_HEAD_DATA_POSITION_ARRAY() + last);
                }
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * On a worker thread, pads the snoring string with one "0" per second so that it starts and
     * ends on an hour boundary. It then analyses the string into snoring_lists and posts message
     * 1. Start "23:10:05" prepends 605 zeros and stop "06:45:30" appends 870.
     */
    private void readSnoringArray(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] starttime = sifBean.getSLEEPING_START_TIME().split(":");
                String[] endtime = sifBean.getSLEEPING_STOP_TIME().split(":");
                int startZeroCount = Integer.parseInt(starttime[1])* 60 + Integer.parseInt(starttime[2]);
                int endZeroCount = 3600 - (Integer.parseInt(endtime[1]) * 60 + Integer.parseInt(endtime[2]));
                String ahead="";
                String last="";
                for (int i = 0; i < startZeroCount; i++) {
                    ahead += "0";
                }
                for (int j = 0; j < endZeroCount; j++) {
                    last += "0";
                }
                // Stores the prefix length, 605 in the example, so that setSnoringArray can
                // subtract it from padded offsets.
                countzero=ahead.length();
                snoring_lists=Sleep_snoring_data_array_helper.analysis(ahead+sifBean.getSLEEPING_SNORING_DATA_ARRAY()+last);
                Message message =new Message();
                message.what=1;
                handler.sendMessage(message);
            }
        }).start();
    }
    /**
     * On a worker thread, reads this page's record and posts message 2 to start the snoring
     * analysis. It then builds intensity_list and posts message 0 so that setData can use it. Both
     * messages go from one thread to one handler, so 2 is handled before 0.
     */
    private void readPerdayFile(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                sifBean=new SifBean();
                sifFileAboultPaths = new ArrayList<>();
                // The page index comes from the pager arguments, and an index at or past the end
                // of the path list falls back to the last file.
                int position = FragmentPagerItem.getPosition(getArguments());
                if(ChartFragment.sifFileAboultPaths.size()!=0){
                    if (position >= ChartFragment.sifFileAboultPaths.size()){
                        sifBean=new FileReaderHelper().ReadSifData(ChartFragment.sifFileAboultPaths.get(ChartFragment.sifFileAboultPaths.size()-1)); // 读取sif 数据
                    }else
                        sifBean = new FileReaderHelper().ReadSifData(ChartFragment.sifFileAboultPaths.get(position));
                }
                Message message = new Message();
                message.what=2;
                handler.sendMessage(message);

                // Seven slots, indexes 0 to 6, preset to "0" so that levels absent from the record
                // read as zero seconds.
                intensity_list=new ArrayList<>();
                intensity_list.add("0");
                intensity_list.add("0");
                intensity_list.add("0");
                intensity_list.add("0");
                intensity_list.add("0");
                intensity_list.add("0");
                intensity_list.add("0");
                if(!TextUtils.isEmpty(sifBean.getSLEEPING_SNORING_DATA_ARRAY())){
                // Pross returns a map printed as text; with the braces removed, count_array holds
                // "key=value" entries.
                String temp1=Sleep_snoring_data_array_helper.Pross(sifBean.getSLEEPING_SNORING_DATA_ARRAY()).trim().replace("{","").replace("}","");
                String[] count_array=temp1.split(",");
                // The loop starts at index 1, so the first entry is never copied. A result with
                // one entry or none leaves every slot at "0".
                if (count_array.length>1) {
                    for (int i=1;i<count_array.length;i++){
                        String temp=count_array[i].trim();
                        // The key's first character picks the slot and the text after "=" becomes
                        // its value, so " 3=120" trims to "3=120" and sets slot 3 to "120". That
                        // character must be a digit from 0 to 6, because 7 to 9 make set throw.
                        intensity_list.set(Integer.parseInt(temp.substring(0,1)),temp.substring(temp.indexOf("=")+1, temp.length()));
                    }
                }
                }
                Message message1 = new Message();
                message1.what = 0;
                handler.sendMessage(message1);
            }
        }).start();
    }


    /**
     * On a worker thread, finds the acoustic file that matches this page's record. It turns each
     * 8-byte record into one averaged value with an HH:mm label, builds a white line data set and
     * posts message 5. Any exception is printed and no message is posted, so the acoustic chart
     * stays empty.
     */
    private void readGnfFile(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println("readGnfFile................");
                    int position = FragmentPagerItem.getPosition(getArguments());
                    int len = ChartFragment.sifFileAboultPaths.size();

                    // An empty path list, or a page index past its end, ends the load without
                    // posting anything.
                    if (len == 0 || position>=len){
                        System.out.println("Gnf file index is not found. len=" + len + " index=" + position);
                        return;
                    }

                    String sifFileAPath = ChartFragment.sifFileAboultPaths.get(position);
                    // The start hour and minute are taken at fixed offsets from "sifData/" and
                    // "_LEGACY" in the path. A path in any other shape makes substring or the
                    // later parseInt throw, and the catch below absorbs it.
                    String str_hour = sifFileAPath.substring(sifFileAPath.indexOf("sifData/")+14, sifFileAPath.indexOf("_LEGACY")-4);
                    String str_minute = sifFileAPath.substring(sifFileAPath.indexOf("sifData/")+16, sifFileAPath.indexOf("_LEGACY")-2);
                    
                    // replaceAll rewrites every "sif" in the path, the directory name included, so
                    // "sifData/" becomes "gnfData/". The next statement then drops the single
                    // character just before ".gnf", turning "x1.gnf" into "x.gnf".
                    String gnfFileAPath = sifFileAPath.replaceAll("sif", "gnf");
                    gnfFileAPath = gnfFileAPath.substring(0, gnfFileAPath.indexOf(".gnf")-1) + ".gnf";

                    System.out.println("gnf file path:"+gnfFileAPath+" ---- "+ str_hour +":"+str_minute);
                    
                    List<String> data_Array = new ArrayList<String>();
                    
                    FileInputStream is = new FileInputStream(gnfFileAPath);

                    File sourceFile = new File(gnfFileAPath);
                    // Records are 8 bytes each, and rec_num floors the file length, so a trailing
                    // partial record is never read.
                    int bufferSize = 8;
                    byte[] buffer = new byte[bufferSize];
                    InputStream fis = new FileInputStream(sourceFile);
                    BufferedInputStream bis = new BufferedInputStream(fis, bufferSize);
                    int rec_num = (int) (sourceFile.length()/8);
                    
                    for (int i=0;i<rec_num;i++)
                    {
                        bis.read(buffer, 0, bufferSize);
                        // Each record is stored as hex text and converted back to bytes in the
                        // next loop.
                        String s = ParseGnftoSif.bytes2Hex(buffer);			
                        data_Array.add(s);
                    }        
                    bis.close();

                    // 数据读取完成
                    System.out.println("数据读取完成...  \r\n");
                 
                    is.close();
                    fis.close();
                    
                    // 画图准备
                    ArrayList<String> xValues = new ArrayList<String>();             
                    ArrayList<Entry> yValues = new ArrayList<Entry>();                   
                    int xpos = 0;
                    int cur_label_ttime = 0;
                    int cur_label_hour = Integer.parseInt(str_hour);
                    int cur_label_min = Integer.parseInt(str_minute);
                    
                    byte[] array;
                    List<Float> showsound = new ArrayList<Float>();
                    int nCount = data_Array.size();
                    
                    for (int i=0;i<nCount;i++)
                    {           
                        array = ParseGnftoSif.hex2Bytes(data_Array.get(i));
                        
                        // Bytes 3 to 7 are masked with 0xFF so that they count as 0 to 255, then
                        // averaged: 10, 20, 30, 40 and 50 give 30. Bytes 0 to 2 are not used.
                        float byteChar1 = array[3] & 0xFF;
                       
                        float byteChar2 = array[4] & 0xFF;
                        
                        float byteChar3 = array[5] & 0xFF;
                        
                        float byteChar4 = array[6] & 0xFF;
                       
                        float byteChar5 = array[7]&0xFF;                        
                        float sumInSecVal = (byteChar1 + byteChar2 + byteChar3 + byteChar4 + byteChar5)/5;
                        String displayTime = "";
                        // The label is built before the counters advance, so the first point
                        // carries the start time.
                        if (cur_label_hour < 10)
                            displayTime += "0"+cur_label_hour+":";
                        else
                            displayTime += cur_label_hour+":";

                        if (cur_label_min < 10)
                            displayTime += "0"+cur_label_min;
                        else
                            displayTime += cur_label_min;

                        // Entry takes the value first and the x index second, and xpos keeps
                        // points and labels paired one to one.
                        yValues.add(new Entry(sumInSecVal, xpos));
                        xpos++;
                        xValues.add(displayTime);

                        // Labels advance one minute every 60 records, carrying into the hour and
                        // wrapping after 23. From 23:59, the record 60 places later reads 00:00.
                        cur_label_ttime += 1;
                        if (cur_label_ttime >= 60) {
                            cur_label_ttime = 0;
                            cur_label_min += 1;        
                            if (cur_label_min >= 60) {
                                cur_label_min = 0;
                                cur_label_hour += 1;
                                if (cur_label_hour >= 24) {
                                    cur_label_hour = cur_label_hour - 24;
                                }
                            }
                        }
                    }
                    
                   
                    // create LineDataSet
    
                    LineDataSet lineDataSet = new LineDataSet(yValues, context.getResources().getString(R.string.tip_audio_chart));
                    lineDataSet.setLineWidth(1.75f);
                    lineDataSet.setColor(Color.WHITE); /*曲线颜色*/
                    lineDataSet.setDrawCircles(false);
                    lineDataSet.setHighlightEnabled(false);
                    lineDataSet.setDrawValues(false);
                    
                    ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();                    
                    lineDataSets.add(lineDataSet);  
                    
                    // m_count is the number of points; the UI thread reads both fields once
                    // message 5 arrives.
                    m_lineData = new LineData(xValues, lineDataSets);
                    m_count = xpos;

                    Message message = new Message();
                    message.what = 5;
                    handler.sendMessage(message);
                }catch (Exception e){
                    // Failures here, from a missing file to a path in an unexpected shape, are
                    // only printed and never reach the screen.
                    System.out.println("Exception was caught when reading GNF:" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Sets the sensitivity text and chooses which snoring-summary rows are visible from the pillow
     * sensitivity code. It then draws the pie and bar charts, the pillow status, the bottom
     * summary and the per-level snoring totals.
     */
    private void setData(SifBean sifBean) {
        String pillow_sensitivity = sifBean.getPILLOW_SENSITIVITY();
        if(!TextUtils.isEmpty(pillow_sensitivity)) {
            // Codes 0, 1, 2, 3 and 9 show a sensitivity label along with the count and
            // longest-snore rows, and all of them except 2 also hide the variable-snoring spacer.
            // An empty or unlisted code leaves these views as the layout set them.
            if (pillow_sensitivity.equals("0")) {// ultra_H
                sensitivity_tv.setText(context.getResources().getString(R.string.gn_ultra_H));
                sensitivity_lb.setText(context.getResources().getString(R.string.sensitivity));
                Variable_snoring_space_tx.setVisibility(View.GONE);
                space_gn20_tt_tx.setVisibility(View.VISIBLE);
                snoring_count_layout_rl.setVisibility(View.VISIBLE);
                longest_snoring_layout_rl.setVisibility(View.VISIBLE);
                space_gn20_layout_tx.setVisibility(View.VISIBLE);
            } else if (pillow_sensitivity.equals("1")) {// H
                sensitivity_tv.setText(context.getResources().getString(R.string.gn_H));
                sensitivity_lb.setText(context.getResources().getString(R.string.sensitivity));
                Variable_snoring_space_tx.setVisibility(View.GONE);
                space_gn20_tt_tx.setVisibility(View.VISIBLE);
                snoring_count_layout_rl.setVisibility(View.VISIBLE);
                longest_snoring_layout_rl.setVisibility(View.VISIBLE);
                space_gn20_layout_tx.setVisibility(View.VISIBLE);
            } else if (pillow_sensitivity.equals("2")) {//N
                sensitivity_tv.setText(context.getResources().getString(R.string.gn_N));
                sensitivity_lb.setText(context.getResources().getString(R.string.sensitivity));
                space_gn20_tt_tx.setVisibility(View.VISIBLE);
                snoring_count_layout_rl.setVisibility(View.VISIBLE);
                longest_snoring_layout_rl.setVisibility(View.VISIBLE);
                space_gn20_layout_tx.setVisibility(View.VISIBLE);
            } else if (pillow_sensitivity.equals("3")) {// L
                sensitivity_tv.setText(context.getResources().getString(R.string.gn_L));
                sensitivity_lb.setText(context.getResources().getString(R.string.sensitivity));
                Variable_snoring_space_tx.setVisibility(View.GONE);
                space_gn20_tt_tx.setVisibility(View.VISIBLE);
                snoring_count_layout_rl.setVisibility(View.VISIBLE);
                longest_snoring_layout_rl.setVisibility(View.VISIBLE);
                space_gn20_layout_tx.setVisibility(View.VISIBLE);
            } else if (pillow_sensitivity.equals("9")) {// ultra_L
                sensitivity_tv.setText(context.getResources().getString(R.string.gn_ultra_L));
                sensitivity_lb.setText(context.getResources().getString(R.string.sensitivity));
                Variable_snoring_space_tx.setVisibility(View.GONE);
                space_gn20_tt_tx.setVisibility(View.VISIBLE);
                snoring_count_layout_rl.setVisibility(View.VISIBLE);
                longest_snoring_layout_rl.setVisibility(View.VISIBLE);
                space_gn20_layout_tx.setVisibility(View.VISIBLE);
            }

            else if(pillow_sensitivity.equals("4")) {
                // Codes 4 to 7 show the professional mode under a response label and hide the
                // count and longest-snore rows. Codes 5 and 6 also show the variable-snoring
                // spacer, while 4 and 7 leave it unchanged.
                sensitivity_tv.setText(context.getResources().getString(R.string.sen_professional));
                sensitivity_lb.setText(context.getResources().getString(R.string.response));
                space_gn20_tt_tx.setVisibility(View.GONE);
                snoring_count_layout_rl.setVisibility(View.GONE);
                longest_snoring_layout_rl.setVisibility(View.GONE);
                space_gn20_layout_tx.setVisibility(View.GONE);
            }
            else if(pillow_sensitivity.equals("5")) {
                sensitivity_tv.setText(context.getResources().getString(R.string.sen_professional));
                sensitivity_lb.setText(context.getResources().getString(R.string.response));
                Variable_snoring_space_tx.setVisibility(View.VISIBLE);
                space_gn20_tt_tx.setVisibility(View.GONE);
                snoring_count_layout_rl.setVisibility(View.GONE);
                longest_snoring_layout_rl.setVisibility(View.GONE);
                space_gn20_layout_tx.setVisibility(View.GONE);
            }
            else if(pillow_sensitivity.equals("6")) {
                sensitivity_tv.setText(context.getResources().getString(R.string.sen_professional));
                sensitivity_lb.setText(context.getResources().getString(R.string.response));
                Variable_snoring_space_tx.setVisibility(View.VISIBLE);
                space_gn20_tt_tx.setVisibility(View.GONE);
                snoring_count_layout_rl.setVisibility(View.GONE);
                longest_snoring_layout_rl.setVisibility(View.GONE);
                space_gn20_layout_tx.setVisibility(View.GONE);
            }
            else if(pillow_sensitivity.equals("7")) {
                sensitivity_tv.setText(context.getResources().getString(R.string.sen_professional));
                sensitivity_lb.setText(context.getResources().getString(R.string.response));
                space_gn20_tt_tx.setVisibility(View.GONE);
                snoring_count_layout_rl.setVisibility(View.GONE);
                longest_snoring_layout_rl.setVisibility(View.GONE);
                space_gn20_layout_tx.setVisibility(View.GONE);
            }

        }
        // pieChartAttributeSetting must run before getPieData, which setTotalSnoringTime calls,
        // because it loads the typeface tf. pieChartDataSetting also stores snoreTime and
        // snorePencentage for the percent toggle in onClick.
        pieChartAttributeSetting();
        pieChartDataSetting(sifBean);
        recordStatusSetting(sifBean);

        // bar chart setting
        barChartAttributeSetting(mBarChart, 60);
        // barChartDataSetting runs before bottomDataSetting and writes a placeholder HOUR_DATA
        // into the bean when the field is empty. bottomDataSetting therefore always splits a
        // non-null string.
        barChartDataSetting(mBarChart, sifBean);

        bottomDataSetting(sifBean);

        // SLEEPING_TIME must hold a decimal integer at this point, because there is no
        // empty-string fallback before Integer.parseInt.
        setTotalSnoringTime(Integer.parseInt(sifBean.getSLEEPING_TIME()));
    }

    /**
     * Computes the snoring intensity index, then fills the per-level durations and the pie slices
     * from intensity_list, with sleeptime in seconds.
     */
    private void setTotalSnoringTime(int sleeptime) {
        int very_light_snoring_num = Integer.parseInt(intensity_list.get(1));
        int light_snoring_num = Integer.parseInt(intensity_list.get(2));
        int moderate_snoring_num = Integer.parseInt(intensity_list.get(3));
        int moderate_to_severe_snoring_num = Integer.parseInt(intensity_list.get(4));
        int severe_snoring_num = Integer.parseInt(intensity_list.get(5));
        int variable_snoring_num = Integer.parseInt(intensity_list.get(6));

        // 打鼾指数计算
        if (sleeptime != 0) {
            // Each level's share of sleep, in percent, is weighted 0.1, 0.2, 0.5, 0.8 and 1.0 from
            // very light to severe, and variable snoring in slot 6 is left out. Example: 28800 s
            // of sleep with 1440 s light and 576 s moderate gives 5 × 0.2 + 2 × 0.5 = 2.0.
            snoring_intensity_index = (float) very_light_snoring_num / sleeptime * 100 * (0.1f) +
                                      (float) light_snoring_num / sleeptime * 100 * (0.2f) +
                                      (float) moderate_snoring_num / sleeptime * 100 * (0.5f) +
                                      (float) moderate_to_severe_snoring_num / sleeptime * 100 * (0.8f) +
                                      (float) severe_snoring_num / sleeptime * 100 * (1.0f);
            // Rounds to one decimal place: 2.345 becomes 23.45, rounds to 23 and divides back to
            // 2.3.
            snoring_intensity_index = (float) Math.round(snoring_intensity_index * 10) / 10;

            sleepIntensity_tv.setText(snoring_intensity_index + "");
            sii_tv.setText(snoring_intensity_index + "");
        }
        else {
            sleepIntensity_tv.setText("0");
            sii_tv.setText("0");
        }

        // Each level is shown as whole minutes and leftover seconds, so 1440 s shows as 24 min 0
        // s.
        very_light_snoring_tx.setText(very_light_snoring_num/60+context.getResources().getString(R.string.Min) +" "+very_light_snoring_num%60 + context.getResources().getString(R.string.second));
        light_snoring_tx.setText(light_snoring_num/60+context.getResources().getString(R.string.Min) +" "+ light_snoring_num%60 +context.getResources().getString(R.string.second));
        moderate_snoring_tx.setText(moderate_snoring_num/60+context.getResources().getString(R.string.Min) +" "+moderate_snoring_num%60 + context.getResources().getString(R.string.second));
        moderate_to_severe_snoring_tx.setText(moderate_to_severe_snoring_num/60 + context.getResources().getString(R.string.Min) +" "+moderate_to_severe_snoring_num%60 + context.getResources().getString(R.string.second));
        severe_snoring.setText(severe_snoring_num/60+context.getResources().getString(R.string.Min) +" "+severe_snoring_num%60 + context.getResources().getString(R.string.second));

        // Slice order matches getPieData's colour order: five levels, then variable snoring, then
        // the remainder as no snoring. With 28800 s of sleep and only 1440 s very light, the
        // slices are 5 and 95, and with no sleep time the whole ring is no snoring.
        float[] pen;
        if (sleeptime != 0) {
            float a = (float) (very_light_snoring_num * 100) / sleeptime;
            float b = (float) (light_snoring_num * 100) / sleeptime;
            float c = (float) (moderate_snoring_num*100) / sleeptime;
            float d = (float) (moderate_to_severe_snoring_num * 100) / sleeptime;
            float e = (float) (severe_snoring_num * 100) / sleeptime;
            float k = (float) (variable_snoring_num * 100) / sleeptime;
            float f = 100 - a - b - c - d - e - k;
            pen = new float[]{a, b, c, d, e, k, f};
        }
        else {
            pen = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 100f};
        }

        // notifyDataSetChanged and invalidate make the chart recompute and redraw with the new
        // data.
        PieData pieData = getPieData(pen);
        pieChart.setData(pieData);
        // 设置描 述为空
        pieChart.setDescription("");
        pieChart.setNoDataText("");
        pieChart.setNoDataTextDescription("");
        pieChart.notifyDataSetChanged();
        pieChart.invalidate();
    }

    /**
     * Calendar months count from 0, hence month − 1. DAY_OF_WEEK runs from 1 for Sunday to 7 for
     * Saturday, so the name array starts with an unused empty entry.
     */
    public String getweek(int year, int month, int day){
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1,day);
        int number = calendar.get(calendar.DAY_OF_WEEK);
        String[] str = {"",context.getResources().getString(R.string.Sunday), context.getResources().getString(R.string.Monday), context.getResources().getString(R.string.Tuesday), context.getResources().getString(R.string.Wednesday), context.getResources().getString(R.string.Thursday), context.getResources().getString(R.string.Friday), context.getResources().getString(R.string.Saturday)};
        System.out.println(str[number]);
        return  str[number];
    }
    /**
     * Fills the page title, the start and stop times, sleep and snore durations, sleep quality,
     * time away from bed and head-position changes per hour from the record.
     */
    private void bottomDataSetting(SifBean sifBean) {
        // 时间戳标示
        String timeStamp = sifBean.getRECORD_FILENAME();
        // RECORD_FILENAME is read at fixed end-exclusive positions: year 0–4, month 5–7, day 8–10,
        // hour 11–13 and minute 14–16. A shorter name makes substring throw.
        int year = Integer.parseInt(timeStamp.substring(0, 4));
        int month = Integer.parseInt(timeStamp.substring(5, 7));
        int day = Integer.parseInt(timeStamp.substring(8, 10));
        String week = getweek(year, month, day);
        String monthFlag = "";
        switch (month) {
            case 1:
                monthFlag = context.getResources().getString(R.string.Jan);
                break;
            case 2:
                monthFlag = context.getResources().getString(R.string.Feb);
                break;
            case 3:
                monthFlag = context.getResources().getString(R.string.Mar);
                break;
            case 4:
                monthFlag = context.getResources().getString(R.string.Apr);
                break;
            case 5:
                monthFlag = context.getResources().getString(R.string.May);
                break;
            case 6:
                monthFlag = context.getResources().getString(R.string.Jun);
                break;
            case 7:
                monthFlag = context.getResources().getString(R.string.Jul);
                break;
            case 8:
                monthFlag = context.getResources().getString(R.string.Aug);
                break;
            case 9:
                monthFlag = context.getResources().getString(R.string.Sep);
                break;
            case 10:
                monthFlag = context.getResources().getString(R.string.Oct);
                break;
            case 11:
                monthFlag = context.getResources().getString(R.string.Nov);
                break;
            case 12:
                monthFlag = context.getResources().getString(R.string.Dec);
                break;
        }
        // The title reads as month name, day, year and the hour:minute taken from the file name.
        timeTitleTv.setText(monthFlag + " " + day + ", " + timeStamp.substring(0,4) + " " + timeStamp.substring(11,13) + ":"+timeStamp.substring(14,16));

        // start sleeping and stop sleeping time
        if(TextUtils.isEmpty(sifBean.getSLEEPING_START_TIME())){
            startsleeptimeTv.setText("");
        }else {
            // Hour and minute get a leading zero when they are one digit long, and seconds are
            // dropped, so "7:5:12" shows as 07:05.
            String[] timeArr= sifBean.getSLEEPING_START_TIME().split(":");
            if (timeArr[1].length() == 1)
                timeArr[1] = "0"+timeArr[1];

            if (timeArr[0].length() == 1)
                timeArr[0] = "0"+timeArr[0];

            startsleeptimeTv.setText(timeArr[0]+":"+timeArr[1]);
        }

        if(TextUtils.isEmpty(sifBean.getSLEEPING_STOP_TIME())){
            endsleeptimeTv.setText("");
        }else {
            String[] timeArr=sifBean.getSLEEPING_STOP_TIME().split(":");
            if (timeArr[1].length() == 1)
                timeArr[1] = "0"+timeArr[1];

            if (timeArr[0].length() == 1)
                timeArr[0] = "0"+timeArr[0];

            endsleeptimeTv.setText(timeArr[0]+":"+timeArr[1]);
        }

        // When a field is empty, 1 s is used in its place.
        float aSleepTime = 1.0f;
        float aSnoreTime = 1.0f;
        if(!TextUtils.isEmpty(sifBean.getSLEEPING_TIME())){
             aSleepTime =Integer.parseInt(sifBean.getSLEEPING_TIME());
        }
        if(!TextUtils.isEmpty(sifBean.getSNORING_TIME())){
            aSnoreTime = Integer.parseInt(sifBean.getSNORING_TIME());
        }
        // Minutes are rounded before the hours are taken, so 3570 s shows as 1 h 0 min.
        int Hour = Math.round(aSleepTime / 60f) / 60;
        int Min = Math.round(aSleepTime / 60f) % 60;
        bottomSleepTimeTv.setText(Hour + context.getResources().getString(R.string.Hour) + " " + Min + context.getResources().getString(R.string.Min));
        sleepTimeTv.setText(Hour +  context.getResources().getString(R.string.Hour) + " " + Min + context.getResources().getString(R.string.Min));

        Hour = Math.round(aSnoreTime / 60f) / 60;
        Min = Math.round(aSnoreTime / 60f) % 60;
        bottomSnoreTimeTv.setText(Hour + context.getResources().getString(R.string.Hour) + " " + Min + context.getResources().getString(R.string.Min));

        // sleep efficiency 入睡效率
        if(TextUtils.isEmpty(sifBean.getHEAD_CHANGING_TIME())){
            sleepefficiencyTv.setText("NA");
            sleepQualityTv.setText("NA");
        }else{
            float aHeadChangeTime = Integer.parseInt(sifBean.getHEAD_CHANGING_TIME());

            // 睡眠质量 = （睡眠时间-打鼾时间）/睡眠时间 x 0.8+ （睡眠时间-头部移动时间）/睡眠时间 x 0.2
            // 入睡效率 in Chinese equals Quality

            int aSleepEfficiency = 0;
            // Quality weights non-snoring time at 0.8 and time without head changes at 0.2.
            // Example: 28000 s of sleep, 2800 s snoring and 1400 s of head changes give 0.9 × 0.8
            // + 0.95 × 0.2 = 0.91. That shows as 91% in both the efficiency view and the quality
            // view.
            if (aSleepTime != 0)
                aSleepEfficiency = Math.round(((aSleepTime - aSnoreTime) / aSleepTime * 0.8f + (aSleepTime - aHeadChangeTime) / aSleepTime * 0.2f) * 100);
            else
                aSleepEfficiency = 0;
            sleepefficiencyTv.setText(aSleepEfficiency + "%");
            sleepQualityTv.setText(aSleepEfficiency + "%");
        }
        // away from bed
        String[] hourDataStr = sifBean.getHOUR_DATA().split(",");

        if (hourDataStr.length < 3) {
            awayformbedTv.setText("0" + context.getResources().getString(R.string.Min));
        }else {
            int awayFromBedSec = 0;
            for (int i = 1; i < hourDataStr.length-1; i++) {
                int headon = Integer.parseInt(hourDataStr[i].split("-")[1]);
                System.out.println("headon:"+headon);
                if (headon != 3600)
                    awayFromBedSec +=  3600 - headon;
            }
            awayformbedTv.setText(awayFromBedSec/60 + context.getResources().getString(R.string.Min));
        }
        //Head Position Change Frequency头部变化
        if(!TextUtils.isEmpty(sifBean.getHEAD_CHANGE_HOUR_DATA())) {
            // Each entry is split on "-" and the third fields are summed, then divided by hours
            // slept with truncation. For example, 12 over 28800 s, which is 8 h, shows as 1.
            // SLEEPING_TIME must parse as a number here.
            String[] head_change_hour_data_array = sifBean.getHEAD_CHANGE_HOUR_DATA().split(",");
            int headChangeCount = 0;
            int headChangeTime = 0;
            float sleepTimehour = Float.parseFloat(sifBean.getSLEEPING_TIME()) / 3600f;
            for (int i = 0; i < head_change_hour_data_array.length; i++) {
                String[] perHourData = head_change_hour_data_array[i].split("-");
                headChangeCount += Integer.parseInt(perHourData[2]);
                headChangeTime += Integer.parseInt(perHourData[1]);

            }
            // Zero hours slept shows 0 instead of dividing by zero.
            if (sleepTimehour == 0) {
                headpositionchangeTv.setText("0");
            }
            else {
                headChangeCount = (int) (headChangeCount / sleepTimehour);
                headChangeTime = (int) (headChangeTime / sleepTimehour);
                headpositionchangeTv.setText(headChangeCount + "");
            }
        }
        else {
            headpositionchangeTv.setText("0");
        }
    }

    /**
     * Builds one stacked bar per HOUR_DATA entry, labelled by the entry's first two characters
     * plus ":00". The lower segment is the entry's third field in minutes, and the upper segment
     * is the second field minus the third, also in minutes.
     */
    private void barChartDataSetting(BarChart mBarChart, SifBean sifBean) {
        ArrayList<String> xVals = new ArrayList<String>();   // x坐标数据，时间
        String str = sifBean.getHOUR_DATA();
        // An empty HOUR_DATA is replaced in the bean itself by a single zero entry, which
        // bottomDataSetting then reads as fewer than three entries.
        if (TextUtils.isEmpty(str))
            sifBean.setHOUR_DATA("00-0-0");

        String[] timeZone = sifBean.getHOUR_DATA().split(",");
        for (int i=0;i<timeZone.length;i++)
        {
            xVals.add(timeZone[i].substring(0,2) + ":00");
        }

        // 2. set Data
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();   //y坐标数据
        for (int i=0;i<timeZone.length;i++)
        {
            // A third field between 1 and 59 counts as one minute, and any other value is divided
            // by 60 and truncated. "01-3300-90" gives a lower segment of 1 and an upper segment of
            // (3300 − 90) / 60 = 53.
            String[] detailTime = timeZone[i].split("-");
            int val0 = Integer.parseInt(detailTime[2]);
            int val;
            // 不足一分钟，按一分钟算
            if (val0 < 60 && val0 > 0)
                val = 1;
            else
                val = val0 / 60;

            int val1 = ( Integer.parseInt(detailTime[1]) - val0 )/ 60;

            yVals1.add(new BarEntry(new float[] {val,val1}, i));
        }

        BarDataSet set1 = new BarDataSet(yVals1, "");
        set1.setBarSpacePercent(35f);
        // An inactive pillow ("0") colours the lower segment red and any other state colours it
        // green. The upper segment uses the same blue as the pie's remainder slice.
        if (sifBean.getPILLOW_ACTIVE().equals("0"))
            set1.setColors(new int[] {Color.rgb(176, 59, 60), Color.rgb(73, 142, 255)});
        else
            set1.setColors(new int[] {Color.rgb(139, 176, 72), Color.rgb(73, 142, 255)});
        set1.setStackLabels(new String[]{"","" });

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        data.setDrawValues(false);
        mBarChart.setData(data);
    }

    /**
     * Only states "0" and "2" change the button; any other state keeps the green text colour set
     * in initView and the layout's text.
     */
    private void recordStatusSetting(SifBean sifBean) {
        // Display pillow status
        if (sifBean.getPILLOW_ACTIVE().equals("0")) {
            pillowStatusBtn.setTextColor(Color.RED);
            pillowStatusBtn.setText(context.getResources().getString(R.string.nonactive));
        }
        else if (sifBean.getPILLOW_ACTIVE().equals("2")) {
            pillowStatusBtn.setTextColor(Color.WHITE);
            pillowStatusBtn.setText(context.getResources().getString(R.string.voiddata));
        }
    }

    /**
     * maxValue only limits how many value labels may be drawn. Both y axes are fixed at 0 to 60,
     * matching a bar that stacks at most one hour of minutes.
     */
    private void barChartAttributeSetting(BarChart mBarChart, int maxValue) {
        mBarChart.getXAxis().setTextColor(Color.WHITE);
        // Skipping one label after each drawn one shows every other hour.
        mBarChart.getXAxis().setLabelsToSkip(1);
        mBarChart.getXAxis().setTextSize(14f);
        mBarChart.setMaxVisibleValueCount(maxValue);
        mBarChart.setDrawBarShadow(false);
        Legend mBarChartLegend = mBarChart.getLegend();
        mBarChartLegend.setEnabled(false);
        mBarChartLegend.setFormSize(8f);
        mBarChart.setNoDataText("");
        mBarChart.setNoDataTextDescription("");
        mBarChartLegend.setTextColor(Color.WHITE);

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = mBarChart.getAxisLeft();
        YAxis rightAxis = mBarChart.getAxisRight();
        leftAxis.setStartAtZero(true);
        rightAxis.setStartAtZero(true);

        // y轴相关设置
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(14f);
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setTextSize(14f);
        leftAxis.setAxisMaxValue(60f);
        rightAxis.setAxisMaxValue(60f);

        // 设置网格背景可见
        mBarChart.setDrawGridBackground(true);
        mBarChart.setGridBackgroundColor(Color.rgb(29,48,79));

        // 设置显示边框
        mBarChart.setDrawGridBackground(true);
        mBarChart.setBorderColor(Color.WHITE);
        mBarChart.setDrawBorders(true);

        // 设置描 述为空
        mBarChart.setDescription("");
        mBarChart.setTouchEnabled(false);
        mBarChart.invalidate();
        mBarChart.setLogEnabled(false);
    }

    /**
     * Shows sleep time with truncated hours and minutes, and the snore share as a rounded
     * percentage. setData later calls bottomDataSetting, which overwrites sleepTimeTv with rounded
     * minutes, so 3570 s first reads 0 h 59 min and ends as 1 h 0 min.
     */
    private void pieChartDataSetting(SifBean sifBean) {
        DecimalFormat fnum = new DecimalFormat(".0");
        String sleepTime = sifBean.getSLEEPING_TIME();
        snoreTime = sifBean.getSNORING_TIME();
        String hour = String.valueOf(Integer.parseInt(sleepTime)/3600);
        String min = String.valueOf(Integer.parseInt(sleepTime)%3600/60);

        // A zero sleep time gives 0% instead of dividing by zero; 2880 s of snoring in 28800 s
        // gives 10%.
        if (Float.parseFloat(sleepTime) == 0)
            snorePencentage = 0f;
        else
            snorePencentage = 100 * Float.parseFloat(snoreTime)/Float.parseFloat(sleepTime);
        sleepTimeTv.setText(hour + context.getResources().getString(R.string.Hour) +" " + min + context.getResources().getString(R.string.Min));
        snorePercentTv.setText(Math.round(snorePencentage) + "%");
    }

    /**
     * Builds the seven-slice ring from empty x labels, one entry per value in _pen, and colours
     * chosen by the pillow state.
     */
    private PieData getPieData(float[] _pen) {
        ArrayList<String> xValues = new ArrayList<String>();
        xValues.add("");
        xValues.add("");
        xValues.add("");
        xValues.add("");
        xValues.add("");
        xValues.add("");
        xValues.add("");

        // yValues是饼图中的数值
        ArrayList<Entry> yValues = new ArrayList<Entry>();

        for (int i = 0; i < _pen.length; i++)
            yValues.add(new Entry(_pen[i], i));

        PieDataSet pieDataSet  = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(0f);

        // add a lot of colors
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // States "0" and "1" use one colour per level, "2" greys them all, and any other state
        // adds only the final blue.
        if (sifBean.getPILLOW_ACTIVE().equals("0") || sifBean.getPILLOW_ACTIVE().equals("1")) {
            colors.add(Color.rgb(202, 234, 123)); // 非常轻度
            colors.add(Color.rgb(251, 248, 117)); // 轻度
            colors.add(Color.rgb(242,203,49)); // 中度
            colors.add(Color.rgb(255, 120, 65)); // 中重度
            colors.add(Color.rgb(238,35,18)); // 重度
            colors.add(Color.rgb(69, 125, 215)); // 不定期打鼾
        }
        else if (sifBean.getPILLOW_ACTIVE().equals("2")) {
            colors.add(Color.GRAY); // 非常轻度
            colors.add(Color.GRAY); // 轻度
            colors.add(Color.GRAY); // 中度
            colors.add(Color.GRAY); // 中重度
            colors.add(Color.GRAY); // 重度
            colors.add(Color.GRAY); // 不定期打鼾
        }
        colors.add(Color.rgb(73, 142, 255)); // 没有打鼾

        pieDataSet.setColors(colors);
        // 设置的偏移量
        float px = 5 * (context.getResources().getDisplayMetrics().densityDpi / 160f);
        // Converts 5 density-independent pixels to pixels: densityDpi / 160 is 1 at 160 dpi and 2
        // at 320 dpi, so the shift is 5 px or 10 px.
        pieDataSet.setSelectionShift(px);  //设置饼状Item被选中时变化的距离
        PieData pieData = new PieData(xValues, pieDataSet);
        pieData.setValueFormatter(new PercentFormatter());

        // A text size of 0 keeps slice values from showing, so the ring carries colour only.
        pieData.setValueTextSize(0f);
        pieData.setValueTextColor(Color.BLACK);
        pieData.setValueTypeface(tf);
        return pieData;
    }

    /**
     * Styles the snoring ring with a dark hole, no centre text, no legend and no touch. Later
     * calls override earlier ones, so the hole radius ends at 82.
     */
    private void pieChartAttributeSetting() {
        pieChart.setDescription("");
        // Loads the light typeface into tf, which getPieData applies to slice values; both font
        // files must exist in the assets or createFromAsset throws.
        tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Light.ttf");
        pieChart.setUsePercentValues(true);
        pieChart.setCenterTextTypeface(Typeface.createFromAsset(context.getAssets(), "OpenSans-Bold.ttf"));
        pieChart.setHoleRadius(140f);
        pieChart.setTransparentCircleRadius(0f);
        pieChart.setHoleColor(Color.rgb(29,48,79));
        pieChart.setCenterTextColor(Color.WHITE);
        pieChart.setHoleRadius(82f);
        pieChart.setDrawCenterText(false);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(-90);
        pieChart.setRotationEnabled(true);
        pieChart.setUsePercentValues(true);
        pieChart.setCenterTextSize(22f);

        Legend mLegend = pieChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        mLegend.setForm(Legend.LegendForm.SQUARE);
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);
        mLegend.setEnabled(false);

        pieChart.setTouchEnabled(false);
        pieChart.setUsePercentValues(true);
        pieChart.setLogEnabled(false);
    }

    /**
     * Draws the chart from the fields that the readGnfFile worker filled, and runs only after
     * message 5.
     */
    private void drawAcousticDataChart() {
        showChart(m_acousticDataChart, m_lineData, Color.rgb(137, 230, 81), m_count);
    }
    /**
     * Sets up the acoustic line chart for horizontal drag and zoom only, with the y axis fixed at
     * 0 to 200 and its labels hidden. It then animates the chart in over 2500 ms.
     */
    private void showChart(AcousticLineChart lineChart, LineData lineData, int color, int ncount) {
        lineChart.setDrawBorders(true);
        lineChart.setDescription("");
       
        lineChart.setNoDataTextDescription("No data available");
        lineChart.setDrawGridBackground(false);
        lineChart.setGridBackgroundColor(0x70FFFFFF);
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleXEnabled(true);  
        lineChart.setScaleYEnabled(false);   
        lineChart.setPinchZoom(true);  
        lineChart.setData(lineData);      
        Legend mLegend = lineChart.getLegend();
        mLegend.setForm(Legend.LegendForm.CIRCLE);
        mLegend.setFormSize(6f);
        mLegend.setTextColor(Color.WHITE);
        // At most 300 and at least 6 x values may be visible at once.
        lineChart.setVisibleXRange(1, 300);    
        lineChart.setVisibleXRangeMinimum(6);
      
        XAxis xAxis = lineChart.getXAxis();
    
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);       
        xAxis.setTextColor(Color.WHITE);       
        xAxis.setTextSize(10f);
      
        xAxis.setGridColor(Color.WHITE);
        xAxis.setDrawGridLines(true);
       
        lineChart.setMaxVisibleValueCount(250);
       
        YAxis axisLeft = lineChart.getAxisLeft();
        YAxis axisRight = lineChart.getAxisRight();

        axisLeft.setTextColor(Color.WHITE);       
       
        axisLeft.setTextSize(10f);
       
        axisLeft.setAxisMaxValue(200f);
        axisLeft.setAxisMinValue(0f);
       
        axisLeft.setLabelCount(10, true);
        axisLeft.setGridColor(Color.WHITE);       
    
        axisLeft.setDrawLabels(false);
        axisRight.setDrawAxisLine(false);
        axisRight.setDrawGridLines(false);
        axisRight.setDrawLabels(false);      
        lineChart.animateX(2500);
    }

    /**
     * Looks up every view the fragment uses and wires the sensitivity toast, the long-press delete
     * and the pillow-status dialog. The summary listeners are added separately in
     * setOnClickListener.
     */
    private void initView(View view) {
        space_gn20_layout_tx=(TextView) view.findViewById(R.id.space_gn20_layout);
        Variable_snoring_space_tx=(TextView) view.findViewById(R.id.Variable_snoring_space);
        space_gn20_tt_tx=(TextView) view.findViewById(R.id.space_gn20_tt);
        snoring_count_layout_rl=(RelativeLayout) view.findViewById(R.id.snoring_count_layout);
        longest_snoring_layout_rl=(RelativeLayout) view.findViewById(R.id.longest_snoring_layout);
        very_light_snoring_tx=(TextView)view.findViewById(R.id.very_light_snoring_tx);
        light_snoring_tx=(TextView)view.findViewById(R.id.light_snoring_tx);
        moderate_snoring_tx=(TextView)view.findViewById(R.id.moderate_snoring_tx);
        moderate_to_severe_snoring_tx=(TextView)view.findViewById(R.id.moderate_to_severe_snoring_tx);
        severe_snoring=(TextView)view.findViewById(R.id.severe_snoring);

        headLinear= (LinearLayout)view.findViewById(R.id.headLinear);
        snoring_intensity_linearlayout=(LinearLayout)view.findViewById(R.id.snoring_intensity);
        timeTitleTv = (TextView) view.findViewById(org.kymjs.kjframe.R.id.time);
        sleepTimeTv = (TextView) view.findViewById(R.id.sleepTimeShow);
        snorePercentTv = (TextView) view.findViewById(R.id.snorePercentShow);

        pieChart = (PieChart) view.findViewById(R.id.chart1);
        mBarChart = (BarChart) view.findViewById(R.id.chart2);
        sleepQualityTv = (TextView) view.findViewById(R.id.sleepQuality);

        startsleeptimeTv = (TextView) view.findViewById(R.id.startsleeptime);
        endsleeptimeTv = (TextView) view.findViewById(R.id.endsleeptime);
        bottomSleepTimeTv = (TextView) view.findViewById(R.id.sleeptime);
        bottomSnoreTimeTv = (TextView) view.findViewById(R.id.snoretime);
        sleepefficiencyTv = (TextView) view.findViewById(R.id.sleepefficiency);
        awayformbedTv = (TextView) view.findViewById(R.id.awayformbed);
        headpositionchangeTv = (TextView) view.findViewById(R.id.headpositionchange);
        sensitivity_tv=(TextView)view.findViewById(R.id.sensitivity);
        sensitivity_lb=(TextView)view.findViewById(R.id.sensitivityLabel);

        tv_sleep_efficency = (TextView) view.findViewById(R.id.tv_sleep_efficency);
        show_sleep_suggest = (TextView) view.findViewById(R.id.show_sleep_suggest);
        tv_snoring_index = (TextView) view.findViewById(R.id.tv_snoring_index);
        show_snoring_suggest = (TextView) view.findViewById(R.id.show_snoring_suggest);
        tv_total_snoring_time = (TextView) view.findViewById(R.id.tv_total_snoring_time);
        sleepIntensity_tv = (TextView) view.findViewById(R.id.sleepIntensity_tv);
        sii_tv=(TextView)view.findViewById(R.id.sii_tv);
        iv_show = (ImageView) view.findViewById(R.id.iv_show);
        iv_snoring_show = (ImageView) view.findViewById(R.id.iv_snoring_show);
        iv_total_show = (ImageView) view.findViewById(R.id.iv_total_show);
        iv_zoom_in = (ImageView) view.findViewById(R.id.zoom_in);
        iv_zoom_out = (ImageView) view.findViewById(R.id.zoom_out);

        snoring_count_tx= (TextView) view.findViewById(R.id.snoring_count);
        longest_snoring_tx= (TextView) view.findViewById(R.id.longest_snoring);
        snore_level_text=(TextView) view.findViewById(R.id.snore_level_text);
        snore_level_text_value=(TextView) view.findViewById(R.id.snore_level_text_value);
        snoreColor=(TextView) view.findViewById(R.id.snoreColor);
        layout=(LinearLayout) view.findViewById(R.id.maxsnoring);
        headAlert_tv=(RelativeLayout)view.findViewById(R.id.headalert);
        m_acousticDataChart = (AcousticLineChart) view.findViewById(R.id.acousticDataChart);
        // Chooses the toast by comparing the shown text with the H, N and L strings; any other
        // non-empty text gets the working-mode toast.
        sensitivity_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp = sensitivity_tv.getText().toString();
                if (!TextUtils.isEmpty(temp)) {
                    if (temp.equals(context.getResources().getString(R.string.H))) {
                        Toast.makeText(context,context.getResources().getString(R.string.snore_sensitivity_toast)+" "+context.getResources().getString(R.string.high),Toast.LENGTH_SHORT).show();
                    } else if (temp.equals(context.getResources().getString(R.string.N))) {
                        Toast.makeText(context,context.getResources().getString(R.string.snore_sensitivity_toast)+" "+context.getResources().getString(R.string.middle),Toast.LENGTH_SHORT).show();
                    } else if (temp.equals(context.getResources().getString(R.string.L))) {
                        Toast.makeText(context,context.getResources().getString(R.string.snore_sensitivity_toast)+" "+context.getResources().getString(R.string.low),Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context,context.getResources().getString(R.string.working_mode_toast)+" "+context.getResources().getString(R.string.sen_professional),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // A long press asks for confirmation, then deletes the page shown by ChartFragment's
        // pager. It removes the page and its path at the same index so the two lists stay aligned,
        // deletes the record file and reattaches the adapter.
        LinearLayout linearLayout= (LinearLayout) view.findViewById(com.example.cysmart.R.id.relative);
        linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialogWrapper.Builder(context)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.warningcontent)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index comes from the pager's current item, not from this
                                // fragment's own position, and it is read before either list
                                // shrinks.
                                int position=ChartFragment.viewPager1.getCurrentItem();
                                ChartFragment.pagesDay.remove(position);
                                File f=new File(ChartFragment.sifFileAboultPaths.get(position));
                                f.delete();
                                ChartFragment.sifFileAboultPaths.remove(position);
                                ChartFragment.dayAdapter.notifyDataSetChanged();
                                System.out.println("indada:"+ChartFragment.viewPager1.getAdapter().getCount());
                                System.out.println("indsif:"+ChartFragment.sifFileAboultPaths.size());
                                System.out.println("indepages"+ChartFragment.pagesDay.size());
                                // Setting the adapter again and rebinding the tab strip rebuilds
                                // the pages from the shortened lists, and the pager then opens on
                                // the new last page.
                                ChartFragment.viewPager1.setAdapter(ChartFragment.dayAdapter);
                                ChartFragment.viewPager1.setCurrentItem(ChartFragment.dayAdapter.getCount()-1);
                                ChartFragment.viewPagerTab.setViewPager(ChartFragment.viewPager1);
                            }
                        })
                        .show();
                return false;
            }
        });


        pillowStatusBtn = (TextView) view.findViewById(R.id.pillowStatus);
        pillowStatusBtn.setBackgroundColor(Color.rgb(29,48,79));
        pillowStatusBtn.setTextColor(Color.GREEN);
        // Opens a dialog showing each level's total as minutes and seconds, read from
        // intensity_list, which readPerdayFile builds.
        pillowStatusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater=LayoutInflater.from(context);
                View dialog_view=inflater.inflate(R.layout.snoring_intensity,null);
                TextView very_light_snoring_tx=(TextView)dialog_view.findViewById(R.id.very_light_snoring_tx);
                TextView light_snoring_tx=(TextView)dialog_view.findViewById(R.id.light_snoring_tx);
                TextView moderate_snoring_tx=(TextView)dialog_view.findViewById(R.id.moderate_snoring_tx);
                TextView moderate_to_severe_snoring_tx=(TextView)dialog_view.findViewById(R.id.moderate_to_severe_snoring_tx);
                TextView severe_snoring=(TextView)dialog_view.findViewById(R.id.severe_snoring);

                String temp1=sensitivity_tv.getText().toString();

                int very_light_snoring_num=Integer.parseInt(intensity_list.get(1));
                int light_snoring_num=Integer.parseInt(intensity_list.get(2));
                int moderate_snoring_num=Integer.parseInt(intensity_list.get(3));
                int moderate_to_severe_snoring_num=Integer.parseInt(intensity_list.get(4));
                int severe_snoring_num=Integer.parseInt(intensity_list.get(5));

                very_light_snoring_tx.setText(very_light_snoring_num/60+context.getResources().getString(R.string.Min) +" "+very_light_snoring_num%60 + context.getResources().getString(R.string.second));
                light_snoring_tx.setText(light_snoring_num/60+context.getResources().getString(R.string.Min) +" "+light_snoring_num%60 +context.getResources().getString(R.string.second));
                moderate_snoring_tx.setText(moderate_snoring_num/60+context.getResources().getString(R.string.Min) +" "+moderate_snoring_num%60 + context.getResources().getString(R.string.second));

                moderate_to_severe_snoring_tx.setText(moderate_to_severe_snoring_num/60+context.getResources().getString(R.string.Min) +" "+moderate_to_severe_snoring_num%60 + context.getResources().getString(R.string.second));
                severe_snoring.setText(severe_snoring_num/60+context.getResources().getString(R.string.Min) +" "+severe_snoring_num%60 + context.getResources().getString(R.string.second));

                final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
                // The back key does not close the dialog, but a touch outside it does.
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(true);
                loadingDialog.setContentView(dialog_view);
                loadingDialog.show();
            }
        });
    }
    private void setOnClickListener(){
        snoring_intensity_linearlayout.setOnClickListener(this);
        tv_sleep_efficency.setOnClickListener(this);
        show_sleep_suggest.setOnClickListener(this);
        tv_snoring_index.setOnClickListener(this);
        show_snoring_suggest.setOnClickListener(this);
        tv_total_snoring_time.setOnClickListener(this);
        iv_show.setOnClickListener(this);
        iv_snoring_show.setOnClickListener(this);
        iv_total_show.setOnClickListener(this);
        snorePercentTv.setOnClickListener(this);
        iv_zoom_in.setOnClickListener(this);
        iv_zoom_out.setOnClickListener(this);
        headAlert_tv.setOnClickListener(this);
    }
    /**
     * Several views share one action. The sleep arrow, text and efficiency label toggle the sleep
     * suggestion, and the snoring arrow, text and index label toggle the snoring suggestion.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.headalert:
                createLoadingDialog(context);
                break;
            case R.id.iv_show:
                onclick_one();
                break;
            case R.id.iv_snoring_show:
                onclick_three();
                break;
            case R.id.iv_total_show:
               onclick_four();
                break;
            case R.id.show_sleep_suggest:
                onclick_one();
                break;
            case R.id.show_snoring_suggest:
                onclick_three();
                break;
            case R.id.snorePercentShow:
                // Tapping the percent view swaps between the snore percentage and the snore
                // duration copied from bottomSnoreTimeTv. A "%" in the current text tells which of
                // the two is showing.
                String snoringText = snorePercentTv.getText().toString();
                if (!TextUtils.isEmpty(snoringText)) {
                    if (snoringText.contains("%")) {
                        int i = Integer.parseInt(snoreTime) / 3600;
                        int i1 = Integer.parseInt(snoreTime) % 3600/60;
                        snorePercentTv.setText(bottomSnoreTimeTv.getText().toString());
                    }
                    else
                        snorePercentTv.setText(Math.round(snorePencentage) + "%");
                }
                break;
            case R.id.snoring_intensity:
                onclick_four();
                break;
            case R.id.tv_sleep_efficency:
                onclick_one();
                break;
            case R.id.tv_snoring_index:
                onclick_three();
                break;
            case R.id.tv_total_snoring_time:
                onclick_four();
                break;
            case R.id.zoom_in:
                // Zooms horizontally only, by 1.4 to zoom in and 0.7 to zoom out, about the point
                // (0, 0).
                m_acousticDataChart.zoom(1.4f,1f,0,0);
                break;
            case R.id.zoom_out:
                m_acousticDataChart.zoom(0.7f,1f,0,0);
                break;
        }
    }
    /**
     * Shows the head-position dialog, and tapping its content dismisses it. Because the method is
     * static, it needs only the context passed in.
     */
    public static void createLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.headposition_dialog , null);// 得到加载view
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);// 加载布局

        final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        // The back key cannot close it, but a touch outside it or on its content can.
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setContentView(layout);// 设置布局
        loadingDialog.show();
    }
    private void onclick_four() {
    }
    /**
     * Toggles the snoring suggestion, with an up arrow while it is open and a down arrow while it
     * is closed; onclick_one does the same for the sleep suggestion.
     */
    private void onclick_three() {
        if(show_snoring_suggest.getVisibility()==View.GONE){
            show_snoring_suggest.setVisibility(View.VISIBLE);
            iv_snoring_show.setBackground(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_white_24dp));
        }else{
            show_snoring_suggest.setVisibility(View.GONE);
            iv_snoring_show.setBackground(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_white_24dp));
        }
    }
    private void onclick_one() {
        if(show_sleep_suggest.getVisibility()==View.GONE){
            show_sleep_suggest.setVisibility(View.VISIBLE);
            iv_show.setBackground(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_white_24dp));
        }else{
            show_sleep_suggest.setVisibility(View.GONE);
            iv_show.setBackground(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_white_24dp));
        }
    }
}
