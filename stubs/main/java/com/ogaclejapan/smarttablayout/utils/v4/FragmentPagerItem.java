// Stand-in for SmartTabLayout's utils.v4 (com.ogaclejapan.smarttablayout.utils.v4).
package com.ogaclejapan.smarttablayout.utils.v4;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/** A page: its title and its fragment's class. */
public class FragmentPagerItem {

    private static final String KEY_POSITION = "FragmentPagerItem:Position";

    final CharSequence title;
    private final String className;

    private FragmentPagerItem(CharSequence title, String className) {
        this.title = title;
        this.className = className;
    }

    public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz) {
        return new FragmentPagerItem(title, clazz.getName());
    }

    /** The page position put into the fragment's arguments when it was made. */
    public static int getPosition(Bundle args) {
        return args.getInt(KEY_POSITION);
    }

    /** A new fragment of the page's class, with the position in its arguments. */
    android.app.Fragment instantiate(Context context, int position) {
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        // Makes a framework Fragment; the library's v4 class makes a support one.
        return android.app.Fragment.instantiate(context, className, args);
    }
}
