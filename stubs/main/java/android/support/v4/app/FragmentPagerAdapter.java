// Stand-in for the Android support library v4 (android.support.v4.app): a pager adapter whose
// pages are fragments kept in the FragmentManager.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adds each page's fragment to the pager under a tag made of the pager's id and the position; a
 * page that leaves the pager is detached, and attached again when it comes back.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final android.app.FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager.manager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The tag is not the library's "android:switcher:" form, and it uses the position because
        // there is no getItemId.
        String tag = "pager:" + container.getId() + ":" + position;
        android.app.Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            manager.beginTransaction().add(container.getId(), fragment, tag).commitNowAllowingStateLoss();
        } else {
            manager.beginTransaction().attach(fragment).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        manager.beginTransaction().detach((android.app.Fragment) object).commitNowAllowingStateLoss();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((android.app.Fragment) object).getView() == view;
    }
}
