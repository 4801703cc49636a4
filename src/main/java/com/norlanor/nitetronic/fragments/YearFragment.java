/*
 * Shows one year of sleep statistics as two bar charts, with two bars per month. onViewCreated
 * picks the two-digit year for this pager tab, or the last stored one, and creates a main-thread
 * Handler. It then calls analysisFile, which reads every sleep file whose time stamp starts with
 * that year on a worker thread. Each night is sorted into one of twelve YearBean buckets, split by
 * whether the pillow was active. When the worker posts message 0, setData fills one chart with
 * average sleep and snore hours and the other with average efficiency scores; allYearChartDatas,
 * year and handler are the state these steps share.
 */
package com.norlanor.nitetronic.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.norlanor.nitetronic.bean.YearBean;
import com.norlanor.nitetronic.helper.FileReaderHelper;
import com.norlanor.nitetronic.login.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.ArrayList;
import java.util.List;

public class YearFragment extends Fragment {

    private TextView timeTitleTv;
    private Context context;
    private List<List<String>> totalMonthPaths = new ArrayList<>();
    /**
     * Twelve YearBean accumulators, index 0 for January through 11 for December; analysisFile
     * swaps in a fresh list each run, and both chart builders index it with i/2.
     */
    private List<YearBean> allYearChartDatas;
    /**
     * Created on the main thread in onViewCreated, so message 0 sent from the worker runs setData
     * on the thread that may touch the charts.
     */
    private Handler handler;
    /**
     * Two-digit year string such as "16"; it is compared with the first two characters of each
     * file's time stamp and shown as 2000 plus its value.
     */
    private String year;
    private BarChart mBarChart;
    private BarChart headBarChart;
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_year,container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        // The tab index chooses which entry of ChartFragment.yearCount this page shows.
        final int position = FragmentPagerItem.getPosition(getArguments());
        SharedPreferences sharedPreferences = context.getSharedPreferences("bleconfig", Context.MODE_PRIVATE);

        // When the shared year list exists, the chosen year is saved under "year" in "bleconfig";
        // when it is null, the last saved year is reused, falling back to "16".
        if (ChartFragment.yearCount != null) {
            year = ChartFragment.yearCount.get(position);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("year",year);
            editor.commit();
        } else {
            year = sharedPreferences.getString("year","16");
        }

        // Example: "16" gives the title 2016; a non-numeric year makes parseInt throw here.
        timeTitleTv.setText(""+(Integer.parseInt(year)+2000));

        // The handler must be assigned before analysisFile starts the worker, because the worker
        // calls handler.sendMessage when it finishes.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        setData();
                        break;
                    default:
                        break;
                }
            }
        };

        //分析文件
        analysisFile();
    }

    //读取文件分析睡眠数据
    private void analysisFile() {
        // File reading and parsing run off the main thread; the charts are touched only later,
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is rebuilt on this background thread and read on the main thread by
                // setData, so it must hold all twelve month beans before message 0 is sent. This
                // worker fills its own list, so an earlier worker still running adds nothing to it.
                final List<YearBean> allYearChartDatas = YearFragment.this.allYearChartDatas = new ArrayList<>();
                for (int i = 0; i < 12; i++) {
                    allYearChartDatas.add(new YearBean());
                }
                // Each path must contain "sifData/" followed by a time stamp and then "_LEGACY"; a
                // path without "_LEGACY" makes indexOf return -1, and substring throws on this
                // thread.
                for (String path : ChartFragment.sifFileAboultPaths) {
                    // The +8 skips the length of "sifData/". Example:
                    // ".../sifData/160315_LEGACY..." gives "160315", which starts with year "16";
                    // characters 2 to 3, "03", give month 3, which goes to bean index 2.
                    String time = path.substring(path.indexOf("sifData/") + 8, path.indexOf("_LEGACY"));
                    if (time.startsWith(year)) {
                        int month = Integer.parseInt(time.substring(2,4));
                        // Month m goes to bean m-1; a value outside 1 to 12 matches no case, and
                        // the file is ignored.
                        switch (month) {
                            case 1:
                                analysisPerDay(path,allYearChartDatas.get(0));
                                break;
                            case 2:
                                analysisPerDay(path,allYearChartDatas.get(1));
                                break;
                            case 3:
                                analysisPerDay(path,allYearChartDatas.get(2));
                                break;
                            case 4:
                                analysisPerDay(path,allYearChartDatas.get(3));
                                break;
                            case 5:
                                analysisPerDay(path,allYearChartDatas.get(4));
                                break;
                            case 6:
                                analysisPerDay(path,allYearChartDatas.get(5));
                                break;
                            case 7:
                                analysisPerDay(path,allYearChartDatas.get(6));
                                break;
                            case 8:
                                analysisPerDay(path,allYearChartDatas.get(7));
                                break;
                            case 9:
                                analysisPerDay(path,allYearChartDatas.get(8));
                                break;
                            case 10:
                                analysisPerDay(path,allYearChartDatas.get(9));
                                break;
                            case 11:
                                analysisPerDay(path,allYearChartDatas.get(10));
                                break;
                            case 12:
                                analysisPerDay(path,allYearChartDatas.get(11));
                                break;
                        }
                    }
                }
                // Message 0 is the only one the handler acts on; it triggers setData once every
                // file has been folded into the beans.
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Reads one sleep file. For sessions whose sleeping time is above 3600, it adds the sleep
     * time, snore time, efficiency score and one day to the month bean's non-active or active
     * totals; shorter sessions leave the bean unchanged. The three time fields must be integer
     * strings, or parseInt throws.
     */
    private void analysisPerDay(String path,YearBean yearBean) {
        FileReaderHelper fileReaderHelper = new FileReaderHelper();
        SifBean sifBean = fileReaderHelper.ReadSifData(path);

        float temp_sleeptime = Integer.parseInt(sifBean.getSLEEPING_TIME());
        float temp_snoretime = Integer.parseInt(sifBean.getSNORING_TIME());
        float temp_headchangetime = Integer.parseInt(sifBean.getHEAD_CHANGING_TIME());

        float temp_sleepefficiency = 0;

        if (temp_sleeptime > 3600) {
            if (temp_sleeptime != 0) {
                // The score weights snore-free time at 80% and time without head changes at 20%,
                // rounded to a whole percentage. Example: sleep 28800, snore 3600 and head change
                // 7200 give (0.875*0.8 + 0.75*0.2)*100 = 85.
                temp_sleepefficiency =  Math.round(((temp_sleeptime - temp_snoretime) / temp_sleeptime * 0.8f + (temp_sleeptime - temp_headchangetime) / temp_sleeptime * 0.2f) * 100);
            }
            // PILLOW_ACTIVE equal to "0" goes to the non-active totals; any other value goes to
            // the active totals.
            if (sifBean.getPILLOW_ACTIVE().equals("0")) {
                // The totals are running sums, truncated to int when stored; the chart builders
                // later divide them by the day count to get per-night averages.
                temp_sleeptime = temp_sleeptime + yearBean.getNonactive_sleeptime_accumulate();
                temp_snoretime = temp_snoretime + yearBean.getNonactive_snoretime_accumulate();
                temp_sleepefficiency = temp_sleepefficiency + yearBean.getNonactive_sleepefficiency_accumulate();
                yearBean.setNonactive_sleeptime_accumulate((int)temp_sleeptime);
                yearBean.setNonactive_snoretime_accumulate((int)temp_snoretime);
                yearBean.setNonactive_sleepefficiency_accumulate((int)temp_sleepefficiency);
                yearBean.setNonactive_day_accumulate(yearBean.getNonactive_day_accumulate() + 1);
            } else {
                temp_sleeptime = temp_sleeptime + yearBean.getActive_sleeptime_accumulate();
                temp_snoretime = temp_snoretime + yearBean.getActive_snoretime_accumulate();
                temp_sleepefficiency = temp_sleepefficiency + yearBean.getActive_sleepefficiency_accumulate();
                yearBean.setActive_sleeptime_accumulate((int)temp_sleeptime);
                yearBean.setActive_snoretime_accumulate((int)temp_snoretime);
                yearBean.setActive_sleepefficiency_accumulate((int)temp_sleepefficiency);
                yearBean.setActive_day_accumulate(yearBean.getActive_day_accumulate() + 1);
            }
        }
    }

    /**
     * Runs on the main thread through the handler after the worker finishes, so allYearChartDatas
     * is complete. The main chart is styled with a ceiling of 10 before its data is set, while the
     * efficiency chart's settings method sets its own data.
     */
    private void setData() {
        barChartAttributeSetting(mBarChart,10);
        barChartDataSetting(mBarChart);

        headBarChartSetting(headBarChart);
    }

    /**
     * Builds 24 single-value bars, two per month: even i holds month i/2's non-active average
     * efficiency and odd i its active one, with 0 when that bucket has no days. Example: i = 5
     * reads March's active bucket, and 170 points over 2 days gives a bar of 85.
     */
    private void setHeadData(BarChart headBarChart) {
        ArrayList<String> xVals = new ArrayList<String>();
        // Because i/2 is integer division over 2 to 25, the labels run " 1", " 1", " 2" and so on
        // to " 12", so both bars of a month carry that month's number.
        for (int i = 2; i < 26; i ++) {
            xVals.add(" "+i/2);
        }
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (int i = 0; i < 24; i ++) {
            YearBean yearBean = allYearChartDatas.get(i/2);
            int day = 0;
            if (i%2 == 0) {
                day = yearBean.getNonactive_day_accumulate();
                float efficiency = yearBean.getNonactive_sleepefficiency_accumulate();
                if (day == 0) {
                    yVals1.add(new BarEntry(new float[]{0},i));
                } else {
                    yVals1.add(new BarEntry(new float[]{efficiency/day},i));
                }
            } else {
                day = yearBean.getActive_day_accumulate();
                float efficiency = yearBean.getActive_sleepefficiency_accumulate();
                if (day == 0) {
                    yVals1.add(new BarEntry(new float[]{0},i));
                } else {
                    yVals1.add(new BarEntry(new float[]{efficiency/day},i));
                }
            }
        }

        BarDataSet set1;
        set1 = new BarDataSet(yVals1, "");
        //设置宽度
        set1.setBarSpacePercent(35f);
        //设置颜色种类
        set1.setColors(new int[]{Color.rgb(223, 223, 223)});
        set1.setStackLabels(new String[]{"",""});

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        data.setDrawValues(false);

        headBarChart.setData(data);
    }

    /**
     * Styles the efficiency chart with a 0 to 100 axis to match the percentage scores.
     */
    private void headBarChartSetting(BarChart headBarChart) {
        //设置x轴文字颜色
        headBarChart.getXAxis().setTextColor(Color.WHITE);
        //x轴坐标值不是全部都显示，X轴的显示间隔,1表示每隔（1+1）个标签显示一个
        headBarChart.getXAxis().setLabelsToSkip(1);
        headBarChart.getXAxis().setTextSize(10f);

        headBarChart.setMaxVisibleValueCount(100);
        headBarChart.setDrawBarShadow(false);
        //表格右下角解释
        Legend mBarChartLegend = headBarChart.getLegend();
        //是否显示图标解释
        mBarChartLegend.setEnabled(false);
        mBarChartLegend.setFormSize(10f);
        mBarChartLegend.setTextColor(Color.WHITE);

        XAxis xAxis = headBarChart.getXAxis();
        //X轴位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = headBarChart.getAxisLeft();
        YAxis rightAxis = headBarChart.getAxisRight();

        leftAxis.setStartAtZero(true);
        rightAxis.setStartAtZero(true);

        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(12);
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setTextSize(12);

        leftAxis.setAxisMaxValue(100);
        rightAxis.setAxisMaxValue(100);

        // The data is set before the redraw below, so the chart appears with its bars.
        setHeadData(headBarChart);

        headBarChart.setDrawGridBackground(true);
        headBarChart.setGridBackgroundColor(Color.rgb(29,48,79));

        headBarChart.setDrawGridBackground(true);
        headBarChart.setBorderColor(Color.WHITE);
        headBarChart.setDrawBorders(true);
        headBarChart.setDescription("");
        headBarChart.setTouchEnabled(false);

        //刷新表格
        headBarChart.invalidate();
        headBarChart.setLogEnabled(false);
    }

    /**
     * Builds 24 stacked bars in the same order as setHeadData, with even i for non-active and odd
     * i for active. Each bar stacks average snore hours under the remaining sleep hours, so its
     * full height is the average sleep per night. Example: 57600 sleep and 7200 snore over 2 days
     * give 16/2 = 8 and 2/2 = 1 hours, so the stack is {1, 7}.
     */
    private void barChartDataSetting(BarChart mBarChart) {
        ArrayList<String> xVals = new ArrayList<String>();
        // Each month number is followed by an empty label for its second bar.
        for (int i = 1; i <= 12; i ++) {
            xVals.add(i+"");
            xVals.add("");
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (int i = 0; i < 24; i ++) {

            YearBean yearBean = allYearChartDatas.get(i/2);
            float activesleep = yearBean.getActive_sleeptime_accumulate()/3600;
            float activesnore = yearBean.getActive_snoretime_accumulate()/3600;
            float nonactivesleep = yearBean.getNonactive_sleeptime_accumulate()/3600;
            float nonactivesnore = yearBean.getNonactive_snoretime_accumulate()/3600;

            int day = 0;
            if (i%2 == 0) {
                day = yearBean.getNonactive_day_accumulate();
               if (day != 0) {
                   yVals1.add(new BarEntry(new float[]{nonactivesnore/day, nonactivesleep/day - nonactivesnore/day}, i));
               } else {
                   // Empty buckets still get a two-value entry, so every month keeps both bar
                   // slots.
                   yVals1.add(new BarEntry(new float[]{0,0},i));
               }

            } else {
                day = yearBean.getActive_day_accumulate();
                if (day != 0) {
                    yVals1.add(new BarEntry(new float[]{activesnore/day, activesleep/day - activesnore/day},i));
                } else {
                    yVals1.add(new BarEntry(new float[]{0,0},i));
                }
            }
        }

        BarDataSet set1;
        set1 = new BarDataSet(yVals1, "");
        //设置宽度
        set1.setBarSpacePercent(35f);
        //设置颜色种类
        set1.setColors(new int[]{Color.rgb(176, 59, 60), Color.rgb(73, 142, 255),Color.rgb(139,176,72),Color.rgb(73,142,255)});
        set1.setStackLabels(new String[]{"",""});

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        data.setDrawValues(false);

        mBarChart.setData(data);
    }

    /**
     * The y-axis ceiling is a fixed 10 hours; bars above 10 go past the top of the axis.
     */
    private void barChartAttributeSetting(BarChart barChart, int maxValue) {
        //设置x轴文字颜色
        barChart.getXAxis().setTextColor(Color.WHITE);
        //x轴坐标值不是全部都显示，X轴的显示间隔,1表示每隔（1+1）个标签显示一个
        barChart.getXAxis().setLabelsToSkip(1);
        barChart.getXAxis().setTextSize(10f);

        barChart.setMaxVisibleValueCount(maxValue);
        //绘制阴影
        barChart.setDrawBarShadow(false);
        //表格右下角解释
        Legend mBarChartLegend = barChart.getLegend();
        //是否显示图标解释
        mBarChartLegend.setEnabled(false);
        mBarChartLegend.setFormSize(10f);
        mBarChartLegend.setTextColor(Color.WHITE);

        //X轴坐标轴设置
        XAxis xAxis = barChart.getXAxis();
        //X轴位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        //左Y轴坐标轴设置
        YAxis leftAxis = barChart.getAxisLeft();
        //右Y轴坐标轴设置
        YAxis rightAxis = barChart.getAxisRight();

        leftAxis.setStartAtZero(true);
        rightAxis.setStartAtZero(true);

        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(12);
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setTextSize(12);

        // The maxValue parameter feeds only setMaxVisibleValueCount above, not this fixed axis
        // limit.
        leftAxis.setAxisMaxValue(10);
        rightAxis.setAxisMaxValue(10);

        barChart.setDrawGridBackground(true);
        barChart.setGridBackgroundColor(Color.rgb(29,48,79));

        barChart.setDrawGridBackground(true);
        barChart.setBorderColor(Color.WHITE);
        barChart.setDrawBorders(true);
        barChart.setDescription("");
        barChart.setTouchEnabled(false);

        //刷新表格
        barChart.invalidate();
        barChart.setLogEnabled(false);
    }

    /**
     * Must run before the title is set and before the handler fires, since both use these views.
     */
    private void initView(View view) {
        // The title view's id comes from the kjframe library's R class, and the charts' ids come
        // from the app's own R.
        timeTitleTv = (TextView) view.findViewById(org.kymjs.kjframe.R.id.time);
        mBarChart = (BarChart) view.findViewById(R.id.chart2);
        headBarChart = (BarChart) view.findViewById(R.id.headchart);
    }
}
