/*
 * Lists the recorded sleep-data files found on the device in a date spinner. When send is pressed,
 * it reads the chosen file and opens a mail chooser with a daily sleep report built from it.
 * onCreate fills fileNameList and the spinner labels in the same order, so a spinner position is
 * also an index into fileNameList. itemSelected reads a SifBean from the path at that position and
 * turns its string fields into durations, percentages and a weighted index. It appends them to one
 * text body, hands that to the mail intent and closes the activity.
 */
package com.norlanor.nitetronic.sendmail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.norlanor.nitetronic.bean.SifBean;
import com.norlanor.nitetronic.helper.FileReaderHelper;
import com.norlanor.nitetronic.helper.FileUtil;
import com.norlanor.nitetronic.helper.Sleep_snoring_data_array_helper;
import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SendMailDailyActivity extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener {
    private Button mButton;
    private Button button_sendmail_send;
    private Button button_sendmail_cancel;
    /**
     * Bean read by the most recent itemSelected call; it is replaced on each send.
     */
    private SifBean sifBean;
    /**智能枕的一个波段的强度*/
    private List<String> intensity_list;
    private Spinner mSpinner;
    /**
     * Paths returned by FileUtil.filterSif, in the order the spinner labels are built.
     */
    public List<String> sifFileAboultPaths;
    /**
     * Copy of the paths in spinner order, so getSelectedItemPosition can index it directly.
     */
    private List<String> fileNameList;

    /**
     * Wraps the bytes under the "command" extra of a broadcast with action
     * "ble.broadcast.command"; any receiver registered for that action gets it.
     */
    private void sendBLECommand(byte[] strCmd) {

        Intent intentBLECmd = new Intent("ble.broadcast.command");
        intentBLECmd.putExtra("command", strCmd);
        sendBroadcast(intentBLECmd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_mail_daily_activity);

        button_sendmail_send = (Button) findViewById(R.id.btn_sendmail_send);
        button_sendmail_send.setOnClickListener(this);

        button_sendmail_cancel = (Button) findViewById(R.id.btn_sendmail_cancel);
        button_sendmail_cancel.setOnClickListener(this);

        mSpinner = (Spinner) findViewById(R.id.spinner_date);

        FileUtil fileUtil = new FileUtil(this);
        sifFileAboultPaths = fileUtil.filterSif();

        fileNameList = new ArrayList<String>();
        List<String> fileNameStrList = new ArrayList<String>();
        for(String pat:sifFileAboultPaths){
            fileNameList.add(pat);
            // Cuts the text between "sifData/" and "_LEGACY" (8 is the length of "sifData/"); its
            // first twelve characters are read as yyMMddHHmmss, so both markers must be present
            // and the cut must be at least twelve characters long or parsing throws.
            pat = pat.substring(pat.indexOf("sifData/")+8,pat.indexOf("_LEGACY"));
            // foot is the last four characters of the cut text; it goes into the rebuilt name
            // after "_LEGACY".
            String foot = pat.substring(pat.length()-4,pat.length());
            int year = Integer.parseInt(pat.substring(0,2))+2000;
            int month = Integer.parseInt(pat.substring(2,4))-1;
            int day = Integer.parseInt(pat.substring(4,6));
            int hour = Integer.parseInt(pat.substring(6,8));
            int min = Integer.parseInt(pat.substring(8,10));
            int sec = Integer.parseInt(pat.substring(10,12));
            // Calendar is lenient by default, so an out-of-range date is rolled over: month 0
            // (January) with day 32 becomes February 1, and month and day are read back after
            // that.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day, hour, min, sec);
            // Hour, minute and second are not read back from the calendar, so only the date part
            // of the label is normalised.
            year = year -2000;
            month = calendar.get(Calendar.MONTH)+1;
            day = calendar.get(Calendar.DATE);
            // Rebuilds a zero-padded yyMMddHHmmss string; strToTime reads only its first ten
            // characters, so the "_LEGACY…gnf" suffix never reaches the label.
            String string = "";
            string+=year<10?"0"+year:year;
            string+= month<10?"0"+month:month;
            string+= day<10?"0"+day:day;
            string+= hour<10?"0"+hour:hour;
            string+= min<10?"0"+min:min;
            string+= sec<10?"0"+sec:sec;
            string = string +"_LEGACY"+ foot+".gnf";
            fileNameStrList.add( strToTime(string));
        }
        // Labels are added in the same order as fileNameList, which keeps spinner positions and
        // paths aligned.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fileNameStrList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(dataAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sendmail_send) {
            itemSelected();
        } else if (v.getId() == R.id.btn_sendmail_cancel) {
           finish();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Re-applies the reported position to the same view.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        parent.setSelection(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Needs at least ten characters and prefixes "20", so years read as 2000 to 2099;
     * "240315083005" becomes "2024-03-15 08:30" and the seconds are dropped.
     */
    public String strToTime(String pat){
        String tep = "20";
        tep+=(pat.substring(0,2)+"-");
        tep+=(pat.substring(2,4)+"-");
        tep+=(pat.substring(4,6)+" ");
        tep+=(pat.substring(6,8)+":");
        tep+=(pat.substring(8,10));
        return  tep;
    }
    /**
     * Builds and sends the report for the file at the spinner's current position, then closes this
     * screen.
     */
    public void itemSelected(){
        // With no files the spinner is empty and its selected position would be invalid, so a
        // toast is shown and no mail is opened.
        if(fileNameList.size()==0){
            Toast.makeText(this,getResources().getString(R.string.nodata4mail),Toast.LENGTH_SHORT).show();
            return;
        }
        int position = mSpinner.getSelectedItemPosition();
        Object obj = mSpinner.getItemAtPosition(position);
        String selectstr = obj.toString();
        String filename = fileNameList.get(position);
        sifBean =new SifBean();
        // Path comes from fileNameList rather than the spinner label, because the label holds only
        // a formatted date.
        sifBean = new FileReaderHelper().ReadSifData(filename);

        String sleepingTime = sifBean.getSLEEPING_TIME();
        String sleepingStartTime = sifBean.getSLEEPING_START_TIME();
        String sleepingEndTime = sifBean.getSLEEPING_STOP_TIME();
        String snoringTime = sifBean.getSNORING_TIME();
//		计算打鼾百分比（snoringTime/sleepingTime）
        float snorePencentage ;
        // A zero sleep time gives 0% instead of dividing by zero; otherwise, for example, snoring
        // 1800 s over sleeping 7200 s gives 25.
        if(Float.parseFloat(sleepingTime)==0){
            snorePencentage = 0;
        }else{
            snorePencentage = Float.parseFloat(snoringTime)*100/Float.parseFloat(sleepingTime);
        }

        String pillowActive = sifBean.getPILLOW_ACTIVE();
        String pillowSensitivity = sifBean.getPILLOW_SENSITIVITY();
        String pillowEffectiveness = sifBean.getSLEEPING_QUALITY_INDEX();

        intensity_list = new ArrayList<String>();

        // Every slot starts as "0", so the parseInt calls further down still succeed when the file
        // has no snoring array or lists only some levels.
        intensity_list.add("0");
        intensity_list.add("0");
        intensity_list.add("0");
        intensity_list.add("0");
        intensity_list.add("0");
        intensity_list.add("0");
        intensity_list.add("0");
        // After Pross, braces are stripped and the text is split on commas; element 0 is skipped.
        // In each later element, the first character is the slot index (a single digit 0 to 6) and
        // the text after "=" is the value, so "3=45" sets slot 3 to "45".
        if(!TextUtils.isEmpty(sifBean.getSLEEPING_SNORING_DATA_ARRAY())){
            String tm = sifBean.getSLEEPING_SNORING_DATA_ARRAY();
            tm = Sleep_snoring_data_array_helper.Pross(tm).trim();
            tm = tm.replace("{", "");
            tm = tm.replace("}", "");
            String[] count_array = tm.split(",");
            if(count_array.length>1){
                for(int i = 1;i<count_array.length;i++){
                    String temp = count_array[i].trim();
                    intensity_list.set(Integer.parseInt(temp.substring(0, 1)), temp.substring(temp.indexOf("=")+1, temp.length()));
                }
            }
        }
        String language1 = Utils.languageAndCountry();
        Intent emailIntent;
        // Only language zh with country CN gets a prefilled recipient; every other locale
        // leaves the address empty for the user to fill in.
        if(language1.equals("zh_CN")){
            emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","info@mailhost.example", null)); //set your zh gmail or other mail
        }else{
            emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        }
        // Underscores become hyphens, so "2024_03_15" appears as "2024-03-15" in the subject and
        // body.
        String recordDate = sifBean.getRECORD_DATE();
        recordDate = recordDate.replace('_', '-');
        String subject_str = getResources().getString(R.string.daily_sleep_report) +": " + recordDate+" by goodnite™";
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject_str);

        String body_str = "";
        body_str+= "Nitetronic goodnite™ NT03-800" +" - "+ getResources().getString(R.string.daily_sleep_report);

        body_str+="\n\n";
        body_str+=getResources().getString(R.string.report_date);
        body_str+=" ";
        body_str+= recordDate;

        body_str+="\n\n";
        body_str+=getResources().getString(R.string.brief_info);

        // sleepingTime is in seconds and must parse as an integer here; 27000 gives 7 hours
        // (27000/3600) and 30 minutes (1800/60).
        String hour = String.valueOf(Integer.parseInt(sleepingTime)/3600);
        String min = String.valueOf(((Integer.parseInt(sleepingTime)%3600)/60));
        body_str+="\n";
        body_str+=getResources().getString(R.string.sleeptime);
        body_str+=": ";
        body_str+= hour;
        body_str+=getResources().getString(R.string.Hour);
        body_str+=" ";
        body_str+= min;
        body_str+=getResources().getString(R.string.Min);
        // 		开始睡眠时间

        if(TextUtils.isEmpty(sleepingStartTime)){
            sleepingStartTime = "";
        }else{
            String[] timeArr = sleepingStartTime.split(":");
            if(timeArr[1].length()==1){
                timeArr[1] = "0"+timeArr[1];
            }
            if(timeArr[0].length()==1){
                timeArr[0] = "0"+timeArr[0];
            }
            sleepingStartTime = timeArr[0]+":"+timeArr[1];

        }
        body_str+="\n";
        body_str+=" ▪ " ;
        body_str+=getResources().getString(R.string.begintime);
        body_str+=": ";
        body_str+= sleepingStartTime;

        // 		结束睡眠时间

        if(TextUtils.isEmpty(sleepingEndTime)){
            sleepingEndTime = "";
        }else{
            String[] timeArr = sleepingEndTime.split(":");
            if(timeArr[1].length()==1){
                timeArr[1] = "0"+timeArr[1];
            }
            if(timeArr[0].length()==1){
                timeArr[0] = "0"+timeArr[0];
            }
            sleepingEndTime = timeArr[0]+":"+timeArr[1];
        }
        body_str+="\n";
        body_str+=" ▪ " ;
        body_str+=getResources().getString(R.string.endtime);
        body_str+=": ";
        body_str+= sleepingEndTime;

        // 		计算未在床时长（跳过首尾两项，累加每小时中不在枕上的秒数）
        String hour_data = sifBean.getHOUR_DATA();	//[day=16,start=24-00,0-1800,0-3600,0-3600,0-3600,0-3600,0-3600,0-3600,0-3600,0-3600,0-1800,end=3000-0]
        String[] hourDataStr = hour_data.split(",");
        String awayFromBedTimeStr = "";
        // With fewer than three elements there is no middle entry to add, so the result is 0
        // minutes.
        if(hourDataStr.length<3){
            awayFromBedTimeStr=0+getResources().getString(R.string.Min);
        }else{
            int awayFromBedSec = 0;
            // The first and last elements are skipped. Each middle "a-b" entry adds 3600 minus b
            // seconds, so "0-1800" adds 1800 and "0-3600" adds nothing; the total is shown in
            // whole minutes.
            for(int i=1;i<hourDataStr.length-1;i++){
                String hourdata = hourDataStr[i]; //0-1800
                String[] hourDATA = hourdata.split("-");
                int headon = Integer.parseInt(hourDATA[1]);
                if(headon!=3600){
                    awayFromBedSec += (3600-headon);
                }
            }
            awayFromBedTimeStr = awayFromBedSec/60+getResources().getString(R.string.Min);
        }

        // Snoring time uses the same hour and minute split as sleep time: 5400 s gives 1 h 30 min,
        // followed by the rounded percentage.
        String hour_s = String.valueOf(Integer.parseInt(snoringTime)/3600);
        String min_s = String.valueOf(((Integer.parseInt(snoringTime)%3600)/60));
        body_str+="\n\n";
        body_str+= getResources().getString(R.string.snt);
        body_str+=": ";
        body_str+= hour_s;
        body_str+=getResources().getString(R.string.Hour);
        body_str+=" ";
        body_str+= min_s;
        body_str+=getResources().getString(R.string.Min);
        body_str+=" (";
        body_str+= Math.round(snorePencentage);
        body_str+="%)";

        // The per-level values are seconds; each is shown as whole minutes plus leftover seconds,
        // so 125 becomes 2 min 5 s.
        int very_light_snoring_num = Integer.parseInt(intensity_list.get(1));	//轻微打鼾
        int light_snoring_num = Integer.parseInt(intensity_list.get(2));		//轻度打鼾
        int moderate_snoring_num = Integer.parseInt(intensity_list.get(3));	//中度打鼾
        int moderate_to_severe_snoring_num = Integer.parseInt(intensity_list.get(4));		//中重度打鼾
        int severe_snoring_num = Integer.parseInt(intensity_list.get(5));	//重度打鼾
        int variable_snoring_num = Integer.parseInt(intensity_list.get(6));	//不规律打鼾
        String very_light_snoring_str = very_light_snoring_num/60+getResources().getString(R.string.Min)+" "+(very_light_snoring_num%60)+getResources().getString(R.string.second);	//轻微打鼾
        String light_snoring_str = light_snoring_num/60+getResources().getString(R.string.Min)+" "+(light_snoring_num%60)+ getResources().getString(R.string.second); 	//轻度打鼾
        String moderate_snoring_str = moderate_snoring_num/60+getResources().getString(R.string.Min)+" "+(moderate_snoring_num%60)+ getResources().getString(R.string.second);	//中度打鼾
        String moderate_to_severe_snoring_str = moderate_to_severe_snoring_num/60+getResources().getString(R.string.Min)+" "+(moderate_to_severe_snoring_num%60)+ getResources().getString(R.string.second); //中重度打鼾
        String severe_snoring_str = severe_snoring_num/60+getResources().getString(R.string.Min)+" "+(severe_snoring_num%60)+ getResources().getString(R.string.second);	//重度打鼾
        String variable_snoring_str = variable_snoring_num/60+getResources().getString(R.string.Min)+" "+(variable_snoring_num%60)+ getResources().getString(R.string.second); 	//不规律打鼾

        // Levels are listed from severe down to very light, the reverse of their slot order.
        body_str+="\n";
        body_str+=" ▪ " ;
        body_str+= getResources().getString(R.string.Severe_snoring);
        body_str+=": ";
        body_str+= severe_snoring_str;
        body_str+="\n";
        body_str+=" ▪ " ;
        body_str+= getResources().getString(R.string.Moderate_to_severe_snoring);
        body_str+=": ";
        body_str+= moderate_to_severe_snoring_str;
        body_str+="\n";
        body_str+=" ▪ " ;
        body_str+= getResources().getString(R.string.Moderate_snoring);
        body_str+=": ";
        body_str+= moderate_snoring_str;
        body_str+="\n";
        body_str+=" ▪ " ;
        body_str+= getResources().getString(R.string.Light_snoring);
        body_str+=": ";
        body_str+= light_snoring_str;
        body_str+="\n";
        body_str+=" ▪ " ;
        body_str+= getResources().getString(R.string.Very_light_snoring);
        body_str+=": ";
        body_str+= very_light_snoring_str;

// 				计算打鼾强度指数（各强度占睡眠时长的百分比加权求和）
        String sleepIntensity_str = "";
        // Each level's share of sleep time, as a percent, is weighted 0.1, 0.2, 0.5, 0.8 and 1.0
        // from very light to severe and summed. For example, over 28800 s of sleep, 1440 s
        // moderate (5% × 0.5 = 2.5) plus 288 s severe (1% × 1.0 = 1) gives 3.5.
        int sleeptime = Integer.parseInt(sleepingTime);
        if(sleeptime!=0){
            float snoring_intensity_index =
                    very_light_snoring_num/(float)sleeptime*100*0.1f
                    + light_snoring_num/(float)sleeptime*100*0.2f
                    + moderate_snoring_num/(float)sleeptime*100*0.5f
                    + moderate_to_severe_snoring_num/(float)sleeptime*100*0.8f
                    + severe_snoring_num/(float)sleeptime*100*1.0f;
            // Rounds to one decimal place: 3.46 becomes 34.6, then 35, then 3.5.
            snoring_intensity_index = Math.round(snoring_intensity_index*10)/10f;
            sleepIntensity_str = ""+snoring_intensity_index+"";
        }else{
            // With zero sleep time the index is reported as "0" instead of dividing by zero.
            sleepIntensity_str = "0";
        }

        /**
         * 添加智能枕状态
         */
        if(pillowActive.equalsIgnoreCase("1")){
            body_str+="\n\n";
            body_str+= getResources().getString(R.string.sendmail_pillow_active);
            body_str+=": ";
            body_str+= getResources().getString(R.string.isactive);
        }else{
            body_str+="\n\n";
            body_str+= getResources().getString(R.string.sendmail_pillow_active);
            body_str+=": ";
            body_str+= getResources().getString(R.string.notactive);
        }

        /**
         * 智能枕灵敏度
         */
        if(pillowSensitivity.equalsIgnoreCase("0")){
            body_str+="\n";
            body_str+= getResources().getString(R.string.sendmail_sensitivity);
            body_str+=": ";
            body_str+= getResources().getString(R.string.gn_ultra_H);
        }else if(pillowSensitivity.equalsIgnoreCase("1")){
            body_str+="\n";
            body_str+= getResources().getString(R.string.sendmail_sensitivity);
            body_str+=": ";
            body_str+= getResources().getString(R.string.gn_H);
        }else if(pillowSensitivity.equalsIgnoreCase("2")){
            body_str+="\n";
            body_str+= getResources().getString(R.string.sendmail_sensitivity);
            body_str+=": ";
            body_str+= getResources().getString(R.string.gn_N);
        }else if(pillowSensitivity.equalsIgnoreCase("3")){
            body_str+="\n";
            body_str+= getResources().getString(R.string.sendmail_sensitivity);
            body_str+=": ";
            body_str+= getResources().getString(R.string.gn_L);
        }else if(pillowSensitivity.equalsIgnoreCase("4")){
            body_str+="\n";
            body_str+= getResources().getString(R.string.sendmail_sensitivity);
            body_str+=": ";
            body_str+= getResources().getString(R.string.gn_ultra_L);
        }

        /**
         * 智能枕有效率
         */
        body_str+="\n";
        // The effectiveness is the quality-index string from the file, appended without any
        // formatting.
        body_str+= getResources().getString(R.string.sendmail_effectiveness);
        body_str+=": ";
        body_str+= pillowEffectiveness;

        /**
         * 睡眠打鼾指数
         */
        body_str+="\n";
        body_str+= getResources().getString(R.string.sendmail_snore_intensity_index);
        body_str+=": ";
        body_str+= sleepIntensity_str;

        // The finished text becomes the mail body; the subject was attached to the intent earlier.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body_str);

        // The chooser lets the user pick a mail app, and finish closes this screen right after the
        // chooser is started.
        startActivity(Intent.createChooser(emailIntent,"Send email..."));
        finish();
    }
}
