/*
 * Builds an emailed sleep report for a range of months that the user picks, using the sif data
 * files returned by FileUtil.filterSif. onCreate takes a year-month label from each file path and
 * fills a start spinner and an end spinner with the same month list. The send button then runs
 * itemSelected, which reads each file in the range through FileReaderHelper and totals sleeping
 * and snoring seconds separately for records whose pillow-active flag is "1" and for all others.
 * It writes an overall summary plus one section per month. fileNameList is filled once in onCreate
 * and drives both steps, and its order sets the order of months everywhere.
 */
package com.norlanor.nitetronic.sendmail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.norlanor.nitetronic.bean.SifBean;
import com.norlanor.nitetronic.helper.FileReaderHelper;
import com.norlanor.nitetronic.helper.FileUtil;
import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.helper.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for both buttons. No file contents are read until send is pressed;
 * onCreate only inspects paths.
 */
public class SendMailMonthlyActivity extends Activity implements
	View.OnClickListener, AdapterView.OnItemSelectedListener 
{

	/**
	 * Holds the record read most recently; itemSelected replaces it for each file in the selected
	 * range.
	 */
	private SifBean sifBean;
	private Button button_sendmail_send;
	private Button button_sendmail_cancel;
	private Button mButton;
	private Spinner mSpinner_startMonth;
	private Spinner mSpinner_endMonth;
	
	/**
	 * Paths produced by filterSif, in the order it returns them; onCreate copies each one into
	 * fileNameList.
	 */
	public List<String> sifFileAboultPaths;
	private List<String> tmp;
	/**
	 * Same paths in the same order; itemSelected iterates this list, and an empty list means there
	 * is no data to mail.
	 */
	private List<String> fileNameList;
	private List<String> intensity_list;

	private void sendBLECommand(byte[] strCmd) {
		Intent intentBLECmd = new Intent("ble.broadcast.command");
		intentBLECmd.putExtra("command", strCmd);
		sendBroadcast(intentBLECmd);
	}

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout must provide both buttons and both spinners, because the lookups below are
		// dereferenced without null checks.
		setContentView(R.layout.send_mail_monthly_activity);

		button_sendmail_send = (Button) findViewById(R.id.btn_sendmail_send);
		button_sendmail_send.setOnClickListener(this);

		button_sendmail_cancel = (Button) findViewById(R.id.btn_sendmail_cancel);
		button_sendmail_cancel.setOnClickListener(this);
		
		mSpinner_startMonth = (Spinner) findViewById(R.id.spinner_month_start);
		mSpinner_endMonth = (Spinner) findViewById(R.id.spinner_month_end);

		FileUtil fu = new FileUtil(this);
		sifFileAboultPaths = fu.filterSif();
		tmp = new ArrayList<String>();
		fileNameList = new ArrayList<String>();
		
		List<String> list_startM = new ArrayList<String>();
		List<String> list_endM = new ArrayList<String>();
		// Starts empty so that the first path always adds its month to both lists.
		String lastYearMonth = "";
		
		for(String path: sifFileAboultPaths) {
			fileNameList.add(path);
			
			// the file name holds a yyMM... timestamp between "sifData/" and "_LEGACY"
			String timestamp = path.substring(path.indexOf("sifData/") + 8, path.indexOf("_LEGACY"));
			// For a timestamp beginning "2403" this yields "2024-03". The fixed-width yyyy-MM form
			// makes plain string comparison chronological, and itemSelected relies on that. A path
			// lacking either marker makes indexOf return -1 and substring throw.
			String yearMonth = "20" + timestamp.substring(0, 2) + "-" + timestamp.substring(2, 4);
			// Compares only with the previous path, so a month is deduplicated only when its files
			// are adjacent. For example, months 03, 03, 04 give ["2024-03", "2024-04"].
			if(yearMonth.compareTo(lastYearMonth) != 0) {
				list_startM.add(yearMonth);
				list_endM.add(yearMonth);
			}
			lastYearMonth = yearMonth;
		}		

		// Each spinner gets its own list, but the lists have identical content, so a given
		// position means the same month in both; itemSelected compares those positions directly.
		ArrayAdapter<String> dataAdapter_startM = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, list_startM);
		dataAdapter_startM.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner_startMonth.setAdapter(dataAdapter_startM);
		
		ArrayAdapter<String> dataAdapter_endM = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, list_endM);
		dataAdapter_endM.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner_endMonth.setAdapter(dataAdapter_endM);
		// Defaults the end of the range to the latest listed month; false skips the selection
		// animation.
		mSpinner_endMonth.setSelection(list_endM.size() - 1, false);
	}

	public void onClick(View v)
	{
		// Send builds and mails the report; cancel closes the screen without sending anything.
		if (v.getId() == R.id.btn_sendmail_send)
		{	
			itemSelected();
		} else if (v.getId() == R.id.btn_sendmail_cancel) {
			finish();
		}

	}

	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Re-applies the chosen position to the spinner that reported it.
		parent.setSelection(position);
		
	}
	
	public void itemSelected() 
	{
		// With no files the spinners hold no items, so this guard stops any lookup of a selected
		// item; the user sees a short toast and stays on the screen.
		if(fileNameList.size() == 0) {
			Toast.makeText(SendMailMonthlyActivity.this, 
				getResources().getString(R.string.nodata4mail), Toast.LENGTH_SHORT)
				.show();
		}
		else {
			int position_start = mSpinner_startMonth.getSelectedItemPosition();
			String yearMonth_start = mSpinner_startMonth.getItemAtPosition(position_start).toString();
			
			int position_end = mSpinner_endMonth.getSelectedItemPosition();
			String yearMonth_end = mSpinner_endMonth.getItemAtPosition(position_end).toString();
			
			// Because both spinners share one month order, a smaller end position means an earlier
			// month. Equal positions are allowed and produce a single-month report.
			if(position_end < position_start) {
				Toast.makeText(SendMailMonthlyActivity.this, 
					getResources().getString(R.string.sendMail_selectMonth_error), Toast.LENGTH_LONG)
					.show();
			}
			else {
				// Totals use long so that summing many int second counts cannot overflow.
				long total_sleeping_time_active = 0, total_sleeping_time_nonactive = 0;
				long total_snoring_time_active = 0, total_snoring_time_nonactive = 0;
				
				int num_sleeping_time_active = 0, num_sleeping_time_nonactive = 0;
				int num_snoring_time_active = 0, num_snoring_time_nonactive = 0;
				
				// First pass: overall totals for the whole selected range, used for the summary
				// block.
				for (int i = 0; i < fileNameList.size(); i++) {
					String cur_filename = fileNameList.get(i);
					
					String timestamp = cur_filename.substring(cur_filename.indexOf("sifData/") + 8, cur_filename.indexOf("_LEGACY"));
					String yearMonth = "20" + timestamp.substring(0, 2) + "-" + timestamp.substring(2, 4);
					
					// Inclusive on both ends; for example, "2024-03" passes for the range
					// "2024-02" to "2024-03".
					if(yearMonth.compareTo(yearMonth_start) >= 0 && yearMonth.compareTo(yearMonth_end) <= 0) {
						sifBean = new SifBean();
						// The helper's result replaces the freshly built bean.
						sifBean = new FileReaderHelper().ReadSifData(cur_filename);
						
						// Values are treated as seconds by the later /3600 and %3600/60
						// conversions. A non-numeric value makes parseInt throw
						// NumberFormatException, which nothing here catches.
						int temp_sleeptime = Integer.parseInt(sifBean.getSLEEPING_TIME());
						int temp_snoretime = Integer.parseInt(sifBean.getSNORING_TIME());
						
						String activeTag = sifBean.getPILLOW_ACTIVE();
						// Only exactly "1" counts as active; any other string goes to the
						// non-active group, and a null tag would throw at compareTo.
						if(activeTag.compareTo("1") == 0) {
							total_sleeping_time_active += temp_sleeptime;
							total_snoring_time_active += temp_snoretime;
							
							// Each record adds one to both the sleeping and snoring counters of
							// its group, so the paired counters always stay equal.
							num_sleeping_time_active += 1;
							num_snoring_time_active += 1;
						}
						else {
							total_sleeping_time_nonactive += temp_sleeptime;
							total_snoring_time_nonactive += temp_snoretime;
							
							num_sleeping_time_nonactive += 1;
							num_snoring_time_nonactive += 1;
						}	
					}
				}
				
				String language1 = Utils.languageAndCountry();
				
				Intent emailIntent;
				
				// The locale decides whether a recipient is prefilled; otherwise the mailto is
				// empty and the user enters an address.
				if(language1.equals("zh_CN")) {
					// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
					// mailto links.
					emailIntent = new Intent(Intent.ACTION_SENDTO, 
							Uri.fromParts("mailto","info@mailbox.example", null));
				}
				else {
					emailIntent = new Intent(Intent.ACTION_SENDTO, 
							Uri.fromParts("mailto","", null));
				}
				
				sifBean.getRECORD_DATE();
				String subject_str = getResources().getString(R.string.monthly_sleep_report) + ": " + yearMonth_start + " " + 
						getResources().getString(R.string.sendmail_month_to) + " " + yearMonth_end + " " + "by goodnite™";
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject_str);
				
				String body_str = "";
				// Collects the detailed sections, which are appended after body_str. This keeps
				// the one-line-per-month list above the details.
				String body_str1 = "";
				
				body_str += "Nitetronic goodnite™ NT03-800 - " + getResources().getString(R.string.monthly_sleep_report);
				body_str += "\n" + "\n" + getResources().getString(R.string.report_period);
				body_str += " " + yearMonth_start + " " + getResources().getString(R.string.sendmail_month_to) + " " + yearMonth_end;
				body_str += "\n" + "\n" + getResources().getString(R.string.brief_info);
				
				// Averages stay 0 when a group has no records, so the summary then shows 0 hours
				// and 0 minutes.
				long d_average_sleep_time_active = 0, d_average_sleep_time_nonactive = 0;
				long d_average_snore_time_active = 0, d_average_snore_time_nonactive = 0; 
				
				if (num_sleeping_time_active > 0) {
					d_average_sleep_time_active = total_sleeping_time_active / num_sleeping_time_active;
				}
	        	// Splits seconds into hours and leftover minutes. For example, 27000 s gives 7
	        	// hours and 30 minutes, and any remaining seconds are dropped.
	        	int d_average_sleep_time_active_hour = (int) (d_average_sleep_time_active / 3600);
	        	int d_average_sleep_time_active_min = (int) ((d_average_sleep_time_active % 3600) / 60);
	        	
	        	if (num_sleeping_time_nonactive > 0) {
	        		d_average_sleep_time_nonactive = total_sleeping_time_nonactive / num_sleeping_time_nonactive;
				}
	        	int d_average_sleep_time_nonactive_hour = (int) (d_average_sleep_time_nonactive / 3600);
	        	int d_average_sleep_time_nonactive_min = (int) ((d_average_sleep_time_nonactive % 3600) / 60);
	        	
	        	if (num_snoring_time_active > 0) {
	        		d_average_snore_time_active = total_snoring_time_active / num_snoring_time_active;
				}
		        int d_average_snore_time_active_hour = (int) (d_average_snore_time_active / 3600);
		    	int d_average_snore_time_active_min = (int) ((d_average_snore_time_active % 3600) / 60);
		    	
		    	if (num_snoring_time_nonactive > 0) {
		    		d_average_snore_time_nonactive = total_snoring_time_nonactive / num_snoring_time_nonactive;
				}
		    	int d_average_snore_time_nonactive_hour = (int) (d_average_snore_time_nonactive / 3600);
		    	int d_average_snore_time_nonactive_min = (int) ((d_average_snore_time_nonactive % 3600) / 60);
		    	
		    	long d_average_snore_time_reduction = (d_average_snore_time_nonactive - d_average_snore_time_active);
		    	int d_average_snore_time_reduction_hour = (int) (d_average_snore_time_reduction / 3600);
		    	int d_average_snore_time_reduction_min = (int) ((d_average_snore_time_reduction % 3600) / 60);
		    	
		    	// Rates are in hundredths of a percent: 1800 s of snoring over 28800 s of sleep
		    	// gives 1800*10000/28800 = 625, meaning 6.25%.
		    	long snoring_rate_non_active, snoring_rate_active;
		    	if (0 == d_average_sleep_time_nonactive)
		    	{
		    		snoring_rate_non_active = 0;
		    	} 
		    	else
		    	{
		    		snoring_rate_non_active = d_average_snore_time_nonactive * 10000 / d_average_sleep_time_nonactive;
		    	}
		    	
		    	if (0 == d_average_sleep_time_active)
		    	{
		    		// -1 marks a group with no active sleep time, kept distinct from a real rate
		    		// of 0.
		    		snoring_rate_active = -1;
		    	} 
		    	else
		    	{
		    		snoring_rate_active = d_average_snore_time_active * 10000 / d_average_sleep_time_active;
		    	}

		    	String d_average_snore_time_reduction_rate;
		    	// Reports "NA" when there is no active data or the non-active rate is 0. The rate
		    	// is also 0 when no snoring was recorded, and this check keeps the division below
		    	// from dividing by zero.
		    	if (0 == snoring_rate_non_active || -1 == snoring_rate_active)
		    	{
		    		d_average_snore_time_reduction_rate = "NA";
		    	} 
		    	else
		    	{
		    		// Relative reduction in percent. Rates of 625 and 250 give (625-250)*100/625 =
		    		// 60. Integer division truncates, and the result is negative when the active
		    		// rate is higher.
		    		d_average_snore_time_reduction_rate = "" + (snoring_rate_non_active - snoring_rate_active) * 100
		    				/snoring_rate_non_active;
		    	}
	        	
	        	// Summary lines for the whole range, placed under the brief-info heading.
	        	body_str += "\n" + " ▪ " + getResources().getString(R.string.daily_average_sleep_time_active) + ": "
	        			+ d_average_sleep_time_active_hour + getResources().getString(R.string.Hour)
	        			 + " " + d_average_sleep_time_active_min + getResources().getString(R.string.Min);
	        	body_str += "\n" + " ▪ " + getResources().getString(R.string.daily_average_sleep_time_nonactive) + ": "
	        			+ d_average_sleep_time_nonactive_hour + getResources().getString(R.string.Hour)
	        			+ " " + d_average_sleep_time_nonactive_min + getResources().getString(R.string.Min);
	        	
	        	body_str += "\n" + " ▪ " + getResources().getString(R.string.daily_average_snore_time_active) + ": "
	        			+ d_average_snore_time_active_hour + getResources().getString(R.string.Hour)
	        			+ " " + d_average_snore_time_active_min + getResources().getString(R.string.Min);
	        	body_str += "\n" + " ▪ " + getResources().getString(R.string.daily_average_snore_time_nonactive) + ": "
	        			+ d_average_snore_time_nonactive_hour + getResources().getString(R.string.Hour)
	        			+ " " + d_average_snore_time_nonactive_min + getResources().getString(R.string.Min);
	        	body_str += "\n" + " ▪ " + getResources().getString(R.string.average_snore_reduction) + ": "
	        			+ d_average_snore_time_reduction_rate + "%";
	        	
	        	// Uses the sleeping counters, which always equal the snoring counters, for the
	        	// record totals.
	        	body_str1 += "\n" + " ▪ " + getResources().getString(R.string.total_record_num) + ": "
	        			+ (num_sleeping_time_nonactive + num_sleeping_time_active);
	        	body_str1 += "\n" + "  - " + getResources().getString(R.string.non_active_record_num) + ": "
	        			+ num_sleeping_time_nonactive;
	        	body_str1 += "\n" + "  - " + getResources().getString(R.string.active_record_num) + ": " 
	        			+ num_sleeping_time_active;
	        	
	        	body_str1 += "\n" + "\n" + "\n" + getResources().getString(R.string.monthly_sleep_report);
	        	
	        	// Clears the first-pass sums so the per-month pass starts from zero. Without this,
	        	// the first month would include the whole range.
	        	total_sleeping_time_active = 0; total_sleeping_time_nonactive = 0;
				total_snoring_time_active = 0; total_snoring_time_nonactive = 0;
				
				num_sleeping_time_active = 0; num_sleeping_time_nonactive = 0;
				num_snoring_time_active = 0; num_snoring_time_nonactive = 0;
	        	
				// An empty string means no month is open yet.
				String curMonth = "";
				
				for (int i = 0; i < fileNameList.size(); i++) {
					String cur_filename = fileNameList.get(i);
					
					String timestamp = cur_filename.substring(cur_filename.indexOf("sifData/") + 8, cur_filename.indexOf("_LEGACY"));
					String yearMonth = "20" + timestamp.substring(0, 2) + "-" + timestamp.substring(2, 4);
					
					if(yearMonth.compareTo(yearMonth_start) >= 0 && yearMonth.compareTo(yearMonth_end) <= 0) {
						// A change of month closes the previous month. This relies on files of one
						// month being adjacent; otherwise a month would be reported in several
						// sections.
						if(yearMonth.compareTo(curMonth) != 0) {
							// Skips the flush when the first month in range opens, because nothing
							// has been accumulated yet.
							if(curMonth.compareTo("") != 0) {
								body_str1 += "\n" + "\n" + curMonth;
								// Starts this month's short entry in the summary list; its
								// reduction rate is appended once the computation below finishes.
								body_str += "\n" + "  -" + curMonth;
								
								// The else branches reset each average to 0, which is needed
								// because the variables still hold the previous month's values.
								if (num_sleeping_time_active > 0) {
						    		d_average_sleep_time_active = total_sleeping_time_active / num_sleeping_time_active;
								} else {
									d_average_sleep_time_active = 0;
								}
					        	d_average_sleep_time_active_hour = (int) (d_average_sleep_time_active / 3600);
					        	d_average_sleep_time_active_min = (int) ((d_average_sleep_time_active % 3600) / 60);
					        	
					        	if (num_sleeping_time_nonactive > 0) {
					        		d_average_sleep_time_nonactive = total_sleeping_time_nonactive / num_sleeping_time_nonactive;
								} else {
									d_average_sleep_time_nonactive = 0;
								}
					        	d_average_sleep_time_nonactive_hour = (int) (d_average_sleep_time_nonactive / 3600);
					        	d_average_sleep_time_nonactive_min = (int) ((d_average_sleep_time_nonactive % 3600) / 60);
					        	
					        	if (num_snoring_time_active > 0) {
					        		d_average_snore_time_active = total_snoring_time_active / num_snoring_time_active;
								} else {
									d_average_snore_time_active = 0;
								}
						        d_average_snore_time_active_hour = (int) (d_average_snore_time_active / 3600);
						    	d_average_snore_time_active_min = (int) ((d_average_snore_time_active % 3600) / 60);
						    	
						    	if (num_snoring_time_nonactive > 0) {
						    		d_average_snore_time_nonactive = total_snoring_time_nonactive / num_snoring_time_nonactive;
								} else {
									d_average_snore_time_nonactive = 0;
								}
						    	d_average_snore_time_nonactive_hour = (int) (d_average_snore_time_nonactive / 3600);
						    	d_average_snore_time_nonactive_min = (int) ((d_average_snore_time_nonactive % 3600) / 60);
						    	
						    	d_average_snore_time_reduction = (d_average_snore_time_nonactive - d_average_snore_time_active);
						    	d_average_snore_time_reduction_hour = (int) (d_average_snore_time_reduction / 3600);
						    	d_average_snore_time_reduction_min = (int) ((d_average_snore_time_reduction % 3600) / 60);
						    	
						    	if (0 == d_average_sleep_time_nonactive)
						    	{
						    		snoring_rate_non_active = 0;
						    	} 
						    	else
						    	{
						    		snoring_rate_non_active = d_average_snore_time_nonactive * 10000 / d_average_sleep_time_nonactive;
						    	}
						    	
						    	if (0 == d_average_sleep_time_active)
						    	{
						    		snoring_rate_active = -1;
						    	} 
						    	else
						    	{
						    		snoring_rate_active = d_average_snore_time_active * 10000 / d_average_sleep_time_active;
						    	}

						    	if (0 == snoring_rate_non_active || -1 == snoring_rate_active)
						    	{
						    		d_average_snore_time_reduction_rate = "NA";
						    	} 
						    	else
						    	{
						    		d_average_snore_time_reduction_rate = "" + (snoring_rate_non_active - snoring_rate_active) * 100
						    				/snoring_rate_non_active;
						    	}
								
								// Detailed section for the month just closed, in the same layout
								// as the summary block.
								body_str1 += "\n" + " ▪ " + getResources().getString(R.string.daily_average_sleep_time_active) + ": "
					        			+ d_average_sleep_time_active_hour + getResources().getString(R.string.Hour)
					        			+ " " + d_average_sleep_time_active_min + getResources().getString(R.string.Min);
								body_str1 += "\n" + " ▪ " + getResources().getString(R.string.daily_average_sleep_time_nonactive) + ": "
					        			+ d_average_sleep_time_nonactive_hour + getResources().getString(R.string.Hour)
					        			+ " " + d_average_sleep_time_nonactive_min + getResources().getString(R.string.Min);

					        	body_str1 += "\n" + " ▪ " + getResources().getString(R.string.daily_average_snore_time_active) + ": "
					        			+ d_average_snore_time_active_hour + getResources().getString(R.string.Hour)
					        			+ " " + d_average_snore_time_active_min + getResources().getString(R.string.Min);
					        	body_str1 += "\n" + " ▪ " + getResources().getString(R.string.daily_average_snore_time_nonactive) + ": "
					        			+ d_average_snore_time_nonactive_hour + getResources().getString(R.string.Hour)
					        			+ " " + d_average_snore_time_nonactive_min + getResources().getString(R.string.Min);
					        	body_str1 += "\n" + " ▪ " + getResources().getString(R.string.average_snore_reduction) + ": "
					        			+ d_average_snore_time_reduction_rate + "%";
					        	
					        	body_str1 += "\n" + " ▪ " + getResources().getString(R.string.total_record_num) + ": "
					        			+ (num_sleeping_time_nonactive + num_sleeping_time_active);
					        	body_str1 += "\n" + "  - " + getResources().getString(R.string.non_active_record_num) + ": "
					        			+ num_sleeping_time_nonactive;
					        	body_str1 += "\n" + "  - " + getResources().getString(R.string.active_record_num) + ": " 
					        			+ num_sleeping_time_active;
					        	
					        	// Completes the short summary line opened above, for example "
					        	// -2024-03: 60%".
					        	body_str += ": " + d_average_snore_time_reduction_rate + "%";
							}
							
							// Runs on every month change, including the first, so each new month's
							// totals and counts start from zero.
							total_sleeping_time_active = 0; total_sleeping_time_nonactive = 0;
							total_snoring_time_active = 0; total_snoring_time_nonactive = 0;
							
							num_sleeping_time_active = 0; num_sleeping_time_nonactive = 0;
							num_snoring_time_active = 0; num_snoring_time_nonactive = 0;
						}
						
						// Set after the flush so the flush above labels the previous month.
						curMonth = yearMonth;
						
						// Reads and adds the current file only after any flush, so it counts
						// toward its own month.
						sifBean = new SifBean();
						sifBean = new FileReaderHelper().ReadSifData(cur_filename);
						
						int temp_sleeptime = Integer.parseInt(sifBean.getSLEEPING_TIME());
						int temp_snoretime = Integer.parseInt(sifBean.getSNORING_TIME());
						
						String activeTag = sifBean.getPILLOW_ACTIVE();
						if(activeTag.compareTo("1") == 0) {
							total_sleeping_time_active += temp_sleeptime;
							total_snoring_time_active += temp_snoretime;
							
							num_sleeping_time_active += 1;
							num_snoring_time_active += 1;
						}
						else {
							total_sleeping_time_nonactive += temp_sleeptime;
							total_snoring_time_nonactive += temp_snoretime;
							
							num_sleeping_time_nonactive += 1;
							num_snoring_time_nonactive += 1;
						}	
					}
				}
				
				// The loop only flushes on a change of month, so the last month is written here.
				// curMonth stays empty only when no file fell in the range.
				if(curMonth.compareTo("") != 0) {
					body_str1 += "\n" + "\n" + curMonth;
					body_str += "\n" + "  -" + curMonth;
					
					if (num_sleeping_time_active > 0) {
			    		d_average_sleep_time_active = total_sleeping_time_active / num_sleeping_time_active;
					} else {
						d_average_sleep_time_active = 0;
					}
		        	d_average_sleep_time_active_hour = (int) (d_average_sleep_time_active / 3600);
		        	d_average_sleep_time_active_min = (int) ((d_average_sleep_time_active % 3600) / 60);
		        	
		        	if (num_sleeping_time_nonactive > 0) {
		        		d_average_sleep_time_nonactive = total_sleeping_time_nonactive / num_sleeping_time_nonactive;
					} else {
						d_average_sleep_time_nonactive = 0;
					}
		        	d_average_sleep_time_nonactive_hour = (int) (d_average_sleep_time_nonactive / 3600);
		        	d_average_sleep_time_nonactive_min = (int) ((d_average_sleep_time_nonactive % 3600) / 60);
		        	
		        	if (num_snoring_time_active > 0) {
		        		d_average_snore_time_active = total_snoring_time_active / num_snoring_time_active;
					} else {
						d_average_snore_time_active = 0;
					}
			        d_average_snore_time_active_hour = (int) (d_average_snore_time_active / 3600);
			    	d_average_snore_time_active_min = (int) ((d_average_snore_time_active % 3600) / 60);
			    	
			    	if (num_snoring_time_nonactive > 0) {
			    		d_average_snore_time_nonactive = total_snoring_time_nonactive / num_snoring_time_nonactive;
					} else {
						d_average_snore_time_nonactive = 0;
					}
			    	d_average_snore_time_nonactive_hour = (int) (d_average_snore_time_nonactive / 3600);
			    	d_average_snore_time_nonactive_min = (int) ((d_average_snore_time_nonactive % 3600) / 60);
			    	
			    	d_average_snore_time_reduction = (d_average_snore_time_nonactive - d_average_snore_time_active);
			    	d_average_snore_time_reduction_hour = (int) (d_average_snore_time_reduction / 3600);
			    	d_average_snore_time_reduction_min = (int) ((d_average_snore_time_reduction % 3600) / 60);
			    	if (0 == d_average_sleep_time_nonactive)
			    	{
			    		snoring_rate_non_active = 0;
			    	} 
			    	else
			    	{
			    		snoring_rate_non_active = d_average_snore_time_nonactive * 10000 / d_average_sleep_time_nonactive;
			    	}
			    	
			    	if (0 == d_average_sleep_time_active)
			    	{
			    		snoring_rate_active = -1;
			    	} 
			    	else
			    	{
			    		snoring_rate_active = d_average_snore_time_active * 10000 / d_average_sleep_time_active;
			    	}

			    	if (0 == snoring_rate_non_active || -1 == snoring_rate_active)
			    	{
			    		d_average_snore_time_reduction_rate = "NA";
			    	} 
			    	else
			    	{
			    		d_average_snore_time_reduction_rate = "" + (snoring_rate_non_active - snoring_rate_active) * 100
			    				/snoring_rate_non_active;
			    	}
					
					body_str1 += "\n" + " ▪ " + getResources().getString(R.string.daily_average_sleep_time_active) + ": "
		        			+ d_average_sleep_time_active_hour + getResources().getString(R.string.Hour)
		        			+ " " + d_average_sleep_time_active_min + getResources().getString(R.string.Min);
					body_str1 += "\n" + " ▪ " + getResources().getString(R.string.daily_average_sleep_time_nonactive) + ": "
		        			+ d_average_sleep_time_nonactive_hour + getResources().getString(R.string.Hour)
		        			+ " " + d_average_sleep_time_nonactive_min + getResources().getString(R.string.Min);

		        	body_str1 += "\n" + " ▪ " + getResources().getString(R.string.daily_average_snore_time_active) + ": "
		        			+ d_average_snore_time_active_hour + getResources().getString(R.string.Hour)
		        			+ " " + d_average_snore_time_active_min + getResources().getString(R.string.Min);
		        	body_str1 += "\n" + " ▪ " + getResources().getString(R.string.daily_average_snore_time_nonactive) + ": "
		        			+ d_average_snore_time_nonactive_hour + getResources().getString(R.string.Hour)
		        			+ " " + d_average_snore_time_nonactive_min + getResources().getString(R.string.Min);
		        	body_str1 += "\n" + " ▪ " + getResources().getString(R.string.average_snore_reduction) + ": "
		        			+ d_average_snore_time_reduction_rate + "%";
		        	
		        	body_str1 += "\n" + " ▪ " + getResources().getString(R.string.total_record_num) + ": "
		        			+ (num_sleeping_time_nonactive + num_sleeping_time_active);
		        	body_str1 += "\n" + "  - " + getResources().getString(R.string.non_active_record_num) + ": "
		        			+ num_sleeping_time_nonactive;
		        	body_str1 += "\n" + "  - " + getResources().getString(R.string.active_record_num) + ": " 
		        			+ num_sleeping_time_active;
		        	
		        	body_str += ": " + d_average_snore_time_reduction_rate + "%";
				}
				
				// The summary and the short per-month list come first, followed by all detailed
				// month sections.
				body_str += body_str1;
				emailIntent.putExtra(Intent.EXTRA_TEXT, body_str);
			    // Opens the app chooser for the prepared mail, then closes this screen.
			    startActivity(Intent.createChooser(emailIntent, "Send email..."));
		    	finish();
			}
			
		}
		
	}

	/**
	 * Formats a yyMMddHHmm string; for example, "2403151230" becomes "2024-03-15 12:30". The input
	 * must have at least ten characters or substring throws.
	 */
	public String strToTime(String timestr) {
		String year = "20" + timestr.substring(0, 2);
		String month = timestr.substring(2, 4);
		String day = timestr.substring(4, 6);
		String hour = timestr.substring(6, 8);
		String min = timestr.substring(8, 10);
		
		return year + "-" + month + "-" + day + " "+ hour +":" + min;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
