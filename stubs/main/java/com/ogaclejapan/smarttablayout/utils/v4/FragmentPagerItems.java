// Stand-in for SmartTabLayout's utils.v4 (com.ogaclejapan.smarttablayout.utils.v4).
package com.ogaclejapan.smarttablayout.utils.v4;

import android.content.Context;

import java.util.ArrayList;

/** The list of pages, with the context their fragments are made in. */
public class FragmentPagerItems extends ArrayList<FragmentPagerItem> {

    final Context context;

    public FragmentPagerItems(Context context) {
        this.context = context;
    }
}
