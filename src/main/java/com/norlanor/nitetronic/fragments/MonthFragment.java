/*
 * Shows one month of sleep records as two bar charts: a stacked chart of snoring and sleep hours
 * per day, and a head chart of a daily sleep-efficiency percentage. The page position picks a
 * year-month prefix from ChartFragment.monthCount and saves it to the "bleconfig" preferences;
 * when that list is null or empty, the prefix is read back from those preferences instead. A
 * background thread reads each record file whose timestamp starts with that prefix, then posts
 * message 0 to a Handler created in onViewCreated. The handler draws both charts only if records
 * were found. Both charts take their year, month and day count from the first record's
 * RECORD_DATE.
 */
package com.norlanor.nitetronic.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.norlanor.nitetronic.bean.SifBean;
import com.norlanor.nitetronic.helper.FileReaderHelper;
import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.ui.bottommenu.StateFragment;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/***
 * 用于 显示一个月的数据 的  柱状图
 */
public class MonthFragment extends StateFragment {

    private View rootView;
    private BarChart mBarChart;
    private BarChart headBarChart;
    private Context context;
    private TextView timeTitleTv;
    /**
     * Created in onViewCreated before analysisFile starts the worker, which posts to it once it
     * has scanned all paths.
     */
    private Handler handler;
    /**
     * Prefix matched against the start of each file path's timestamp; the worker thread reads it.
     */
    private String yearmonth;
    /**
     * Holds records whose PILLOW_ACTIVE is "0" or "1" and whose timestamp matches yearmonth. The
     * worker fills it; the handler reads it only after message 0 arrives.
     */
    private List<SifBean> oneMonthSifBeans;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the getSharedPreferences call in onViewCreated.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_month, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        oneMonthSifBeans = new ArrayList<>();
        // Index of this page in the pager, used as the index into monthCount.
        int position = FragmentPagerItem.getPosition(getArguments());
        SharedPreferences sharedPreferences = context.getSharedPreferences("bleconfig", Context.MODE_PRIVATE);

        if (ChartFragment.monthCount == null || ChartFragment.monthCount.size() == 0) {
            // With no month list, the last month saved by any page is shown, or "1601" if none was
            // ever saved.
            yearmonth = sharedPreferences.getString("yearmonth", "1601");
        } else {
            yearmonth = ChartFragment.monthCount.get(position);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("yearmonth", yearmonth);
            // commit writes synchronously, so a later view that falls back to the preferences
            // reads this month.
            editor.commit();
        }

        // The no-argument Handler binds to the looper of the thread running onViewCreated, so
        // setData runs there and can touch the chart views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // An empty month leaves the charts untouched; setData needs an element at
                        // index 0.
                        if (oneMonthSifBeans.size() != 0) {
                            setData(oneMonthSifBeans);
                        }
                        break;
                }
            }
        };

        // Must come after the handler is assigned, because the worker posts to it.
        analysisFile();
    }

    private void analysisFile() {
        // The worker fills the list of this view; a recreated view's worker gets its own.
        final List<SifBean> oneMonthSifBeans = this.oneMonthSifBeans;
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < ChartFragment.sifFileAboultPaths.size(); i++) {
                    String path = ChartFragment.sifFileAboultPaths.get(i);
                    // Takes the text from 8 characters past "sifData/" up to "_LEGACY". For
                    // example, ".../sifData/1603152230_LEGACY.sif" gives "1603152230", which
                    // matches yearmonth "1603". A path without "_LEGACY" makes the end index -1
                    // and throws.
                    String timestamp = path.substring(path.indexOf("sifData/") + 8, path.indexOf("_LEGACY"));
                    timestamp.substring(0, 6);

                    if (!timestamp.startsWith(yearmonth)) {
                        continue;
                    }

                    FileReaderHelper fileReaderHelper = new FileReaderHelper();
                    SifBean sifBean = fileReaderHelper.ReadSifData(path);

                    // Records with any other PILLOW_ACTIVE value are dropped, so the charts' two
                    // branches see only "0" or "1".
                    if (sifBean.getPILLOW_ACTIVE().equals("1") || sifBean.getPILLOW_ACTIVE().equals("0")) {

                        oneMonthSifBeans.add(sifBean);
                    }
                }
                // Sent even when nothing matched; the handler's size check decides whether to
                // draw.
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void setData(List<SifBean> oneMonthSifBeans) {
        // The main chart's y axis is fixed at 0 to 10 hours.
        barChartAttributeSetting(mBarChart, 10);

        barChartDataSetting(mBarChart, oneMonthSifBeans);
        headBarChartSetting(headBarChart, oneMonthSifBeans);
    }

    private void setHeadData(List<SifBean> oneMonthSifBeans, BarChart headBarChart) {
        ArrayList<String> xVals = new ArrayList<>();

        // RECORD_DATE is split on "_" as year, month, day.
        String[] dateParts = oneMonthSifBeans.get(0).getRECORD_DATE().split("_");

        timeTitleTv.setText(dateParts[1] + "," + dateParts[0]);
        //获取 整个月中的天数 填充到x轴
        int year = Integer.parseInt(dateParts[0]);
        int month = Integer.parseInt(dateParts[1]);
        int day = Integer.parseInt(dateParts[2]);

        Calendar c = Calendar.getInstance();

        // Calendar months are zero-based, hence month - 1. getActualMaximum then gives the length
        // of that month, e.g. 2016_02_10 gives 29 labels.
        c.set(year, month - 1, day);
        for (int i = 1; i <= c.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {

            xVals.add(i + "");
        }
        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        for (int i = 1; i <= c.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {

            // Every day gets a zero bar first, so days without a record keep their x slot at index
            // day - 1.
            yVals1.add(new BarEntry(new float[]{0f}, i - 1));
        }
        for (int i = 0; i < oneMonthSifBeans.size(); i++) {

            // The day of month picks the slot; a later record for the same day replaces the
            // earlier one.
            int num = Integer.parseInt(oneMonthSifBeans.get(i).getRECORD_DATE().split("_")[2]);

            // Integer.parseInt throws NumberFormatException if a time field is not a whole number.
            float sleepTime = Integer.parseInt(oneMonthSifBeans.get(i).getSLEEPING_TIME());
            float snoreTime = Integer.parseInt(oneMonthSifBeans.get(i).getSNORING_TIME());
            float headChangingTime = Integer.parseInt(oneMonthSifBeans.get(i).getHEAD_CHANGING_TIME());

            int sleepEfficiency = 0;

            //睡眠效率：未打鼾占 80%，未换头占 20%
            if (sleepTime != 0) {
                // Weighted 80% on time not snoring and 20% on time without head changes. Example:
                // sleep 28800, snore 2880, head 5760 gives (0.9 × 0.8 + 0.8 × 0.2) × 100 = 88. A
                // zero sleep time keeps 0 and avoids dividing by zero.
                sleepEfficiency = Math.round((((sleepTime - snoreTime) / sleepTime) * 0.80f + ((sleepTime - headChangingTime) / sleepTime) * 0.20f) * 100);
            }

            yVals1.set(num - 1, new BarEntry(new float[]{sleepEfficiency}, num - 1));
        }

        BarDataSet set1 = new BarDataSet(yVals1, "");
        set1.setBarSpacePercent(35f);
        set1.setColors(new int[]{
                Color.rgb(223, 223, 223)
        });
        set1.setStackLabels(new String[]{"", ""});

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        dataSets.add(set1);
        BarData data = new BarData(xVals, dataSets);

        data.setValueTextSize(10f);
        data.setDrawValues(false);

        headBarChart.setData(data);


    }

    private void headBarChartSetting(BarChart headBarChart, List<SifBean> oneMonthSifBeans) {

        //设置x轴
        headBarChart.getXAxis().setTextColor(Color.WHITE);//设置x轴文字的颜色
        // Skipping one label shows every other day number.
        headBarChart.getXAxis().setLabelsToSkip(1);
        headBarChart.setMaxVisibleValueCount(100);
        headBarChart.getXAxis().setTextSize(10f);//x轴 文字偏小

        headBarChart.setDrawBarShadow(false);

        Legend mBarChartLegend = headBarChart.getLegend();
        mBarChartLegend.setEnabled(false);
        mBarChartLegend.setFormSize(8F);
        mBarChartLegend.setTextColor(Color.WHITE);

        XAxis xAxis = headBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = headBarChart.getAxisLeft();
        YAxis rightAxis = headBarChart.getAxisRight();
        leftAxis.setStartAtZero(true);
        rightAxis.setStartAtZero(true);

        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(12f);//设置y轴刻度字号大小
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setTextSize(12f);

        //左侧
        leftAxis.setAxisMaxValue(100f); //设置柱形图上文字的y值的最大值

        //右侧
        rightAxis.setAxisMaxValue(100f); //设置柱形图上文字的y值的最大值

        // Data is filled after the axes are configured; the invalidate below redraws with it.
        setHeadData(oneMonthSifBeans, headBarChart);

        headBarChart.setDrawGridBackground(true);
        headBarChart.setGridBackgroundColor(Color.rgb(29, 48, 79));
        headBarChart.setDrawGridBackground(true);
        headBarChart.setBorderColor(Color.WHITE);
        headBarChart.setDrawBorders(true);

        headBarChart.setDescription("");
        headBarChart.setTouchEnabled(false);
        headBarChart.invalidate();
        headBarChart.setLogEnabled(false);
    }

    private void barChartDataSetting(BarChart mBarChart, List<SifBean> oneMonthSifBeans) {
        ArrayList<String> xVals = new ArrayList<>();

        String[] dateParts = oneMonthSifBeans.get(0).getRECORD_DATE().split("_");

        timeTitleTv.setText(dateParts[1] + "," + dateParts[0]);
        //获取 整个月中的天数 填充到x轴
        int year = Integer.parseInt(dateParts[0]);
        int month = Integer.parseInt(dateParts[1]);
        int day = Integer.parseInt(dateParts[2]);

        Calendar c = Calendar.getInstance();

        c.set(year, month - 1, day);
        for (int i = 1; i <= c.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {

            xVals.add(i + "");
        }
        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        for (int i = 1; i <= c.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {

            // Each day starts as three zero segments: snoring with pillow active, snoring with
            // pillow not active, and remaining sleep.
            yVals1.add(new BarEntry(new float[]{0f, 0f, 0f}, i - 1));
        }

        for (int i = 0; i < oneMonthSifBeans.size(); i++) {

            int num = Integer.parseInt(oneMonthSifBeans.get(i).getRECORD_DATE().split("_")[2]);

            float sleepHour = 0, snoreHourActive = 0, snoreHourNotactive = 0;

            // PILLOW_ACTIVE decides which of the two snoring segments gets the snoring hours; the
            // other stays 0.
            if (oneMonthSifBeans.get(i).getPILLOW_ACTIVE().equals("0")) {

                snoreHourActive = 0;

                snoreHourNotactive = Float.parseFloat(oneMonthSifBeans.get(i).getSNORING_TIME()) / 3600;

                sleepHour = Float.parseFloat(oneMonthSifBeans.get(i).getSLEEPING_TIME()) / 3600;

                System.out.println("chart" + snoreHourActive + "--" + snoreHourNotactive + "--" + sleepHour);

                // Snoring is subtracted so the stacked bar's total equals the sleep time. Example:
                // 28800 s sleep and 3600 s snoring with pillow "0" gives segments [0, 1, 7] hours.
                sleepHour = sleepHour - snoreHourActive - snoreHourNotactive;

            } else if (oneMonthSifBeans.get(i).getPILLOW_ACTIVE().equals("1")) {

                snoreHourActive = Float.parseFloat(oneMonthSifBeans.get(i).getSNORING_TIME()) / 3600;

                snoreHourNotactive = 0;

                sleepHour = Float.parseFloat(oneMonthSifBeans.get(i).getSLEEPING_TIME()) / 3600;


                System.out.println("chart" + snoreHourActive + "--" + snoreHourNotactive + "--" + sleepHour);

                sleepHour = sleepHour - snoreHourActive - snoreHourNotactive;
            }

            System.out.println("snorehouracti:" + snoreHourActive + " @@ " + snoreHourNotactive + " @@ " + sleepHour + " @@ " + num);

            // The segment order lines up with the three colors set below: green, red, blue.
            yVals1.set(num - 1, new BarEntry(new float[]{snoreHourActive, snoreHourNotactive, sleepHour}, num - 1));
        }

        BarDataSet set1 = new BarDataSet(yVals1, "");
        set1.setBarSpacePercent(35f);
        set1.setColors(new int[]{
                Color.rgb(139, 176, 72), Color.rgb(176, 59, 60), Color.rgb(73, 142, 255)
        });
        set1.setStackLabels(new String[]{"", ""});

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        dataSets.add(set1);
        BarData data = new BarData(xVals, dataSets);

        data.setValueTextSize(10f);
        data.setDrawValues(false);

        mBarChart.setData(data);
    }

    /**
     * maxValue only feeds setMaxVisibleValueCount; the axis maximum is fixed at 10 regardless of
     * it.
     */
    private void barChartAttributeSetting(BarChart barChart, int maxValue) {

        //设置x轴
        barChart.getXAxis().setTextColor(Color.WHITE);//设置x轴文字的颜色
        barChart.getXAxis().setLabelsToSkip(1);
        barChart.getXAxis().setTextSize(10f);//x轴 文字偏小

        barChart.setMaxVisibleValueCount(maxValue);

        barChart.setDrawBarShadow(false);

        Legend mBarChartLegend = barChart.getLegend();
        mBarChartLegend.setEnabled(false);
        mBarChartLegend.setFormSize(8F);
        mBarChartLegend.setTextColor(Color.WHITE);

        XAxis xAxis = barChart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = barChart.getAxisLeft();
        YAxis rightAxis = barChart.getAxisRight();

        leftAxis.setStartAtZero(true);
        rightAxis.setStartAtZero(true);

        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(12f);//设置y轴刻度字号大小
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setTextSize(12f);

        //左侧
        leftAxis.setAxisMaxValue(10f); //设置柱形图上文字的y值的最大值

        //右侧
        rightAxis.setAxisMaxValue(10f); //设置柱形图上文字的y值的最大值

        barChart.setDrawGridBackground(true);
        barChart.setGridBackgroundColor(Color.rgb(29, 48, 79));
        barChart.setDrawGridBackground(true);
        barChart.setBorderColor(Color.WHITE);
        barChart.setDrawBorders(true);

        barChart.setDescription("");
        barChart.setTouchEnabled(false);
        barChart.invalidate();
        barChart.setLogEnabled(false);
    }

    private void initView(View view) {
        // The title view's id comes from the org.kymjs.kjframe R class, while the charts use the
        // app's own R.
        timeTitleTv = (TextView) view.findViewById(org.kymjs.kjframe.R.id.time);
        mBarChart = (BarChart) view.findViewById(R.id.chart2);
        headBarChart = (BarChart) view.findViewById(R.id.headchart);
    }

}
