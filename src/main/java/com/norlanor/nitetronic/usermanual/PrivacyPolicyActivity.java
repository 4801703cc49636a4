/*
 * An activity that only sets the activity_privacy_policy layout as its content when created, after
 * the superclass has done its own setup.
 */
package com.norlanor.nitetronic.usermanual;

import android.app.Activity;
import android.os.Bundle;

import com.norlanor.nitetronic.login.R;

/**
 * Shows the privacy policy.
 */
public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
