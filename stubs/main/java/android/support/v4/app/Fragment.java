// Stand-in for the Android support library v4 (android.support.v4.app): the framework's Fragment.
package android.support.v4.app;

/**
 * The framework's fragment. getActivity() returns the host Activity and getChildFragmentManager()
 * the framework's manager of the child fragments.
 */
public class Fragment extends android.app.Fragment {
}
