/*
 * Builds the chart screen's paged tabs from the sif file paths returned by FileUtil.filterSif,
 * grouped by day, month or year as chosen on a SegmentControl. Each grouping has its own
 * ViewPager, and only the pager for the current grouping is made visible; viewPager0 holds a
 * single placeholder page when there are no paths. Day pages are built on the calling thread.
 * Month and year pages are collected on a worker thread, and their adapter is passed to the
 * Handler from onViewCreated, which attaches it on the main thread. A sync broadcast rescans the
 * files and returns to the day view, and oldIndex records the shown grouping so repeated taps do
 * not rebuild it.
 */
package com.norlanor.nitetronic.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlanor.nitetronic.customview.SegmentControl;
import com.norlanor.nitetronic.helper.FileUtil;
import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.ui.bottommenu.StateFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChartFragment extends StateFragment {

    /**
     * Static, so the views, pages and paths outlive any one instance; each new view replaces them
     * in initWidgets and the build methods.
     */
    public static ViewPager viewPager0, viewPager1, viewPager2, viewPager3;
    public static SmartTabLayout viewPagerTab;
    /**
     * Index of the grouping last built: 0 day, 1 month, 2 year. It starts at 3, which matches no
     * segment, so the first tap on any segment builds its pages. onDestroyView sets it to 0
     * because each new view opens on the day view.
     */
    public static int oldIndex = 3;
    private ViewGroup tab;
    /**
     * Created in onViewCreated on the main thread, so messages posted by the worker threads are
     * handled where views may be touched. Only segment taps start those workers, and taps come
     * after it is set.
     */
    private Handler handler;
    public static SegmentControl mSegmentHorzontal;
    public static final String ACTION_SYNCFILTER = "syncFilter";

    private FragmentPagerItems yearPage;
    private FragmentPagerItems pagesMon;
    public static FragmentPagerItems pagesDay;
    public static FragmentStatePagerItemAdapter dayAdapter;
    private FragmentStatePagerItemAdapter adapterMon;
    private FragmentStatePagerItemAdapter adapterYear;
    private Context context;
    /**
     * Each path must contain "sifData/" followed later by "_LEGACY", and the text between them
     * must start with digits, or the substring and parseInt calls below throw.
     */
    public static List<String> sifFileAboultPaths;
    public static List<String> yearCount;
    public static List<String> monthCount;
    BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A sync broadcast rescans the sif files and always rebuilds the day view, whichever
            // segment was shown, so the Day segment becomes the one shown.
            sifFileAboultPaths = new FileUtil(context).filterSif();
            godayprocess();
            // oldIndex is set before select(0). If select passes the tap to the click listener,
            // the guard there sees 0 and skips a second rebuild.
            oldIndex = 0;
            mSegmentHorzontal.select(0);
        }
    };

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chart, container, false);
        IntentFilter syncFilter = new IntentFilter(
                ACTION_SYNCFILTER);
        // Registered on the activity context in onCreateView and unregistered in onDestroyView, so
        // each view has the receiver once.
        context.registerReceiver(syncReceiver, syncFilter);
        // Loaded here, before onViewCreated, because godayprocess reads the paths when the view is
        // created.
        sifFileAboultPaths = new FileUtil(context).filterSif();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWidgets(view);
        godayprocess();
        // Message 1 rebuilds the day view. Messages 2 and 3 attach the adapters prepared by
        // gomonprocess and goyearprocess and select the last page of each.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    godayprocess();
                } else if (msg.what == 2) {
                    viewPager2.setAdapter(adapterMon);
                    viewPagerTab.setViewPager(viewPager2);
                    viewPager2.setCurrentItem(pagesMon.size() - 1);
                } else if (msg.what == 3) {
                    viewPager3.setAdapter(adapterYear);
                    viewPagerTab.setViewPager(viewPager3);
                    viewPager3.setCurrentItem(yearPage.size() - 1);
                }
            }
        };
    }

    private void initWidgets(View view) {
        tab = (ViewGroup) view.findViewById(R.id.tab);
        tab.addView(LayoutInflater.from(getActivity()).inflate(R.layout.demo_basic, tab, false));
        viewPager0 = (ViewPager) view.findViewById(R.id.viewpager0);
        viewPager1 = (ViewPager) view.findViewById(R.id.viewpager1);
        viewPager2 = (ViewPager) view.findViewById(R.id.viewpager2);
        viewPager3 = (ViewPager) view.findViewById(R.id.viewpager3);
        viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        mSegmentHorzontal = (SegmentControl) view.findViewById(R.id.segment_control);
        // A tap on the segment already shown is ignored. The month and year branches switch pager
        // visibility at once, while their pages arrive later through the handler.
        mSegmentHorzontal.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                switch (index) {
                    case 0://按天显示
                        if (oldIndex != 0) {
                            godayprocess();
                            oldIndex = index;
                        }
                        break;
                    case 1://按月显示
                        if (oldIndex != 1) {
                            gomonprocess();
                            viewPager2.setVisibility(View.VISIBLE);
                            viewPager1.setVisibility(View.GONE);
                            viewPager3.setVisibility(View.GONE);
                            oldIndex = index;
                        }
                        break;
                    // Every index other than 0 and 1 takes the year branch.
                    default://按年显示
                        if (oldIndex != 2) {
                            goyearprocess();
                            viewPager3.setVisibility(View.VISIBLE);
                            viewPager2.setVisibility(View.GONE);
                            viewPager1.setVisibility(View.GONE);
                            oldIndex = index;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Adds one page for each distinct two-character year prefix, in the order the prefixes first
     * appear in the paths. The title is the prefix parsed and offset by 2000, so two digit
     * characters give a year from 2000 to 2099. The adapter is built on the worker thread and
     * attached by the handler on message 3.
     */
    private void goyearprocess() {
        // Each worker fills its own lists, so a worker still running from an earlier tap adds
        // nothing to the pages of a later one.
        final FragmentPagerItems yearPage = this.yearPage = new FragmentPagerItems(getActivity());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> yearCount = ChartFragment.yearCount = new ArrayList<String>();
                for (String path : sifFileAboultPaths) {
                    String temp = path.substring(path.indexOf("sifData/") + 8, path.indexOf("_LEGACY")).substring(0, 2);
                    if (!yearCount.contains(temp)) {
                        yearCount.add(temp);
                        yearPage.add(FragmentPagerItem.of("" + (Integer.parseInt(temp) + 2000), YearFragment.class));
                    }
                }
                adapterYear = new FragmentStatePagerItemAdapter(ChartFragment.this
                        .getChildFragmentManager(), yearPage);
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Adds one page for each distinct four-character prefix (two year digits, then two month
     * digits), so the same month in two different years gets two pages. Month numbers 1 to 12 pick
     * a localized name, and any other number leaves the title empty. Message 2 passes the adapter
     * to the handler.
     */
    private void gomonprocess() {
        // As in goyearprocess, each worker fills its own lists.
        final FragmentPagerItems pagesMon = this.pagesMon = new FragmentPagerItems(getActivity());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> monthCount = ChartFragment.monthCount = new ArrayList<String>();
                for (String path : sifFileAboultPaths) {
                    String timestamp = path.substring(path.indexOf("sifData/") + 8, path.indexOf("_LEGACY"));
                    System.out.println("timestamp::::" + timestamp);
                    String temp = timestamp.substring(0, 4);
                    if (!monthCount.contains(temp)) {
                        monthCount.add(temp);
                        int monthNo = Integer.parseInt(timestamp.substring(2, 4));
                        String monthFlag = "";
                        switch (monthNo) {
                            case 1:
                                monthFlag = context.getResources().getString(R.string.Jan);
                                break;
                            case 2:
                                monthFlag = context.getResources().getString(R.string.Feb);
                                break;
                            case 3:
                                monthFlag = context.getResources().getString(R.string.Mar);
                                break;
                            case 4:
                                monthFlag = context.getResources().getString(R.string.Apr);
                                break;
                            case 5:
                                monthFlag = context.getResources().getString(R.string.May);
                                break;
                            case 6:
                                monthFlag = context.getResources().getString(R.string.Jun);
                                break;
                            case 7:
                                monthFlag = context.getResources().getString(R.string.Jul);
                                break;
                            case 8:
                                monthFlag = context.getResources().getString(R.string.Aug);
                                break;
                            case 9:
                                monthFlag = context.getResources().getString(R.string.Sep);
                                break;
                            case 10:
                                monthFlag = context.getResources().getString(R.string.Oct);
                                break;
                            case 11:
                                monthFlag = context.getResources().getString(R.string.Nov);
                                break;
                            case 12:
                                monthFlag = context.getResources().getString(R.string.Dec);
                                break;
                        }
                        pagesMon.add(FragmentPagerItem.of(monthFlag, MonthFragment.class));
                    }
                }
                adapterMon = new FragmentStatePagerItemAdapter(ChartFragment.this
                        .getChildFragmentManager(), pagesMon);
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Calendar months are zero-based, hence month - 1. DAY_OF_WEEK runs from 1 for Sunday to 7 for
     * Saturday, so the array starts with an empty entry and the number indexes it directly. The
     * default lenient Calendar rolls an out-of-range day into the next month instead of failing.
     */
    public String getweek(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        int number = calendar.get(Calendar.DAY_OF_WEEK);
        String[] str = {
                "",
                context.getResources().getString(R.string.Sunday),
                context.getResources().getString(R.string.Monday),
                context.getResources().getString(R.string.Tuesday),
                context.getResources().getString(R.string.Wednesday),
                context.getResources().getString(R.string.Thursday),
                context.getResources().getString(R.string.Friday),
                context.getResources().getString(R.string.Saturday)
        };
        System.out.println("年月日："+ year +"-"+ month +"-"+ day +"星期"+ str[number]);
        return str[number];
    }

    /**
     * Builds one day page per path, with no merging, each titled with the weekday of that path's
     * date. It runs on the caller's thread and updates the views directly, which is why the
     * handler can call it for message 1. A null or empty path list shows the placeholder pager
     * instead. In both cases the last page is selected.
     */
    private void godayprocess() {
        pagesDay = new FragmentPagerItems(getActivity());
        if (sifFileAboultPaths != null && sifFileAboultPaths.size() != 0) {
            pagesDay.clear();
            for (String path : sifFileAboultPaths) {
                System.out.println("年月日" + path);
                // the part between "sifData/" and "_LEGACY" starts with yyMMdd
                String timestamp = path.substring(path.indexOf("sifData/") + 8, path.indexOf("_LEGACY"));
                // Characters 0-1, 2-3 and 4-5 are read as year, month and day; a timestamp shorter
                // than six characters throws StringIndexOutOfBoundsException.
                int year = Integer.parseInt(timestamp.substring(0, 2)) + 2000;
                int month = Integer.parseInt(timestamp.substring(2, 4));
                int day = Integer.parseInt(timestamp.substring(4, 6));
                String week = getweek(year, month, day);
                pagesDay.add(FragmentPagerItem.of(week, DayFragment.class));
            }
            int pages = pagesDay.size();
            dayAdapter = new FragmentStatePagerItemAdapter(getChildFragmentManager(), pagesDay);
            viewPager1.setAdapter(dayAdapter);
            viewPagerTab.setViewPager(viewPager1);
            // pages is at least 1 here because the path list was non-empty, so the index is never
            // negative.
            viewPager1.setCurrentItem(pages - 1);
            viewPager0.setVisibility(View.GONE);
            viewPager1.setVisibility(View.VISIBLE);
            viewPager2.setVisibility(View.GONE);
            viewPager3.setVisibility(View.GONE);
        } else {
            // Only one placeholder page is shown, so setCurrentItem below always selects index 0.
            viewPager0.setVisibility(View.VISIBLE);
            viewPager1.setVisibility(View.GONE);
            viewPager2.setVisibility(View.GONE);
            viewPager3.setVisibility(View.GONE);
            // The placeholder page uses the Sunday string as its tab title.
            pagesDay.add(FragmentPagerItem.of(context.getResources().getString(R.string.Sunday), DayEmptyFragment.class));
            dayAdapter = new FragmentStatePagerItemAdapter(getChildFragmentManager(), pagesDay);
            viewPager0.setAdapter(dayAdapter);
            viewPagerTab.setViewPager(viewPager0);
            viewPager0.setCurrentItem(pagesDay.size() - 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView; context is the activity stored in onAttach.
        context.unregisterReceiver(syncReceiver);
        oldIndex = 0;
    }
}
