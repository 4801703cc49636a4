/*
 * Menu screen with three text entries, each opening the mail-sending screen for daily,
 * effectiveness or monthly reports; onCreate only binds the entries to the shared click handler.
 */
package com.norlanor.nitetronic.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.sendmail.SendMailDailyActivity;
import com.norlanor.nitetronic.sendmail.SendMailEffectivenessActivity;
import com.norlanor.nitetronic.sendmail.SendMailMonthlyActivity;

import java.util.List;

public class SendMailReportActivity extends Activity implements View.OnClickListener{

	private Context context;
	private TextView tv_sendDaily,tv_sendEffectiveness,tv_sendMonthly;
	public List<String> sifFileAboultPaths;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmailfragment);
		tv_sendDaily=(TextView)findViewById(R.id.tv_sendDay);
		tv_sendDaily.setOnClickListener(this);
		tv_sendMonthly=(TextView)findViewById(R.id.tv_sendMonth);
		tv_sendMonthly.setOnClickListener(this);
		tv_sendEffectiveness=(TextView)findViewById(R.id.tv_sendEffect);
		tv_sendEffectiveness.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		// Each branch starts its report screen and then finishes this one, so pressing back from
		// there skips this menu; other ids are ignored.
		switch (v.getId()) {
		case R.id.tv_sendDay:
			Intent intent_sendDay=new Intent(this,SendMailDailyActivity.class);
			startActivity(intent_sendDay);
			this.finish();
			break;

		case R.id.tv_sendEffect:
			Intent intent_sendEffect=new Intent(this,SendMailEffectivenessActivity.class);
			startActivity(intent_sendEffect);
			this.finish();
			break;

		case R.id.tv_sendMonth:
			Intent intent_sendMonth=new Intent(this, SendMailMonthlyActivity.class);
			startActivity(intent_sendMonth);
			this.finish();
			break;

		default:
			break;
		}
	}

	
}
