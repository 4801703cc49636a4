/*
 * Runs the airbag inflation step of a self-test. The user judges six airbags in turn with Yes and
 * No buttons, and each answer is stored in the shared SelfTestState flags while the screen drives
 * the device's valves and pump. Device commands are BLECommand byte arrays sent out as broadcast
 * Intents. The timed valve and pump sequences all go through one single-thread executor, so they
 * leave in the order they were queued. nIndexUnderText ties it together: onCreate starts at airbag
 * 1 with valve 1 opened and the pump switched on, each answer moves to the next valve, and the
 * sixth answer stops the pump and opens a finish screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.norlanor.nitetronic.bean.SelfTestState;
import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.utils.urlconfig.BLECommand;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One click handler serves both answer buttons; the two are told apart by view id in onClick.
 */
public class SelfTestAirInflationActivity extends Activity implements View.OnClickListener{

	private Button btn_pv_yes; 
	private Button btn_pv_no;
	private TextView tv_ab_1, tv_ab_2, tv_ab_3, tv_ab_4, tv_ab_5, tv_ab_6;
	/**
	 * Number of the airbag waiting for an answer: 1 to 6 during the test, and 7 once all six are
	 * answered. It is read and written only on the UI thread, in onClick and onBackPressed.
	 */
	private int nIndexUnderText;
	/**
	 * Runs the valve and pump sequences one after another, so a quick second answer cannot open a
	 * valve after its close was sent.
	 */
	private final ExecutorService valveCommands = Executors.newSingleThreadExecutor();
	
	// Send BLE command
    private void sendBLECommand(byte[] strCmd){
        // The method only broadcasts the bytes under the "command" extra and returns at once, so
        // callers get no sign of whether the device received them.
        Intent intentBLECmd = new Intent("ble.broadcast.command");
        intentBLECmd.putExtra("command", strCmd);
        sendBroadcast(intentBLECmd);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls below, or they would return null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_test_air_inflation_activity);
		
        // This first valve1_On is sent on the UI thread before the layout is wired. The worker
        // below sends the same command twice more.
        BLECommand pdu_command = new BLECommand();
        
        // start air inflation test 
        sendBLECommand(pdu_command.valve1_On());
        
		btn_pv_yes = (Button)findViewById(R.id.btn_pv_yes); btn_pv_yes.setOnClickListener(this);
		btn_pv_no  = (Button)findViewById(R.id.btn_pv_no); btn_pv_no.setOnClickListener(this);

		// get text views for airbag status
		tv_ab_1    = (TextView)findViewById(R.id.tv_airbag_1);
		tv_ab_2    = (TextView)findViewById(R.id.tv_airbag_2);
		tv_ab_3    = (TextView)findViewById(R.id.tv_airbag_3);
		tv_ab_4    = (TextView)findViewById(R.id.tv_airbag_4);
		tv_ab_5    = (TextView)findViewById(R.id.tv_airbag_5);
		tv_ab_6    = (TextView)findViewById(R.id.tv_airbag_6);

        // set default index of text and default color
		nIndexUnderText = 1;
		// Dark gray marks the airbag whose answer is awaited; onClick moves this marker forward
		// one view per answer.
		tv_ab_1.setBackgroundColor(Color.DKGRAY);
		
	    // Startup sequence: open valve 1, wait a second, then switch the pump on. It runs on the
	    // worker so the sleep does not block the UI thread, and any later answer's sequence queues
	    // behind it.
	    valveCommands.execute(new Runnable()
		    { 		
		       public void run()
	    	   {
		    	    BLECommand pdu_command = new BLECommand();
			        sendBLECommand (pdu_command.valve1_On());
			        
			        BLECommand pdu_command2 = new BLECommand();
			        sendBLECommand(pdu_command2.valve1_On());

		        try 
		        { 
		            // If the sleep is interrupted, the trace is printed and the sequence carries
		            // on at once, without the full one-second gap.
		            Thread.sleep( 1000 ); 
		        } 
		        catch( Exception e ) 
		        { 
		              e.printStackTrace(); 
		        } 

			        // Like every command in these sequences, pumpOn is broadcast twice in a row.
			        BLECommand pdu_command3 = new BLECommand();
			        sendBLECommand(pdu_command3.pumpOn());
			        
			        BLECommand pdu_command4 = new BLECommand();
			        sendBLECommand(pdu_command4.pumpOn());
		        
	    	   }
		    });
	    }	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returns true without adding items, so the options menu has no entries.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) 
	{
		// Yes and No follow the same steps per airbag. Only the colour (green or red) and the
		// stored flag (true or false) differ, and after airbag 6 only Yes can lead to the good
		// finish screen.
		if (v.getId() == R.id.btn_pv_yes)
		{
			// Example: with the index at 3, Yes paints airbag 3 green, sets airbag_3 true, grays
			// airbag 4 and stores 4. It then queues valve3 off, a one-second wait and valve4 on.
			switch (nIndexUnderText) 
			{
				case 1:
				    // The colour and flag change right away on the UI thread, while the valve
				    // commands for this answer may still be waiting behind earlier sequences on
				    // the worker.
				    tv_ab_1.setBackgroundColor(Color.GREEN);
				    SelfTestState.airbag_1 = true;
			        tv_ab_2.setBackgroundColor(Color.DKGRAY);
			        nIndexUnderText = 2;
			        
			        // Closes the valve just answered, waits one second, then opens the next valve.
			        // The pump stays on throughout. A quick second click queues its own sequence
			        // behind this one.
			        valveCommands.execute(new Runnable()
					    { 		
					       public void run()
				    	   {
					    	    BLECommand pdu_command = new BLECommand();
						        sendBLECommand (pdu_command.valve1_Off());
						        
						        BLECommand pdu_command2 = new BLECommand();
						        sendBLECommand(pdu_command2.valve1_Off());

					        try 
					        { 
					            Thread.sleep( 1000 ); 
					        } 
					        catch( Exception e ) 
					        { 
					              e.printStackTrace(); 
					        } 

						        BLECommand pdu_command3 = new BLECommand();
						        sendBLECommand(pdu_command3.valve2_On());
						        
						        BLECommand pdu_command4 = new BLECommand();
						        sendBLECommand(pdu_command4.valve2_On());
					        
				    	   }
					    });
					
					break;
					
				// Same pattern as case 1, moved one step on: valve 2 closes and valve 3 opens.
				case 2:
					tv_ab_2.setBackgroundColor(Color.GREEN);
					SelfTestState.airbag_2 = true;
					tv_ab_3.setBackgroundColor(Color.DKGRAY);
					nIndexUnderText = 3;
					
					valveCommands.execute(new Runnable()
					    { 		
					       public void run()
				    	   {
					    	    BLECommand pdu_command = new BLECommand();
						        sendBLECommand (pdu_command.valve2_Off());
						        
						        BLECommand pdu_command2 = new BLECommand();
						        sendBLECommand(pdu_command2.valve2_Off());

					        try 
					        { 
					            Thread.sleep( 1000 ); 
					        } 
					        catch( Exception e ) 
					        { 
					              e.printStackTrace(); 
					        } 

						        BLECommand pdu_command3 = new BLECommand();
						        sendBLECommand(pdu_command3.valve3_On());
						        
						        BLECommand pdu_command4 = new BLECommand();
						        sendBLECommand(pdu_command4.valve3_On());
					        
				    	   }
					    });
					
					break;

				// Valve 3 closes and valve 4 opens.
				case 3:
					tv_ab_3.setBackgroundColor(Color.GREEN);
					SelfTestState.airbag_3 = true;
					tv_ab_4.setBackgroundColor(Color.DKGRAY);
					nIndexUnderText = 4;
					
					valveCommands.execute(new Runnable()
					    { 		
					       public void run()
				    	   {
					    	    BLECommand pdu_command = new BLECommand();
						        sendBLECommand (pdu_command.valve3_Off());
						        
						        BLECommand pdu_command2 = new BLECommand();
						        sendBLECommand(pdu_command2.valve3_Off());

					        try 
					        { 
					            Thread.sleep( 1000 ); 
					        } 
					        catch( Exception e ) 
					        { 
					              e.printStackTrace(); 
					        } 

						        BLECommand pdu_command3 = new BLECommand();
						        sendBLECommand(pdu_command3.valve4_On());

						        BLECommand pdu_command4 = new BLECommand();
						        sendBLECommand(pdu_command4.valve4_On());
					        
				    	   }
					    });
					
					break;

				// Valve 4 closes and valve 5 opens.
				case 4:
					tv_ab_4.setBackgroundColor(Color.GREEN);
					SelfTestState.airbag_4 = true;
					tv_ab_5.setBackgroundColor(Color.DKGRAY);
					nIndexUnderText = 5;
					
					valveCommands.execute(new Runnable()
					    { 		
					       public void run()
				    	   {
					    	    BLECommand pdu_command = new BLECommand();
						        sendBLECommand (pdu_command.valve4_Off());
						        
						        BLECommand pdu_command2 = new BLECommand();
						        sendBLECommand(pdu_command2.valve4_Off());

					        try 
					        { 
					            Thread.sleep( 1000 ); 
					        } 
					        catch( Exception e ) 
					        { 
					              e.printStackTrace(); 
					        } 

						        BLECommand pdu_command3 = new BLECommand();
						        sendBLECommand(pdu_command3.valve5_On());

						        BLECommand pdu_command4 = new BLECommand();
						        sendBLECommand(pdu_command4.valve5_On());
					        
				    	   }
					    });
					
					break;
					
				// Valve 5 closes and valve 6 opens, which leaves the last airbag under test.
				case 5:
					tv_ab_5.setBackgroundColor(Color.GREEN);
					SelfTestState.airbag_5 = true;
					tv_ab_6.setBackgroundColor(Color.DKGRAY);
					nIndexUnderText = 6;
					
					valveCommands.execute(new Runnable()
					    { 		
					       public void run()
				    	   {
					    	    BLECommand pdu_command = new BLECommand();
						        sendBLECommand (pdu_command.valve5_Off());
						        
						        BLECommand pdu_command2 = new BLECommand();
						        sendBLECommand(pdu_command2.valve5_Off());

					        try 
					        { 
					            Thread.sleep( 1000 ); 
					        } 
					        catch( Exception e ) 
					        { 
					              e.printStackTrace(); 
					        } 

						        BLECommand pdu_command3 = new BLECommand();
						        sendBLECommand(pdu_command3.valve6_On());
						        
						        BLECommand pdu_command4 = new BLECommand();
						        sendBLECommand(pdu_command4.valve6_On());
					        
				    	   }
					    });
					
					break;
					
				// Final answer. No airbag is grayed next, and the index becomes 7, so later clicks
				// fall through to default and do nothing.
				case 6:
					tv_ab_6.setBackgroundColor(Color.GREEN);
					SelfTestState.airbag_6 = true;
					nIndexUnderText = 7;
					
					valveCommands.execute(new Runnable()
					    { 		
					       public void run()
				    	   {
			                // Here the pump is stopped first and valve 6 is closed a second later,
			                // the reverse of the earlier steps, where a valve closes before the
			                // next one opens.
			                BLECommand pdu_command9 = new BLECommand();
			                sendBLECommand(pdu_command9.pumpOff());
               
			                BLECommand pdu_command12 = new BLECommand();
			                sendBLECommand(pdu_command12.pumpOff());
					            	
					        try 
					        { 
					            Thread.sleep( 1000 ); 
					        } 
					        catch( Exception e ) 
					        { 
					              e.printStackTrace(); 
					        } 

					        BLECommand pdu_command13 = new BLECommand();
					        sendBLECommand(pdu_command13.valve6_Off());
					        
					        BLECommand pdu_command14 = new BLECommand();
					        sendBLECommand(pdu_command14.valve6_Off());
					        
				    	   }
					    });

					Toast.makeText(getApplicationContext(), getResources().getString(R.string.self_test_finished),
							Toast.LENGTH_SHORT).show();
					
					// finish only marks the activity to close; the rest of this handler still
					// runs, so the verdict and the next screen below are still computed and
					// started.
					finish();

					// The verdict needs the microphone and head_position flags from the earlier
					// self-test steps as well as all six airbag flags. A single false, such as
					// airbag_4 after a No, sends the user to the error screen.
					SelfTestState.totalJudge = SelfTestState.microphone && SelfTestState.head_position
							&& SelfTestState.airbag_1  && SelfTestState.airbag_2  && SelfTestState.airbag_3
							&& SelfTestState.airbag_4  && SelfTestState.airbag_5  && SelfTestState.airbag_6? true: false; 
					
					Intent intent_selftest;
		        	if (SelfTestState.totalJudge)
		        	{
		        		intent_selftest = new Intent(SelfTestAirInflationActivity.this, SelfTestFinishGoodActivity.class);
		        	}
					else 
					{
						intent_selftest = new Intent(SelfTestAirInflationActivity.this, SelfTestFinishErrorActivity.class);
					}
		    		startActivity(intent_selftest);
					
					break;
					
				// Reached when the index is 7, after the test has ended.
				default: break;	
			}
		}
		else if (v.getId() == R.id.btn_pv_no) 
		{
			// Mirrors the Yes branch, but records false and paints red; the valve and pump
			// sequences are the same.
			switch (nIndexUnderText) 
			{
				// Example: No at index 1 paints airbag 1 red, sets airbag_1 false, grays airbag 2
				// and queues valve1 off, a wait, then valve2 on.
				case 1:
				    tv_ab_1.setBackgroundColor(Color.RED);
				    SelfTestState.airbag_1 = false;
			        tv_ab_2.setBackgroundColor(Color.DKGRAY);
			        nIndexUnderText = 2;
			        
			        valveCommands.execute(new Runnable()
					    { 		
					       public void run()
				    	   {
					    	    BLECommand pdu_command = new BLECommand();
						        sendBLECommand (pdu_command.valve1_Off());
						        
						        BLECommand pdu_command2 = new BLECommand();
						        sendBLECommand(pdu_command2.valve1_Off());

					        try 
					        { 
					            Thread.sleep( 1000 ); 
					        } 
					        catch( Exception e ) 
					        { 
					              e.printStackTrace(); 
					        } 

						        BLECommand pdu_command3 = new BLECommand();
						        sendBLECommand(pdu_command3.valve2_On());
						        
						        BLECommand pdu_command4 = new BLECommand();
						        sendBLECommand(pdu_command4.valve2_On());
					        
				    	   }
					    });
					
					break;
					
				case 2:
					tv_ab_2.setBackgroundColor(Color.RED);
					SelfTestState.airbag_2 = false;
					tv_ab_3.setBackgroundColor(Color.DKGRAY);
					nIndexUnderText = 3;
					
					valveCommands.execute(new Runnable()
					    { 		
					       public void run()
				    	   {
					    	    BLECommand pdu_command = new BLECommand();
						        sendBLECommand (pdu_command.valve2_Off());
						        
						        BLECommand pdu_command2 = new BLECommand();
						        sendBLECommand(pdu_command2.valve2_Off());

					        try 
					        { 
					            Thread.sleep( 1000 ); 
					        } 
					        catch( Exception e ) 
					        { 
					              e.printStackTrace(); 
					        } 

						        BLECommand pdu_command3 = new BLECommand();
						        sendBLECommand(pdu_command3.valve3_On());
						        
						        BLECommand pdu_command4 = new BLECommand();
						        sendBLECommand(pdu_command4.valve3_On());
					        
				    	   }
					    });
					
					break;

				case 3:
					tv_ab_3.setBackgroundColor(Color.RED);
					SelfTestState.airbag_3 = false;
					tv_ab_4.setBackgroundColor(Color.DKGRAY);
					nIndexUnderText = 4;
					
					valveCommands.execute(new Runnable()
					    { 		
					       public void run()
				    	   {
					    	    BLECommand pdu_command = new BLECommand();
						        sendBLECommand (pdu_command.valve3_Off());
						        
						        BLECommand pdu_command2 = new BLECommand();
						        sendBLECommand(pdu_command2.valve3_Off());

					        try 
					        { 
					            Thread.sleep( 1000 ); 
					        } 
					        catch( Exception e ) 
					        { 
					              e.printStackTrace(); 
					        } 

						        BLECommand pdu_command3 = new BLECommand();
						        sendBLECommand(pdu_command3.valve4_On());

						        BLECommand pdu_command4 = new BLECommand();
						        sendBLECommand(pdu_command4.valve4_On());
					        
				    	   }
					    });
					
					break;

				case 4:
					tv_ab_4.setBackgroundColor(Color.RED);
					SelfTestState.airbag_4 = false;
					tv_ab_5.setBackgroundColor(Color.DKGRAY);
					nIndexUnderText = 5;
					
					valveCommands.execute(new Runnable()
					    { 		
					       public void run()
				    	   {
					    	    BLECommand pdu_command = new BLECommand();
						        sendBLECommand (pdu_command.valve4_Off());
						        
						        BLECommand pdu_command2 = new BLECommand();
						        sendBLECommand(pdu_command2.valve4_Off());

					        try 
					        { 
					            Thread.sleep( 1000 ); 
					        } 
					        catch( Exception e ) 
					        { 
					              e.printStackTrace(); 
					        } 

						        BLECommand pdu_command3 = new BLECommand();
						        sendBLECommand(pdu_command3.valve5_On());

						        BLECommand pdu_command4 = new BLECommand();
						        sendBLECommand(pdu_command4.valve5_On());
					        
				    	   }
					    });
					
					break;
					
				case 5:
					tv_ab_5.setBackgroundColor(Color.RED);
					SelfTestState.airbag_5 = false;
					tv_ab_6.setBackgroundColor(Color.DKGRAY);
					nIndexUnderText = 6;
					
					valveCommands.execute(new Runnable()
					    { 		
					       public void run()
				    	   {
					    	    BLECommand pdu_command = new BLECommand();
						        sendBLECommand (pdu_command.valve5_Off());
						        
						        BLECommand pdu_command2 = new BLECommand();
						        sendBLECommand(pdu_command2.valve5_Off());

					        try 
					        { 
					            Thread.sleep( 1000 ); 
					        } 
					        catch( Exception e ) 
					        { 
					              e.printStackTrace(); 
					        } 

						        BLECommand pdu_command3 = new BLECommand();
						        sendBLECommand(pdu_command3.valve6_On());
						        
						        BLECommand pdu_command4 = new BLECommand();
						        sendBLECommand(pdu_command4.valve6_On());
					        
				    	   }
					    });
					
					break;
					
				// Last No answer. It turns the pump off and closes valve 6 exactly as the Yes path
				// does.
				case 6:
					tv_ab_6.setBackgroundColor(Color.RED);
					SelfTestState.airbag_6 = false;
					nIndexUnderText = 7;
					
					valveCommands.execute(new Runnable()
					    { 		
					       public void run()
				    	   {
			                BLECommand pdu_command9 = new BLECommand();
			                sendBLECommand(pdu_command9.pumpOff());
               
			                BLECommand pdu_command12 = new BLECommand();
			                sendBLECommand(pdu_command12.pumpOff());
					            	
					        try 
					        { 
					            Thread.sleep( 1000 ); 
					        } 
					        catch( Exception e ) 
					        { 
					              e.printStackTrace(); 
					        } 

					        BLECommand pdu_command13 = new BLECommand();
					        sendBLECommand(pdu_command13.valve6_Off());
					        
					        BLECommand pdu_command14 = new BLECommand();
					        sendBLECommand(pdu_command14.valve6_Off());
					        
				    	   }
					    });

					Toast.makeText(getApplicationContext(), getResources().getString(R.string.self_test_finished),
							Toast.LENGTH_SHORT).show();
					
					finish();
					
					// airbag_6 was set false just above, so totalJudge is always false here, which
					// matches the error screen started below without a check.
					SelfTestState.totalJudge = SelfTestState.microphone && SelfTestState.head_position
							&& SelfTestState.airbag_1  && SelfTestState.airbag_2  && SelfTestState.airbag_3
							&& SelfTestState.airbag_4  && SelfTestState.airbag_5  && SelfTestState.airbag_6? true: false; 
					
		        	// No test of totalJudge is made on this path; the error finish screen opens
		        	// directly.
		        	Intent intent_selftest = new Intent(SelfTestAirInflationActivity.this, SelfTestFinishErrorActivity.class);
		    		startActivity(intent_selftest);
					
		    		break;
		    		
				default: break;	
			}
		}
	}
	
    /**
     * Before leaving, the device is sent back to a properties mode, chosen by
     * SelfTestState.reservedActive. Leaving mid-test also switches the pump off and closes the
     * valve under test, once the sequences already queued have run.
     */
    @Override
    public void onBackPressed() 
    {
        // An index of 7 means the sixth answer already queued the pump-off and valve-6-off
        // commands, so nothing more is queued.
        if (nIndexUnderText <= 6)
        {
            // The array is indexed from 0 and the airbag index from 1, so airbag 3 maps to
            // valvesOff[2], which holds valve3_Off.
            final byte[][] valvesOff = {BLECommand.valve1_Off(), BLECommand.valve2_Off(), BLECommand.valve3_Off(),
                    BLECommand.valve4_Off(), BLECommand.valve5_Off(), BLECommand.valve6_Off()};
            // A final copy is needed because the anonymous Runnable can only capture effectively
            // final locals. The copy also fixes the value at the moment Back was pressed.
            final int valve = nIndexUnderText;
            valveCommands.execute(new Runnable()
            {
                public void run()
                {
                    // Pump off is sent before the valve closes, as in the final-answer sequences.
                    sendBLECommand(BLECommand.pumpOff());
                    sendBLECommand(BLECommand.pumpOff());
                    sendBLECommand(valvesOff[valve - 1]);
                    sendBLECommand(valvesOff[valve - 1]);
                }
            });
        }

        // The mode commands are sent straight from the UI thread rather than through the worker,
        // so they are not ordered behind the queued valve and pump sequences.
        if(SelfTestState.reservedActive == true)
    	{
        	BLECommand pdu_commandA = new BLECommand();
        	sendBLECommand(pdu_commandA.goAlgoOnPropertiesMode());
        	BLECommand pdu_commandA2 = new BLECommand();
        	sendBLECommand(pdu_commandA2.goAlgoOnPropertiesMode());
    	}
    	else
    	{
    		BLECommand pdu_commandB = new BLECommand();
    		sendBLECommand(pdu_commandB.goAntisnoreOnPropertiesMode());
    		BLECommand pdu_commandB2 = new BLECommand();
    		sendBLECommand(pdu_commandB2.goAntisnoreOnPropertiesMode());
    	}

    	// The superclass call is what actually leaves the screen, so it comes after all commands
    	// have been sent or queued.
    	super.onBackPressed();
    }	

    @Override
    protected void onDestroy()
    {
        // shutdown stops new tasks from being accepted but does not interrupt the one running, so
        // a sleep in progress still completes.
        super.onDestroy();
        // Sequences already queued still run; then the worker ends.
        valveCommands.shutdown();
    }
	
}
