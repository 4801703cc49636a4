/*
 * Shows the failures of a self-test run and lets the user either close the screen or mail a report
 * about them. onCreate reads the pass flags that the earlier test screens left in the static
 * SelfTestState and builds two texts from the failed checks. One text is newline-separated and
 * goes on screen; the other is pipe-separated, is kept in errorInfo, and goes into the mail body.
 * Every button press and the back key first send a mode command chosen by
 * SelfTestState.reservedActive, and only then close the screen or open the serial-number dialog.
 * The mail is composed in the dialog's OK handler and handed to a chooser before the activity
 * finishes.
 */
package com.norlanor.nitetronic.selftest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norlanor.nitetronic.bean.SelfTestState;
import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.utils.urlconfig.BLECommand;
import com.norlanor.nitetronic.helper.Utils;

import java.text.DateFormat;
import java.util.Calendar;

public class SelfTestFinishErrorActivity extends Activity implements
		View.OnClickListener 
{
	// intent 发送广播,进行BLE传递值
			private void sendBLECommand(byte[] strCmd) 
			{				
				Intent intentBLECmd = new Intent("ble.broadcast.command");
				intentBLECmd.putExtra("command",strCmd);
				sendBroadcast(intentBLECmd);					// 发送BLE指令
			}
	
	private Button btn_test_finish; 
	private Button btn_test_sendmail;
	
	private TextView tv_test_error_info;
	private String errorInfo;

	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.self_test_finish_error_activity );

		
		btn_test_finish = ( Button ) findViewById(R.id.btn_self_test_finish);
		btn_test_finish.setOnClickListener(this);
		
		btn_test_sendmail = ( Button ) findViewById(R.id.btn_self_test_sendmail);
		btn_test_sendmail.setOnClickListener(this);
		
		tv_test_error_info = (TextView)findViewById(R.id.tv_self_test_errorInfo);
       
		// errorInfo is the only text read later, by the mail handler; pageErrorInfo lives only in
		// this method. For example, if the microphone and one airbag fail, the screen shows the
		// microphone text, a newline and the pump_valve_error text, while errorInfo holds the same
		// two texts joined by '|'.
		errorInfo = "";
        String pageErrorInfo = "";
        if(!SelfTestState.microphone){
        	pageErrorInfo += this.getResources().getString(R.string.microphone_error);
        	errorInfo = pageErrorInfo;
        }   		
        
        if(!SelfTestState.head_position){
        	pageErrorInfo += "\n" + this.getResources().getString(R.string.headposition_error);
        	errorInfo += "|" + this.getResources().getString(R.string.headposition_error);
        }
        // A single false among the six airbag flags adds the one pump_valve_error line; the text
        // does not say which airbag failed.
        if(!(SelfTestState.airbag_1&&SelfTestState.airbag_2
        	&&SelfTestState.airbag_3&&SelfTestState.airbag_4
        	&&SelfTestState.airbag_5&&SelfTestState.airbag_6)){
	    	pageErrorInfo += "\n" + this.getResources().getString(R.string.pump_valve_error);
	    	errorInfo += "|" + this.getResources().getString(R.string.pump_valve_error);
	    }
        tv_test_error_info.setText(pageErrorInfo);
       
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) 
	{
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) 
	{
		return super.onOptionsItemSelected( item );
	}


	
	@Override
	public void onClick( View v ) 
	{
		// The mode command goes out before the button is identified, so it is sent for both
		// buttons, including when the mail dialog is later cancelled.
		if(SelfTestState.reservedActive){
			sendBLECommand(BLECommand.goAlgoOnPropertiesMode());
			sendBLECommand(BLECommand.goAlgoOnPropertiesMode());
		}
		else{
			sendBLECommand(BLECommand.goAntisnoreOnPropertiesMode());
			sendBLECommand(BLECommand.goAntisnoreOnPropertiesMode());
		}
		
		if(v.getId() == R.id.btn_self_test_finish){
			finish();
		}
		else if(v.getId() == R.id.btn_self_test_sendmail){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setTitle(getResources().getString(R.string.input_sn));
			
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_PHONE);			
			// The serial field starts as "GN" and the cursor is placed after it, so typing
			// continues after that prefix.
			input.setText("GN");
			input.setSelection(input.getText().length());
			
			input.setHint(getResources().getString(R.string.input_sn_prompt));
			
    	builder.setView(input);
    
		   
    	builder.setPositiveButton(getResources().getString(R.string.input_sn_ok),
	        new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// The serial is taken exactly as typed, with no check; an empty or unchanged
	            	// field still produces a mail.
	            	String sText = input.getText().toString();
	            	
	            	final Intent emailIntent;
	            	// Only language zh with country CN gets a fixed recipient. Every other
	            	// locale opens the mail app with an empty address for the user to fill in.
	            	if (Utils.languageAndCountry().equals("zh_CN")) {
	            		
	            		emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
	            				"mailto","info@vendor.example", null));
	            		
	            		
	            	} else {
	            		emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
	            				"mailto","", null));

	            	} 

	            	// The subject is the self_test_by_g text, a space and the serial, e.g. "<text>
	            	// GN123".
	            	String subject_str = getResources().getString(R.string.self_test_by_g) + " " + sText;
	   	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject_str);  
	   	    
	         	    // The body holds the report date in the device's default date-time format, the
	         	    // serial, the pipe-joined failures from onCreate, and after a gap the hardware
	         	    // and firmware versions stored in SelfTestState.
	         	    String body_str = getResources().getString(R.string.report_date);
	   	    String mydate = java.text.DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
	   					body_str = body_str + " " + mydate;
	   		body_str = body_str + "\n\n" + getResources().getString(R.string.serial_number);
	   		body_str = body_str + " " + sText;
	   		body_str = body_str + "\n" + getResources().getString(R.string.possible_problem);
	   		body_str = body_str + " " + errorInfo;
		         	    
		   		body_str = body_str + "\n\n\n" + getResources().getString(R.string.hardwareV);
    	   		body_str = body_str + " " + SelfTestState.hardwareV;
    	   		
    	   	body_str = body_str + "\n" + getResources().getString(R.string.firmwareV);
    	   		body_str = body_str + " " + SelfTestState.firmwareV;
	         	    
	   	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body_str);  
	            	 
	            	// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
	            	// mailto; the activity finishes right after launching it.
	            	SelfTestFinishErrorActivity.this.startActivity(Intent.createChooser(emailIntent, "Send email..."));

	            	finish();
	            }
	        });
	    builder.setNegativeButton(getResources().getString(R.string.input_sn_cancel),
	        new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                // Cancel only closes the dialog; the screen stays open for another choice.
	                dialog.cancel();
	            }
	        });

	    	
	    	builder.show();
		}
		
	}

	@Override
	public void onBackPressed() 
	{
		// Back sends the same mode command as the buttons, before the default back handling closes
		// the screen.
		if(SelfTestState.reservedActive){
			sendBLECommand(BLECommand.goAlgoOnPropertiesMode());
			sendBLECommand(BLECommand.goAlgoOnPropertiesMode());
		}
		else{
			sendBLECommand(BLECommand.goAntisnoreOnPropertiesMode());
			sendBLECommand(BLECommand.goAntisnoreOnPropertiesMode());
		}
		super.onBackPressed();
	}
}
