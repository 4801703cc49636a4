// Stand-in for the Android support library v7 (android.support.v7.app): the framework's Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // Returns a new wrapper on every call; the library returns the same one.
        return new FragmentManager(getFragmentManager());
    }

    /** Null when the activity's theme has no action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
