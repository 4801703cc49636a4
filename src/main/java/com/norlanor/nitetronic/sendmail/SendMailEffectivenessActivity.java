/*
 * Lets the user pick a start and an end record from two spinners listing the .sif recording files,
 * then sums the chosen range into pillow-active and non-active figures and opens an email chooser
 * with an effectiveness report. onCreate gets the paths from FileUtil.filterSif and builds a date
 * label for each one from the timestamp in its path. The path list and both spinner lists are
 * filled in the same order, so a spinner position is also an index into the path list. The send
 * button runs itemSelected, which reads each chosen file through FileReaderHelper into a SifBean,
 * averages the values and finishes the activity after starting the chooser.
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

/**
 * Registered in onCreate as the click listener for both buttons; the file list it builds in
 * onCreate is read by itemSelected.
 */
public class SendMailEffectivenessActivity extends Activity implements View.OnClickListener,  AdapterView.OnItemSelectedListener{
	private Button button_sendmail_send;
	private Button button_sendmail_cancel;
	private Spinner mSpinner_startRec;
	private Spinner mSpinner_endRec;
	/**
	 * Paths returned by filterSif; their order sets the order of the spinner items.
	 */
	public List<String> sifFileAboultPaths;
	/**
	 * Same paths in the same order as the spinner labels, so itemSelected can turn a selected
	 * spinner position straight into a file path.
	 */
	private List<String> fileNameList;
	private List<String> intensity_list;
	private Button mButton;
	private List<String> tmp;
	/**
	 * Replaced for every record read in itemSelected, so after the loop it holds the last record
	 * of the range.
	 */
	private SifBean sifBean;
	
	/**
	 * Broadcasts a command to the BLE service.
	 * @param strCmd raw command bytes
	 */
	private void sendBLECommand(byte[] strCmd) {
		Intent intentBLECmd = new Intent("ble.broadcast.command");
		intentBLECmd.putExtra("command", strCmd);
		sendBroadcast(intentBLECmd);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set the activity layer
		setContentView(R.layout.send_mail_effectiveness_activity);
		
		//send button
		button_sendmail_send = (Button)findViewById(R.id.btn_sendmail_effect_send);
		button_sendmail_send.setOnClickListener(this);
		
		//cancel button
		button_sendmail_cancel = (Button)findViewById(R.id.btn_sendmail_effect_cancel);
		button_sendmail_cancel.setOnClickListener(this);
		
		//records spinner
		mSpinner_startRec = (Spinner)findViewById(R.id.spinner_record_start);
		mSpinner_endRec = (Spinner)findViewById(R.id.spinner_record_end);
		
		//list all the files from directory
        FileUtil recfiles = new FileUtil(this);   
        // If this list is empty, both spinners stay empty and the send button only shows a toast.
        sifFileAboultPaths = recfiles.filterSif();
        
        //generate item's names to show
        tmp = new ArrayList<String>();
        fileNameList = new ArrayList<String>();
        
        List<String> list_startM = new ArrayList<String>();
        List<String> list_endM = new ArrayList<String>();
        
        // Each path adds one entry to fileNameList and one label to each spinner list, which keeps
        // all three lists aligned by index.
        for (String str : sifFileAboultPaths) {
        	   fileNameList.add(str);
        	   
        	   // Takes the text between "sifData/" and "_LEGACY"; its first 12 characters must be
        	   // yyMMddHHmmss digits, and its last four are kept as-is. For example,
        	   // "240315123045AB12" gives "AB12". A path missing either marker breaks the
        	   // substring offsets.
        	   String temp_string = str.substring(str.indexOf("sifData/")+8, str.indexOf("_LEGACY"));
        	   String macStr = temp_string.substring(temp_string.length() - 4, temp_string.length()); 
        	   int yearInt = Integer.parseInt(temp_string.substring(0, 2)) + 2000;
        	   // Calendar months are zero-based, so the file's month 03 becomes 2.
        	   int monInt = Integer.parseInt(temp_string.substring(2, 4)) -1;
        	   int dayInt = Integer.parseInt(temp_string.substring(4, 6));
        	   int hourInt = Integer.parseInt(temp_string.substring(6, 8));
        	   int minInt = Integer.parseInt(temp_string.substring(8, 10));
        	   int secInt = Integer.parseInt(temp_string.substring(10, 12));
        	   
        	   Calendar cal = Calendar.getInstance();  
        	   // Calendar is lenient by default, so out-of-range fields roll over: "240231…"
        	   // becomes 31 February 2024, read back as 2 March. Only the month and the day are
        	   // read back; the year, hour, minute and second keep their parsed values.
        	   cal.set(yearInt, monInt, dayInt, hourInt, minInt, secInt); 
        	   // Back to a two-digit year for the zero-padded rebuild below.
        	   yearInt -= 2000;
        	   monInt = (cal.get(Calendar.MONTH)+1);
        	   dayInt = cal.get(Calendar.DAY_OF_MONTH);
        	   							           
        	   // Rebuilds a zero-padded string from the normalized date; only its first 10
        	   // characters are used for the label.
        	   temp_string = "" + 
        	   (yearInt<10 ? "0" + yearInt : yearInt) +
        	   (monInt<10 ? "0" + monInt : monInt) + 
        	   (dayInt<10 ? "0" + dayInt : dayInt) +
        	   (hourInt<10 ? "0" + hourInt : hourInt) + 
        	   (minInt<10 ? "0" + minInt : minInt) + 
        	   (secInt<10 ? "0" + secInt : secInt) + "_LEGACY" + macStr + ".gnf";
        	   
        	   // Label in the form "20yy-MM-dd HH:mm", for example "2024-03-02 12:30".
        	   String foramt_time = 
        			   "20" + 
        			   temp_string.substring(0, 2) + 
        			   "-" + 
        			   temp_string.substring(2, 4) + 
        			   "-" + 
        			   temp_string.substring(4, 6) +
        			   " " +
        			   temp_string.substring(6, 8) +
        			   ":" +
        			   temp_string.substring(8, 10);
        	   // The same label goes into both lists, so a position means the same record in
        	   // either spinner.
        	   list_startM.add(foramt_time);
        	   list_endM.add(foramt_time);
        	   
        } 
        
        ArrayAdapter<String> dataAdapter_startM = new ArrayAdapter<String>(this,
        		android.R.layout.simple_spinner_item, list_startM);
        dataAdapter_startM
        		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner_startRec.setAdapter(dataAdapter_startM);  	
        
        ArrayAdapter<String> dataAdapter_endM = new ArrayAdapter<String>(this,
        		android.R.layout.simple_spinner_item, list_endM);
        dataAdapter_endM
        		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner_endRec.setAdapter(dataAdapter_endM);           
        
        // The start spinner defaults to the first record and the end spinner to the last, so the
        // default range covers every record.
        mSpinner_endRec.setSelection(list_endM.size()-1, false);
        
    }
	
	@Override
	public void onClick(View v) {
		// Send builds and launches the report; cancel closes the activity without sending.
		if(v.getId() == R.id.btn_sendmail_effect_send){
			itemSelected();
			
		}else if(v.getId() == R.id.btn_sendmail_effect_cancel){
			finish();
		}		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Re-applies the reported position to the spinner that raised the event.
		parent.setSelection(position);
	}
	
	/**
	 * Validates the spinner range, sums the files in that range into separate active and
	 * non-active totals, computes averages and reduction percentages, and hands the text to an
	 * email chooser.
	 */
	public void itemSelected(){
    	
		// With no files there is nothing to select, so only a toast is shown.
		if(fileNameList.size() == 0){
        	Toast.makeText(this, getResources().getString(R.string.nodata4mail), Toast.LENGTH_SHORT).show();
        }else{
	    	
	    	// The selected labels are used only in the subject and body text; the positions choose
	    	// which files are read.
	    	int position_start = mSpinner_startRec.getSelectedItemPosition();
	    	String yearMonth_start = mSpinner_startRec.getItemAtPosition(position_start).toString();
	    	
	    	int position_end = mSpinner_endRec.getSelectedItemPosition();
	    	String yearMonth_end = mSpinner_endRec.getItemAtPosition(position_end).toString();
	    	
	    	// A reversed range is rejected. Equal positions are allowed and report a single
	    	// record.
	    	if(position_end < position_start){
	    		Toast.makeText(this, getResources().getString(R.string.sendMail_effect_select_error), Toast.LENGTH_LONG).show();
	    		
	    	}else{
	    		    	
		    	//effectiveness report parameters
		    	
		    	//total sleeping time in seconds
		    	long total_sleeping_time_active = 0;
		    	// Each record goes into either the active or the non-active totals, depending on
		    	// its PILLOW_ACTIVE flag.
		    	long total_sleeping_time_nonactive = 0;
		    	
		    	//total snoring time in seconds
		    	long total_snoring_time_active = 0;
		    	long total_snoring_time_nonactive = 0;
		    	
		    	//the number of "total sleeping time" records
		    	int num_sleeping_time_active = 0;
		    	int num_sleeping_time_nonactive = 0;
		    	
		    	//the number of "total snoring time" records
		    	int num_snoring_time_active = 0;
		    	int num_snoring_time_nonactive = 0;
		    	
		    	//sum of the snoring index
		    	long total_snore_index_active = 0;
		    	long total_snore_index_nonactive = 0;
		    	
		    	// Sentinels outside the real range: the lowest active snore index starts above any
		    	// usable value and the highest non-active one starts below zero, so the first
		    	// record always replaces them. The "max" reduction rates below are only computed
		    	// when the active minimum is at most 10000 for the rate (100 for the index) and
		    	// the non-active maximum is above 0.
		    	long     active_most_low_snore_index = 110;
		    	long nonactive_most_high_snore_index = -11;
		    	
		    	long active_most_low_snoring_rate = 11000;
		    	long nonactive_most_high_snoring_rate = -11;
		    	
		    	// Inclusive range: both the start and the end records are read.
		    	for (int it = position_start; it <= position_end; it++) {
		        	
		        	String cur_filename = fileNameList.get(it);
		        	String temp_string = cur_filename.substring(cur_filename.indexOf("sifData/")+8, cur_filename.indexOf("_LEGACY"));
		        	String foramt_time = 
		        			"20" + 
		        			temp_string.substring(0, 2) + 
		        			"-" + 
		        			temp_string.substring(2, 4);
		
		        	FileReaderHelper sifFile = new FileReaderHelper();
		        	sifBean = new SifBean();
		        	// The new bean is discarded at once and replaced by the bean that ReadSifData
		        	// returns.
		        	sifBean = sifFile.ReadSifData(cur_filename);
		        	
		        	// The sleep and snore times are seconds stored as strings; a non-numeric value
		        	// throws NumberFormatException and stops the report.
		        	int temp_sleeptime = Integer.parseInt(sifBean.getSLEEPING_TIME());
		        	int temp_snoretime = Integer.parseInt(sifBean.getSNORING_TIME());
		        	
		        	//snore index: weighted sum of the intensity level counts
		        	long weightedVal = 0;
		        	// Snore index: the first element of the processed array is skipped and each
		        	// later "level=seconds" element is weighted by its level, 1 to 5 getting 10, 20,
		        	// 50, 80 and 100; level 6 is ignored. E.g. {0=x, 1=2, 3=1} gives
		        	// 2*10 + 1*50 = 70.
		        	if(!TextUtils.isEmpty(sifBean.getSLEEPING_SNORING_DATA_ARRAY())){
		        		// The processed text is expected in a "{level=seconds, ...}" form; braces
		        		// are stripped and the entries split on commas below.
		        		String tm = Sleep_snoring_data_array_helper.Pross(sifBean.getSLEEPING_SNORING_DATA_ARRAY()).trim();
		            	
		            	String[] count_array = tm.replace("{", "").replace("}", "").split(",");
		            	
		            	if (count_array.length > 1) {
		            		for (int it2 = 1; it2 < count_array.length; it2++) {
		    					String temp = count_array[it2].trim();
		    					// The value after '=' is the count. The level is read from the
		    					// first character only, so a level must be a single digit.
		    					String temp2 = temp.substring(temp.indexOf("=") + 1, temp.length());
		    					int val = Integer.parseInt(temp2);
		    					switch (Integer.parseInt(temp.substring(0, 1))) {
		    					case 1:
		    						weightedVal += val * 10;
		    						break;
		    					case 2:
		    						weightedVal += val * 20;
		    						break;
		    					case 3:
		    						weightedVal += val * 50;
		    						break;
		    					case 4:
		    						weightedVal += val * 80;
		    						break;
		    					case 5:
		    						weightedVal += val * 100;
		    						break;
		    					}
		    				}
		            	}
		        	}
		        	
		        	String activeTag = sifBean.getPILLOW_ACTIVE();
		        	// Only the exact text "1" counts as active; any other value, including "0",
		        	// goes to the non-active totals.
		        	if(activeTag.compareTo("1")==0){
		        		total_sleeping_time_active += temp_sleeptime;
		        		total_snoring_time_active += temp_snoretime;
		        		
		        		// The zero check avoids dividing by zero while no active sleep has been
		        		// summed yet.
		        		if(total_sleeping_time_active > 0) {
		        			// Rate in units of 1/10000 taken from the running cumulative totals,
		        			// not from this record alone. For example, 360 s of snoring in 3600 s
		        			// of sleep gives 1000 (10%). The minimum therefore tracks the lowest
		        			// cumulative rate seen.
		        			long snoring_rate_active = 10000*total_snoring_time_active/total_sleeping_time_active;
		        			if(snoring_rate_active < active_most_low_snoring_rate)
		        				active_most_low_snoring_rate = snoring_rate_active;
		        		}
		        		total_snore_index_active += weightedVal;
		        		
		        		if(weightedVal < active_most_low_snore_index)
		        			active_most_low_snore_index = weightedVal;
		        		
		        		// Both counters always rise together, once per active record.
		        		num_sleeping_time_active++;
		        		num_snoring_time_active++;
		        		
		        	}else{
		        		total_sleeping_time_nonactive += temp_sleeptime;
		        		total_snoring_time_nonactive += temp_snoretime;
		        		
		        		if(total_sleeping_time_nonactive > 0) {
		        			// Same cumulative rate for non-active records; here the highest value
		        			// seen is kept.
		        			long snoring_rate_nonactive = 10000*total_snoring_time_nonactive/total_sleeping_time_nonactive;
		        			if(snoring_rate_nonactive > nonactive_most_high_snoring_rate)
		        				nonactive_most_high_snoring_rate = snoring_rate_nonactive;
		        		}		        		
		        		total_snore_index_nonactive += weightedVal;
		        		
		        		if(weightedVal > nonactive_most_high_snore_index)
		        			nonactive_most_high_snore_index = weightedVal;
		        		
		        		// Both counters always rise together, once per non-active record.
		        		num_sleeping_time_nonactive++;
		        		num_snoring_time_nonactive++;
		        	}
		        }
		    	
		        //get language
		    	String language1 = Utils.languageAndCountry();
		
		    	//send mail
		    	Intent emailIntent;
		    	// Only the zh_CN locale gets a preset recipient; other locales open with an empty
		    	// address.
		    	if(language1.equals("zh_CN")){
		    		emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
		        		    "mailto", "support@mailhost.example", null));
		    	}else{
		    		emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
		    	}                  	
		    	
		    	sifBean.getRECORD_DATE();
		    	// The subject names the range by its start and end spinner labels.
		    	String subject_str = 
		    			getResources().getString(R.string.effectiveness_sleep_report) + ": " + yearMonth_start + " "
		    			+ getResources().getString(R.string.sendmail_month_to)+ " " + yearMonth_end + " by goodnite\u2122";
		        	    	
		    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject_str);
		            	
		    	String body_str = "";
		    	body_str += "Nitetronic goodnite\u2122 NT03-800 - " + getResources().getString(R.string.effectiveness_sleep_report);
		    	body_str += "\n\n" + getResources().getString(R.string.report_period);
		    	body_str += "\n" + yearMonth_start + " " + getResources().getString(R.string.sendmail_month_to)+ " " + yearMonth_end;
		    	body_str += "\n\n" + getResources().getString(R.string.brief_info);
		    	
		    	//daily_average_sleep_time_active
		    	long d_average_sleep_time_active = 0;
		    	if(num_sleeping_time_active > 0)
		    		d_average_sleep_time_active = total_sleeping_time_active / num_sleeping_time_active;		    	
		    	// Seconds are split into whole hours and leftover minutes; 27000 s gives 7 h 30
		    	// min.
		    	int d_average_sleep_time_active_hour = (int) (d_average_sleep_time_active / (60*60));
		    	int d_average_sleep_time_active_min = (int) (d_average_sleep_time_active % (60*60) / 60);
		    	
		    	//daily_average_sleep_time_nonactive
		    	long d_average_sleep_time_nonactive = 0;
		    	if(num_sleeping_time_nonactive > 0)
		    		d_average_sleep_time_nonactive = total_sleeping_time_nonactive / num_sleeping_time_nonactive;
		    	int d_average_sleep_time_nonactive_hour = (int) (d_average_sleep_time_nonactive / (60*60));
		    	int d_average_sleep_time_nonactive_min = (int) (d_average_sleep_time_nonactive % (60*60) / 60);
		    	
		    	//daily_average_snore_time_active
		    	long d_average_snore_time_active = 0;
		    	if(num_snoring_time_active > 0)
		    		d_average_snore_time_active = total_snoring_time_active / num_snoring_time_active;
		    	int d_average_snore_time_active_hour = (int) (d_average_snore_time_active / (60*60));
		    	int d_average_snore_time_active_min = (int) (d_average_snore_time_active % (60*60) / 60);
		    	
		    	//daily_average_snore_time_nonactive
		    	long d_average_snore_time_nonactive = 0;
		    	if(num_snoring_time_nonactive > 0)
		    		d_average_snore_time_nonactive = total_snoring_time_nonactive / num_snoring_time_nonactive;
		    	int d_average_snore_time_nonactive_hour = (int) (d_average_snore_time_nonactive / (60*60));
		    	int d_average_snore_time_nonactive_min = (int) (d_average_snore_time_nonactive % (60*60) / 60);
		    	
		    	//reduction snore time
		    	long d_average_snore_time_reduction = d_average_snore_time_nonactive - d_average_snore_time_active;
		    	int d_average_snore_time_reduction_hour = (int) (d_average_snore_time_reduction / (60*60));
		    	int d_average_snore_time_reduction_min = (int) (d_average_snore_time_reduction % (60*60) / 60);
		    	
		    	
		    	long snoring_rate_non_active;
		    	// No non-active sleep gives a rate of 0, which the check below reports as NA; this
		    	// also avoids dividing by zero.
		    	if( 0==d_average_sleep_time_nonactive){
		    	    snoring_rate_non_active=0;
		    	} else {
		    		snoring_rate_non_active = 10000 * d_average_snore_time_nonactive / d_average_sleep_time_nonactive;
		    	}
		    	
		    	long snoring_rate_active;
		    	if( 0==d_average_sleep_time_active){
		    	    // -1 marks that there was no active sleep, so the reduction below cannot be
		    	    // computed.
		    	    snoring_rate_active = -1;
		    	} else {
		    		snoring_rate_active = 10000 * d_average_snore_time_active / d_average_sleep_time_active;
		    	}
		    	
		    	String d_average_snore_time_reduction_rate;
		    	// Integer percent of the non-active rate. A non-active rate of 1000 and an active
		    	// rate of 400 give (1000-400)*100/1000 = 60. A non-active rate of exactly 0 also
		    	// yields NA, which avoids dividing by zero.
		    	if((0==snoring_rate_non_active) || (-1==snoring_rate_active))
		    		d_average_snore_time_reduction_rate = "NA";
		    	else
		    		d_average_snore_time_reduction_rate = "" + (snoring_rate_non_active - snoring_rate_active)*100 / snoring_rate_non_active;
		    	
		    	String d_max_snore_time_reduction_rate;
		    	// The best-case reduction compares the lowest active cumulative rate with the
		    	// highest non-active one. NA is reported unless the active minimum is at most
		    	// 10000 and the non-active maximum is positive, so an untouched starting value
		    	// never enters the result.
		    	if((active_most_low_snoring_rate <= 10000) && (nonactive_most_high_snoring_rate > 0))
		    		d_max_snore_time_reduction_rate = "" + (nonactive_most_high_snoring_rate - active_most_low_snoring_rate) * 100 / nonactive_most_high_snoring_rate;
		    	else
		    		d_max_snore_time_reduction_rate = "NA";
		    	
		    	long average_snore_index_active;
		    	// -1 marks that there were no active records, as with the snoring rate above.
		    	if(num_sleeping_time_active==0)
		    		average_snore_index_active = -1;
		    	else
		    		average_snore_index_active = total_snore_index_active / num_sleeping_time_active;
		    	
		    	long average_snore_index_nonactive;
		    	// 0 marks that there were no non-active records; the check below then reports NA
		    	// instead of dividing by zero.
		    	if(num_sleeping_time_nonactive==0)
		    		average_snore_index_nonactive = 0;
		    	else
		    		average_snore_index_nonactive = total_snore_index_nonactive / num_sleeping_time_nonactive;	    	

		    	String d_average_snore_index_reduction_rate;
		    	// An average index of 200 non-active and 50 active gives (200-50)*100/200 = 75.
		    	if((0==average_snore_index_nonactive) || (-1==average_snore_index_active))
		    		d_average_snore_index_reduction_rate = "NA";
		    	else
		    		d_average_snore_index_reduction_rate = "" + (average_snore_index_nonactive - average_snore_index_active)*100 / average_snore_index_nonactive;
		    	
		    	
		    	String d_max_snore_index_reduction_rate;
		    	// NA is reported when no active record replaced the starting value or when the
		    	// lowest active index is above 100. NA is also reported when the highest
		    	// non-active index is 0 or less.
		    	if((active_most_low_snore_index <= 100) && (nonactive_most_high_snore_index > 0))
		    		d_max_snore_index_reduction_rate = "" + (nonactive_most_high_snore_index - active_most_low_snore_index) * 100 / nonactive_most_high_snore_index;
		    	else
		    		d_max_snore_index_reduction_rate = "NA";
		    	
		    	body_str += "\n\n \u25aa ";
		    	// The total is the sum of the two counts, which equals the number of files read in
		    	// the range.
		    	body_str += getResources().getString(R.string.total_record_num) + ": " + (num_sleeping_time_nonactive + num_sleeping_time_active);
		    	body_str += "\n  - ";
		    	body_str += getResources().getString(R.string.non_active_record_num) + ": " + num_sleeping_time_nonactive;
		    	body_str += "\n  - ";
		    	body_str += getResources().getString(R.string.active_record_num) + ": " + num_sleeping_time_active;		    	
		    	    	
		    	body_str += "\n\n \u25aa ";
		    	body_str += getResources().getString(R.string.daily_average_sleep_time_active) + ": " + d_average_sleep_time_active_hour + getResources().getString(R.string.Hour) + " " + d_average_sleep_time_active_min + getResources().getString(R.string.Min);
		    	body_str += "\n \u25aa ";
		    	body_str += getResources().getString(R.string.daily_average_sleep_time_nonactive) + ": " + d_average_sleep_time_nonactive_hour + getResources().getString(R.string.Hour) + " " + d_average_sleep_time_nonactive_min + getResources().getString(R.string.Min);
		    	body_str += "\n \u25aa ";
		    	body_str += getResources().getString(R.string.daily_average_snore_time_active) + ": " + d_average_snore_time_active_hour + getResources().getString(R.string.Hour) + " " + d_average_snore_time_active_min + getResources().getString(R.string.Min);
		    	body_str += "\n \u25aa ";
		    	body_str += getResources().getString(R.string.daily_average_snore_time_nonactive) + ": " + d_average_snore_time_nonactive_hour + getResources().getString(R.string.Hour) + " " + d_average_snore_time_nonactive_min + getResources().getString(R.string.Min);
		    	
		    	body_str += "\n\n\n" + getResources().getString(R.string.total_snore_reduction);
		    	body_str += "\n  - ";
		    	body_str += getResources().getString(R.string.average_snore_reduction) + ": " + d_average_snore_time_reduction_rate + "%";
		    	body_str += "\n  - ";
		    	body_str += getResources().getString(R.string.max_snore_reduction) + ": " + d_max_snore_time_reduction_rate + "%";
		    	
		    	body_str += "\n  - ";
		    	body_str += getResources().getString(R.string.average_snore_index_reduction) + ": " + d_average_snore_index_reduction_rate + "%";
		    	body_str += "\n  - ";
		    	body_str += getResources().getString(R.string.max_snore_index_reduction) + ": " + d_max_snore_index_reduction_rate + "%";
		    		    	
		    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,body_str);
		    	
		    	// The user picks the mail app. The activity finishes right after the chooser is
		    	// started, so the report is not kept here.
		    	startActivity(Intent.createChooser(emailIntent, "Send email..."));   
		    	
		    	finish();	    		
	    	}
        }
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	/**
	 * Formats a "yyMMddHHmm..." string as "20yy-MM-dd HH:mm".
	 * @param timestr raw time string
	 * @return formatted time
	 */
	public String strToTime(String timestr){
		// Needs at least 10 characters; for example, "2403151230" gives "2024-03-15 12:30".
		return "20"+timestr.substring(0, 2)+"-"+timestr.substring(2, 4)+"-"+timestr.substring(4, 6)+" "+timestr.substring(6, 8)+":"+timestr.substring(8, 10) ;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}
