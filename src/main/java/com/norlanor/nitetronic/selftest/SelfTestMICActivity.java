/*
 * Runs the microphone step of the self-test and starts the whole run: onCreate clears every result
 * flag in SelfTestState, seeds the shared min and max microphone readings, and sends the diagnosis
 * mode command. A one-second Timer then checks those shared readings, which other code updates.
 * The step passes once a low reading and then a high one have been seen, and fails when the
 * countdown runs out. The timer thread writes the outcome to SelfTestState.microphone and hands
 * button updates to the UI thread. Once the step ends, the button leads to
 * SelfTestPositionActivity whatever the outcome.
 */
package com.norlanor.nitetronic.selftest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.norlanor.nitetronic.bean.SelfTestState;
import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.utils.urlconfig.BLECommand;

import java.util.Timer;
import java.util.TimerTask;

public class SelfTestMICActivity extends Activity implements View.OnClickListener 
{
	
	/**
	 * Readings below MIC_LOW_THRES count as quiet and readings above MIC_HIGH_THRES count as loud;
	 * MIC_INITIAL_VAL lies between them, so the seeded values alone satisfy neither check.
	 */
	private static int MIC_HIGH_THRES = 25000;
	private static int MIC_LOW_THRES = 5000;
	private static int MIC_INITIAL_VAL = 10000;
	// intent 发送广播,进行BLE传递值
		private void sendBLECommand(byte[] strCmd) 
		{				
			Intent intentBLECmd = new Intent("ble.broadcast.command");
			intentBLECmd.putExtra("command",strCmd);
			sendBroadcast(intentBLECmd);					// 发送BLE指令
		}
		
	
	
	private String mystring;
	
	private int nSec = 20;// in secs, microphone test time period
	private Timer myTimer;
	private Button btn_return;
	private boolean canPress = false;
	private boolean stage_1_low_passed; 
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.self_test_mic_activity );

		
		btn_return = ( Button ) findViewById(R.id.btn_microphonetest);
		btn_return.setOnClickListener(this);
		
		// Clearing all flags here means that a run abandoned partway leaves the checks it never
		// reached marked as failed for SelfTestFinishErrorActivity.
		SelfTestState.totalJudge = false;
		SelfTestState.microphone = false;
        SelfTestState.head_position = false;
        SelfTestState.airbag_1 = false;
        SelfTestState.airbag_2 = false;
        SelfTestState.airbag_3 = false;
        SelfTestState.airbag_4 = false;
        SelfTestState.airbag_5 = false;
        SelfTestState.airbag_6 = false;
        
        stage_1_low_passed = false;
		            
        SelfTestState.cur_micro_min_val = MIC_INITIAL_VAL;
        SelfTestState.cur_micro_max_val = MIC_INITIAL_VAL;
        
		sendBLECommand(BLECommand.goDiagnosisOnPropertiesMode());
        
        myTimer = new Timer();
		myTimer.schedule(new TimerTask() {
			public void run() {
				
				
				// The first tick runs at once and already counts down, so with nSec at 20 the
				// button shows 19 down to 1 and the step fails on the twentieth tick, about 19
				// seconds after start.
				if(nSec > 0) nSec--;
				mystring = getResources().getString(R.string.microphone_test);
				System.out.println("\n MIC TEST--------  cur_micro_min_val ------"+ SelfTestState.cur_micro_min_val);
				System.out.println("\n MIC_TEST--------  cur_micro_max_val ------"+ SelfTestState.cur_micro_max_val);
				if(nSec > 0){
					// stage_1_low_passed stays true once set, so the quiet reading may come on any
					// earlier tick than the loud one, or on the same tick.
					if(SelfTestState.cur_micro_min_val < MIC_LOW_THRES){
						stage_1_low_passed = true;
		            }
					// passes once a quiet level was seen and then a loud one
					if(stage_1_low_passed && SelfTestState.cur_micro_max_val > MIC_HIGH_THRES){
						// Cancelling inside the task stops further ticks, so the pass or fail
						// outcome is written at most once.
						myTimer.cancel();
						SelfTestState.microphone = true;
						mystring = getResources().getString(R.string.microphone_passed);
						canPress = true;
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								btn_return.setBackgroundColor(Color.GREEN);
								btn_return.setText(mystring);
							}
						});
					}
					else{
						mystring +=  "("+ nSec +")s";
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
							
								btn_return.setText(mystring);
							}
						});
					} 		
				}
				else{
					myTimer.cancel();
					mystring = getResources().getString(R.string.microphone_failed);
					SelfTestState.microphone = false;
					canPress = true;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							btn_return.setBackgroundColor(Color.RED);
							btn_return.setText(mystring);
							
						}
					});
				}
			}
		}, 0, 1000);
			
		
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
		if(v.getId() == R.id.btn_microphonetest)
		{
		
			// The button does nothing until the test has passed or timed out. Both outcomes
			// continue to the head position step.
			if(canPress){
				// Calling finish() before startActivity keeps this screen off the back stack.
				finish();
				Intent intent_selftest = new Intent(SelfTestMICActivity.this, SelfTestPositionActivity.class);
	    		startActivity(intent_selftest);		    		
			}
			
				
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling on destroy stops the countdown from writing results after the screen is gone,
		// for example after the back key.
		myTimer.cancel();
	}

	@Override
	public void onBackPressed() 
	{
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
