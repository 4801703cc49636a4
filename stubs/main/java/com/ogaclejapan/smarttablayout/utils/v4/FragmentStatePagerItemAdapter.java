// Stand-in for SmartTabLayout's utils.v4 (com.ogaclejapan.smarttablayout.utils.v4).
package com.ogaclejapan.smarttablayout.utils.v4;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes a new fragment for a page each time it comes into the pager, and removes it when it
 * leaves. The manager is the framework's, as a fragment's getChildFragmentManager() gives it.
 */
public class FragmentStatePagerItemAdapter extends PagerAdapter {

    private final FragmentManager manager;
    private final FragmentPagerItems pages;

    public FragmentStatePagerItemAdapter(FragmentManager manager, FragmentPagerItems pages) {
        this.manager = manager;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = pages.get(position).instantiate(pages.context, position);
        manager.beginTransaction().add(container.getId(), fragment).commitNowAllowingStateLoss();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // No fragment state is kept; the library saves it for when the page returns.
        manager.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
