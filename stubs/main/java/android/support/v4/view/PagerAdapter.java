// Stand-in for the Android support library v4 (android.support.v4.view): the pages of a ViewPager.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    /** The pager showing this adapter's pages, told when they change. */
    ViewPager pager;

    public abstract int getCount();

    /** Puts page {@code position} into the container and returns the object that stands for it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Takes the page that {@code object} stands for out of the container. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Makes the pager read the count and the pages again. */
    public void notifyDataSetChanged() {
        if (pager != null) {
            // Every page is rebuilt; the library asks getItemPosition first.
            pager.dataSetChanged();
        }
    }
}
