/*
 * Serves a fixed list of fragments to a ViewPager by position, with the page count equal to the
 * list size. The list passed in is stored as is, so later changes to it show in the adapter.
 */
package com.norlanor.nitetronic.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The main screen's pages, one fragment each.
 */
public class FragmentVPAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    public FragmentVPAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
