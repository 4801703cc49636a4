/*
 * Closing screen for a self-test run, with a single button. Both that button and the back key send
 * a mode command chosen by SelfTestState.reservedActive before the activity finishes. The button
 * sends it from a new background thread, while the back key sends it on the UI thread.
 */
package com.norlanor.nitetronic.selftest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.norlanor.nitetronic.bean.SelfTestState;
import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.utils.urlconfig.BLECommand;

public class SelfTestFinishGoodActivity extends Activity implements View.OnClickListener
{
	// intent 发送广播,进行BLE传递值
	private void sendBLECommand(byte[] strCmd) 
	{				
		Intent intentBLECmd = new Intent("ble.broadcast.command");
		intentBLECmd.putExtra("command",strCmd);
		sendBroadcast(intentBLECmd);					// 发送BLE指令
	}


	private Button btn_test_finish;

	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.self_test_finish_good_activity );


		btn_test_finish = ( Button ) findViewById(R.id.btn_self_test_accomplished);
		btn_test_finish.setOnClickListener(this);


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
		
		// The broadcasts are started on a separate thread and finish() is called without waiting,
		// so the screen may close before the thread has sent them.
		new Thread(new Runnable( ) {
    		  

	          @Override  
	          public void run() 
	          {  
	        	  if( SelfTestState.reservedActive)
	        	  {
	        		  sendBLECommand(BLECommand.goAlgoOnPropertiesMode());

	        		  sendBLECommand(BLECommand.goAlgoOnPropertiesMode());
	        	  }
	        	  else
	        	  {
	        		  sendBLECommand(BLECommand.goAntisnoreOnPropertiesMode());

	        		  sendBLECommand(BLECommand.goAntisnoreOnPropertiesMode());
	        	  } 	         
	          }  

	      }).start();
		

		// Only the accomplished button finishes the screen, but the command thread is started for
		// any view routed to this listener.
		if(v.getId() == R.id.btn_self_test_accomplished){
			finish();
		}
	}

	@Override
	public void onBackPressed() 
	{
		if( SelfTestState.reservedActive)
  	  {
  		sendBLECommand(BLECommand.goAlgoOnPropertiesMode());

  		sendBLECommand(BLECommand.goAlgoOnPropertiesMode());
  	  }
  	  else
  	  {
  		sendBLECommand(BLECommand.goAntisnoreOnPropertiesMode());

  		sendBLECommand(BLECommand.goAntisnoreOnPropertiesMode());
  	  }
		super.onBackPressed();
	}
}
