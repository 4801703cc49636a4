/*
 * Shows and edits the user's stored profile (age, gender, height, weight) and offers actions on
 * the sleep records kept under the storage folder "ntsleepData". onCreateView reads the profile
 * from the "userProfile" preferences into the four text views, and onActivityResult writes edits
 * from PersonalProfileActivity back to both. onResume sums the byte size of the "sifData" and
 * "gnfData" folders and shows it in kilobytes. onClick sends each row to its own screen or
 * confirmation dialog. Both data dialogs end by asking MainNitelinkActivity to quit, and the sort
 * action first renames selected ".sif" files and shows a timed progress dialog.
 */
package com.norlanor.nitetronic.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norlanor.nitetronic.activities.MainNitelinkActivity;
import com.norlanor.nitetronic.activities.PersonalProfileActivity;
import com.norlanor.nitetronic.activities.SendMailReportActivity;
import com.norlanor.nitetronic.bean.SifBean;
import com.norlanor.nitetronic.helper.FileReaderHelper;
import com.norlanor.nitetronic.helper.FileUtil;
import com.norlanor.nitetronic.helper.SDCardScanner;
import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.ui.bottommenu.StateFragment;
import com.norlanor.nitetronic.usermanual.PrivacyPolicyActivity;
import com.norlanor.nitetronic.usermanual.UserManualActivity;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for every clickable row, so onClick tells the rows apart by view
 * id.
 */
public class MySettingFragment extends StateFragment implements View.OnClickListener{
	private LinearLayout m_ll_send_report_mail;//the linear layout for sending report
	private LinearLayout m_ll_record_sort;//the !sort! linear layout
	private LinearLayout m_ll_tutorial;//the tutorial linear layout
	private LinearLayout m_ll_delete_all_report;//the linear layout for deleting all the report
	private LinearLayout m_ll_age_gender;//the linear layout for age and gender
	private LinearLayout m_ll_height_weight;//the linear layout for height and weight
	
	
	private TextView m_tv_myage;
	private TextView m_tv_mysex;
	private TextView m_tv_myheight;
	private TextView m_tv_myweight;


	/**
	 * Opened in onCreateView; the editor is kept so that onActivityResult can write to the same
	 * preferences file.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * Hold the last known profile values, first from preferences and later from the result intent,
	 * as plain strings.
	 */
	private String m_in_age;
	private String m_in_gender;
	private String m_in_height;
	private String m_in_weight;
	
	/**
	 * Written both by onResume and by the delete dialog, which sets it to "0KB" without measuring
	 * again.
	 */
	public TextView m_tv_local_size;
	/**
	 * Set in onAttach and used for intents, dialogs and resources, so it is only valid after the
	 * fragment has been attached.
	 */
	private Context context;
	public String level;
	
	/**
	 * Built when the fragment is constructed, so it posts to the looper of that thread; the
	 * delayed close in the sort action runs there.
	 */
	final Handler refactorHandler = new Handler();
	private ProgressDialog refactorProgress;
	

	@Override
	public void onResume() {
		super.onResume();
		
		// Both folders sit under the same storage root; their sizes are added and shown in whole
		// kilobytes.
		File SDDir = SDCardScanner.getStorgePath(context);
		String sifPath = SDDir.getPath() + "/ntsleepData/sifData";
		String gnfPath = SDDir.getPath() + "/ntsleepData/gnfData";
		try {
			long size = getFileSize(new File(sifPath))
					+ getFileSize(new File(gnfPath));
			// Integer division rounds down, so 5000 bytes shows as "4KB" and anything under 1024
			// bytes shows as "0KB".
			m_tv_local_size.setText(size / 1024 + "KB");
			System.out.println("size:mb" + size);
		} catch (Exception e) {
			e.printStackTrace();
			m_tv_local_size.setText("0KB");
		}

	}

	/**
	 * Walks the folder recursively, adding each file's length and descending into subfolders. If f
	 * is not a readable directory, listFiles returns null and the length access throws, which the
	 * caller catches.
	 */
	public long getFileSize(File f) throws Exception {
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

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the sort progress dialog with the view, so it is not left attached to a window
		// that is going away.
		if (refactorProgress != null && refactorProgress.isShowing()) {
			refactorProgress.dismiss();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_setting, container, false);
    	// Each profile key defaults to an empty string, so a first launch shows blank fields
    	// rather than null.
    	sharedPreferences = getActivity().getSharedPreferences("userProfile", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		m_in_age = sharedPreferences.getString("my_age", "");
		m_in_gender = sharedPreferences.getString("my_gender", "");
		m_in_height = sharedPreferences.getString("my_height", "");
		m_in_weight = sharedPreferences.getString("my_weight", "");
		// The views must be bound before the setText calls below, or those calls would hit null
		// fields.
		initViews(rootView);
        
		m_tv_myage.setText(m_in_age);
		m_tv_mysex.setText(m_in_gender);
		m_tv_myheight.setText(m_in_height);
		m_tv_myweight.setText(m_in_weight);
		
        return rootView;
    }
    private void initViews(View rootView)
    {
    
    	// Each row registers this fragment as its listener, and onClick matches these same ids.
    	m_ll_tutorial = (LinearLayout)rootView.findViewById(R.id.ll_tutorial);
		m_ll_tutorial.setOnClickListener(this);
		
    	m_ll_record_sort = (LinearLayout)rootView.findViewById(R.id.ll_record_sort);
		m_ll_record_sort.setOnClickListener(this);
		
    	m_ll_delete_all_report = (LinearLayout)rootView.findViewById(R.id.ll_delete_all_report);
		m_ll_delete_all_report.setOnClickListener(this);

		m_ll_send_report_mail = (LinearLayout)rootView.findViewById(R.id.ll_send_report_mail);
		m_ll_send_report_mail.setOnClickListener(this);
		
		m_tv_local_size = (TextView)rootView.findViewById(R.id.tv_local_size);
		
		m_ll_age_gender = (LinearLayout)rootView.findViewById(R.id.ll_age_gender);
		m_ll_age_gender.setOnClickListener(this);
		
		m_ll_height_weight = (LinearLayout)rootView.findViewById(R.id.ll_height_weight);
		m_ll_height_weight.setOnClickListener(this);
		
		m_tv_myage = (TextView)rootView.findViewById(R.id.tv_myage);
		m_tv_mysex = (TextView)rootView.findViewById(R.id.tv_mysex);
		m_tv_myheight = (TextView)rootView.findViewById(R.id.tv_myheight);
		m_tv_myweight = (TextView)rootView.findViewById(R.id.tv_myweight);

		// The privacy row has no field because nothing else touches it after the listener is set.
		rootView.findViewById(R.id.dataprivacy).setOnClickListener(this);
	}
    
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Both profile rows open the same editor, pre-filled with what the four text views
		// currently show.
		case R.id.ll_age_gender:
		case R.id.ll_height_weight:
			System.out.println("--------Pressed profile input.");
			Intent intent_pro = new Intent(context, PersonalProfileActivity.class);
			
			String in_myage = "";
			if(m_tv_myage.getText() != null)
			{
				in_myage=m_tv_myage.getText().toString();
			}
			String in_mysex = "";
			if(m_tv_mysex.getText() != null)
			{
				in_mysex=m_tv_mysex.getText().toString();
			}
			String in_myheight = "";
			if(m_tv_myheight.getText() != null)
			{
				in_myheight=m_tv_myheight.getText().toString();
			}
			String in_myweight = "";
			if(m_tv_myweight.getText() != null)
			{
				in_myweight=m_tv_myweight.getText().toString();
			}
						
			// The extras pass the current values, and request code 0 brings the edited values back
			// through onActivityResult.
			Intent intent_e = new Intent(context, PersonalProfileActivity.class);
			intent_e.putExtra("param_age_e", in_myage);
			intent_e.putExtra("param_gender_e", in_mysex);
			intent_e.putExtra("param_height_e", in_myheight);
			intent_e.putExtra("param_weight_e",in_myweight);
			startActivityForResult(intent_e, 0);
			
			break;
		
		case R.id.ll_tutorial:
			startActivity(new Intent(context, UserManualActivity.class));
			break;
		case R.id.dataprivacy:
			
			Intent intent_dp = new Intent(context, PrivacyPolicyActivity.class);
			startActivity(intent_dp);
			
			break;
		case R.id.ll_delete_all_report:
			
			// The negative button carries the "confirm" label and runs the deletion, while the
			// positive button carries "cancel" and only closes the dialog.
			new MaterialDialog.Builder(context)
			.title(context.getResources().getString(R.string.note))
			.content(context.getResources().getString(R.string.release_space_dialog_content))
			.negativeText(context.getResources().getString(R.string.confirm))
			.onNegative(new MaterialDialog.SingleButtonCallback(){

				@Override
				public void onClick(@NonNull MaterialDialog dialog,
						@NonNull DialogAction which) {
					// Removes everything in the "gnfData" and "sifData" folders under the storage
					// root, then shows zero size without measuring the folders again.
					File SDDir = SDCardScanner.getStorgePath(context);
					String filePath = SDDir.getPath() + "/ntsleepData/";
					String[] fileName={"gnfData", "sifData"};
					FileUtil fileUtil = new FileUtil(getActivity());
					fileUtil.deleteAllFiles(filePath, fileName);
					m_tv_local_size.setText("0KB");
					// Resets the compare page's file counter so it matches the now empty data
					// folders. The pager and tab are returned to page 0 before the activity quits.
					CompareFragment.localFileNum=0;
					MainNitelinkActivity.view_pager.setCurrentItem(0);
					MainNitelinkActivity.group_tab_layout.setCurrentItem(0);
					// The cast assumes the host activity is MainNitelinkActivity, the same
					// activity whose pager and tab were reset just above.
					MainNitelinkActivity nl_activity = (MainNitelinkActivity) getActivity();
					nl_activity.quitByFragment();
					
				}
				
			})
			.positiveText(context.getResources().getString(R.string.cancel))
			.onPositive(new MaterialDialog.SingleButtonCallback()
			{

				@Override
				public void onClick(@NonNull MaterialDialog dialog,
						@NonNull DialogAction which) {
					
					dialog.dismiss();
				}
				
			})
			.show();
						
			
			
			break;
		
		case R.id.ll_record_sort:// the !sort! data button
			new MaterialDialog.Builder(context)
			.title(context.getResources().getString(R.string.note))
			.content(context.getResources().getString(R.string.refactor_record_dialog_content))
			.negativeText(context.getResources().getString(R.string.confirm))
			.onNegative(new MaterialDialog.SingleButtonCallback(){

				@Override
				public void onClick(@NonNull MaterialDialog dialog,
						@NonNull DialogAction which) {

                           // Gets the absolute paths of the stored ".sif" records; each one is
                           // checked in turn below.
                           FileUtil fileUtil = new FileUtil(context);
                           List<String> sort_sifFileAboultPaths = fileUtil
                                           .filterSif();
                           try {
                           for (String pat : sort_sifFileAboultPaths) {

                               System.out.println("\nFDATA_T -- The absolute file path in the list:" + pat);

                               FileReaderHelper readerHelper = new FileReaderHelper();
                               // The record is parsed before the name checks, and its sleep time
                               // is read only when the record is not from today.
                               SifBean sort_sifBean = readerHelper.ReadSifData(pat);
                               
                               pat.substring(pat.indexOf("sifData/")+8, pat.indexOf("_"));

                               //get the complete file path, and replace the last character before ".sif" with "0"
                               String pre4rename = pat.substring(0, pat.indexOf(".sif")-1);
                               String full4rename = pre4rename + "0.sif";
                               
                               // Both substrings expect the path to hold "sifData/" and "_LEGACY".
                               // Without them, indexOf returns -1 and substring throws, which ends
                               // the loop (see the catch below). The first 8 characters
                               // after "sifData/" are read as a timestamp whose first six digits
                               // are YYMMDD, so "170304" gives year 2017, month 3, day 4.
                               String timestamp = pat.substring(pat.indexOf("sifData/")+8, pat.indexOf("_LEGACY"));
                               
                               String sec_str = timestamp.substring(timestamp.length()-4, timestamp.length());
                               
                               // The two-digit year is taken as 2000 plus its value, so "17" gives
                               // 2017; month and day are read as given.
                               int year = Integer.parseInt(timestamp.substring(0, 2)) + 2000;
                               int month = Integer.parseInt(timestamp.substring(2, 4));
                               int day = Integer.parseInt(timestamp.substring(4, 6));
                               
                               
                               /************************************************************
                                * 1) check if the record is not from today, if yes then check if the
                                * sleeping duration is shorter than 4 hours, if yes then rename the
                                * file since it might be unnecessary.
                                * 2) check if the record's year lies between 2015 and the current
                                * year, if not then rename it since it might be unnecessary.
                                ***********************************************************/
                               Calendar calendar = Calendar.getInstance();
                               // Calendar.MONTH counts from 0, so one is added to compare it with
                               // the month from the file name.
                               int cur_mon = calendar.get(Calendar.MONTH)+1;
   					           int cur_date = calendar.get(Calendar.DATE);
                               int cur_year = calendar.get(Calendar.YEAR);
                              
                               // Any mismatch of year, month or day means the record is not from
                               // today. For a file dated 4 March 2017 read on 5 March 2017, the
                               // day differs, so the sleep time is checked.
                               if((cur_mon != month)||(cur_year != year)||(cur_date != day))
                               {
                            	   // SLEEPING_TIME is parsed as seconds. A non-numeric value
                            	   // throws NumberFormatException, which ends the loop.
                            	   int singleSleepTime = Integer.parseInt(sort_sifBean.getSLEEPING_TIME());
                            	   System.out.println("\nFDATA_T -- The record of sleeping time for judgement is:" + singleSleepTime);
                            	   // Four hours is 4*60*60 = 14400 seconds, so a record of 10000
                            	   // seconds is renamed and one of 20000 seconds is kept.
                            	   if(singleSleepTime < (4*60*60))
                            	   { 
                                	   File f = new File(pat);
                                       File f_new = new File(full4rename);
                                       f.renameTo(f_new);
                                       // Skips the year check for a file already renamed, so each
                                       // path is renamed at most once per pass.
                                       continue;
                            	   } 
                               }
                                                                                              
                               // A record dated before 2015 or after the current year is renamed.
                               // With the current year 2017, a file from 2014 or from 2018 is
                               // renamed, and one from 2016 is not.
                               if(((cur_year < year)||(year < 2015)))
                               {
                            	   System.out.println("\nFDATA_T -- The record to be deleted is within the year:" + year);
                            	   File f = new File(pat);
                                   File f_new = new File(full4rename);
                                   f.renameTo(f_new);       		   
                                
                               }
                               
                                                     				 		   
                           } // end for
                           } catch (RuntimeException e) {
                               // A name without the markers or the date digits, or a record
                               // without a numeric sleep time, ends the pass here.
                               e.printStackTrace();
                           }
                           
                           // The loop above runs on the click thread before this dialog appears,
                           // so the dialog shows only after every rename is done or the pass has
                           // stopped.
                           refactorProgress = new ProgressDialog(context);
                   	       refactorProgress.setMessage(context.getResources().getString(R.string.refactor_info));
                   		   refactorProgress.setCancelable(false);
                   		   refactorProgress.show();
                   	
                   		   // The progress dialog stays up for a fixed 8000 ms (8 s) before the
                   		   // activity is closed. It cannot be cancelled meanwhile. If the fragment
                   		   // is detached by then, there is no activity left to close.
                   		   refactorHandler.postDelayed(new Runnable() {

                           		@Override
                           		public void run() {
                           			refactorProgress.dismiss();
                           			// getActivity returns null once the fragment is detached, and
                           			// the null check keeps the delayed close from failing then.
                           			MainNitelinkActivity nl_activity = (MainNitelinkActivity) getActivity();
                           			if (nl_activity != null) {
                           				nl_activity.quitByFragment();
                           			}
                           		}

                           	}, 8000);
                           
										
				}
				
			})
			.positiveText(context.getResources().getString(R.string.cancel))
			.onPositive(new MaterialDialog.SingleButtonCallback()
			{

				@Override
				public void onClick(@NonNull MaterialDialog dialog,
						@NonNull DialogAction which) {
					
					dialog.dismiss();
				}
				
			})
			.show();					
			break;
			
			
		case R.id.ll_send_report_mail:
			
			// Opens the mail report screen with no extras; it gets no result back here.
			Intent intent1 = new Intent(context, SendMailReportActivity.class);
			startActivity(intent1);					
			
			break;
				       			
		
		default:
			break;
		}
	}


	/**
	 * Matches only when every character is an ASCII digit, so "123" gives true and "12a" gives
	 * false.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Reads pairs of uppercase hex digits into one byte each, so "1F" gives 1*16 + 15 = 31. With
	 * an odd length, the last character is ignored because the array holds length / 2 bytes.
	 */
	public byte[] hexStr2Bytes(String hexStr) {
		String hexDigits = "0123456789ABCDEF";
		char[] hexs = hexStr.toCharArray();
		byte[] bytes = new byte[hexStr.length() / 2];
		int n;

		for (int i = 0; i < bytes.length; i++) {
			n = hexDigits.indexOf(hexs[2 * i]) * 16;
			n += hexDigits.indexOf(hexs[2 * i + 1]);
			bytes[i] = (byte) (n & 0xff);
		}
		return bytes;
	}

	/**
	 * Only hands off to the superclass; it holds no cleanup of its own.
	 */
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-null result is taken regardless of request or result code, and a result with no
		// data leaves the fields and preferences as they were.
		if(data!= null)
		{
			m_in_age = data.getStringExtra("param_age");
			m_in_gender = data.getStringExtra("param_gender");
			m_in_height = data.getStringExtra("param_height");
			m_in_weight = data.getStringExtra("param_weight");
		
			m_tv_myage.setText(m_in_age);
			m_tv_mysex.setText(m_in_gender);
			m_tv_myheight.setText(m_in_height);
			m_tv_myweight.setText(m_in_weight);
		
		
			// Each key is removed and then set again in the same edit, and commit writes all four
			// at once.
			editor.remove("my_age");
			editor.putString("my_age", m_in_age);
			editor.remove("my_gender");
			editor.putString("my_gender", m_in_gender);
			editor.remove("my_height");
			editor.putString("my_height", m_in_height);
			editor.remove("my_weight");
			editor.putString("my_weight", m_in_weight);
			editor.commit();
			
		}
	}
}
