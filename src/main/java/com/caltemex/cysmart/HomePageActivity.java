package com.caltemex.cysmart;

import android.app.Activity;

/**
 * The firmware update screen.
 */
public class HomePageActivity extends Activity {
}
