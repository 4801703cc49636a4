/*
 * Runs the head-position step of the self-test. onCreate records the position string currently
 * held in SelfTestState as the baseline and starts a one-second Timer. The step passes as soon as
 * SelfTestState.cur_pos_val, which other code updates, differs from that baseline, and fails when
 * the countdown runs out. The result goes to SelfTestState.head_position, and once the step ends
 * the button opens SelfTestAirInflationActivity whatever the outcome.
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

public class SelfTestPositionActivity extends Activity implements View.OnClickListener 
{

	// intent 发送广播,进行BLE传递值
		private void sendBLECommand(byte[] strCmd) 
		{				
			Intent intentBLECmd = new Intent("ble.broadcast.command");
			intentBLECmd.putExtra("command",strCmd);
			sendBroadcast(intentBLECmd);					// 发送BLE指令
		}
		
		private String initialPos;

	private String mystring; 
	private int nSec = 30;// in secs, position test time period
	private Timer myTimer;

	private Button btn_return;
	private boolean canPress = false; 
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.self_test_pos_activity );

		
		btn_return = ( Button ) findViewById(R.id.btn_positiontest);
		btn_return.setOnClickListener(this);
		
		// The position at entry is the baseline. A null value becomes "000", so any later non-null
		// report that differs counts as movement; no report yet is no movement.
		initialPos = SelfTestState.cur_pos_val;
		if(initialPos == null){
			initialPos = "000";
		}
				
		myTimer = new Timer();
		myTimer.schedule(new TimerTask() {
			public void run() {
				// As in the microphone step, the first tick counts down at once: with nSec at 30
				// the button shows 29 down to 1, and the step fails on the thirtieth tick, about
				// 29 seconds in.
				if(nSec > 0) nSec--;
				mystring = getResources().getString(R.string.position_test);
				if(nSec > 0){
					// passes as soon as the reported position differs from the initial one
					if(SelfTestState.cur_pos_val == null || initialPos.equalsIgnoreCase(SelfTestState.cur_pos_val)){
						mystring +=  "("+ nSec +")s";
						runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								btn_return.setText(mystring);
							}
						});
					}
					else{
						myTimer.cancel();
						// head_position starts false from the reset in
						// SelfTestMICActivity.onCreate; this branch and the timeout branch are the
						// only writes to it here.
						SelfTestState.head_position = true;
						mystring = getResources().getString(R.string.position_passed);
						canPress = true;
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								btn_return.setBackgroundColor(Color.GREEN);
								btn_return.setText(mystring);
							}
						});
					}				
				}
				else{
					myTimer.cancel();
					mystring = getResources().getString(R.string.position_failed);
					canPress = true;
					SelfTestState.head_position = false;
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
		if(v.getId() == R.id.btn_positiontest)
		{
			if(canPress){
				// Finishing before starting the next step keeps this screen off the back stack.
				finish();
				Intent intent_selftest = new Intent(SelfTestPositionActivity.this, SelfTestAirInflationActivity.class);
	    		startActivity(intent_selftest);		    		
			}

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the ticks once the screen is destroyed, so a late timeout cannot overwrite
		// head_position after the user has left.
		myTimer.cancel();
	}

	@Override
	public void onBackPressed() 
	{
		// Back leaves the run early and sends the same mode command as the finish screens; the
		// timer is stopped afterwards in onDestroy.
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
