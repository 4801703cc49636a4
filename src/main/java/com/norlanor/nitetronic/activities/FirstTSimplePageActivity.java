/*
 * Shows a single layout with one button; a click on that button starts StartWithActivity and
 * closes this page.
 */
package com.norlanor.nitetronic.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norlanor.nitetronic.login.R;

public class FirstTSimplePageActivity extends Activity implements View.OnClickListener{
    private Button btn_go_on;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firstt_flip_page_activity);
        btn_go_on = (Button)findViewById(R.id.btn_go_on);
        btn_go_on.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_go_on){
            Intent intent = new Intent(this, StartWithActivity.class);
            startActivity(intent);
            // Finishing drops this page from the back stack, so Back from StartWithActivity does
            // not return to it.
            finish();
        }
    }
}
