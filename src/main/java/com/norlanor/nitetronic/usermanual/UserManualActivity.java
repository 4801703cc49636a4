/*
 * Hosts the user manual. It inflates the activity layout and adds the page-rendering fragment to
 * the container under its tag. It does this only on a fresh start, because after a recreation the
 * framework restores the existing fragment, so the fragment is never added twice.
 */
package com.norlanor.nitetronic.usermanual;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.norlanor.nitetronic.login.R;

public class UserManualActivity extends Activity {

    /**
     * Tag of the {@link UserManualRendererFragment} that shows the current manual page as an image.
     */
    public static final String FRAGMENT_TUTORIAL_RENDERER_BASIC = "tutorial_renderer_basic";


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usermanual);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new UserManualRendererFragment(), FRAGMENT_TUTORIAL_RENDERER_BASIC)
                    .commit();
        }
    }


    /**
     * Returning true without inflating any items reports the menu as ready but leaves it empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
