/*
 * Shows the day charts with no recorded data: a ring chart in which the second slice fills the
 * whole circle, and two stacked bar charts of seven hourly slots whose values are all zero.
 * onAttach keeps the activity as context. onViewCreated finds the three charts, then applies each
 * chart's style before its data. Touch and legends are turned off, so the charts are display only.
 */
package com.norlanor.nitetronic.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.norlanor.nitetronic.login.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DayEmptyFragment extends Fragment {
    private PieChart pieChart;
    private BarChart mBarChart;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private BarChart headBarChart;
    private Context context;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dayempty, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        sharedPreferences = context.getSharedPreferences("bleconfig", Activity.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        pieChartAttributeSetting();
        pieChartDataSetting();
        // The second argument only sets setMaxVisibleValueCount; both bar charts still get a
        // y-axis maximum of 60 from barChartAttributeSetting.
        barChartAttributeSetting(mBarChart, 60);
        barChartDataSetting(mBarChart);
        barChartAttributeSetting(headBarChart, 100);
        barChartDataSetting(headBarChart);
    }

    //是否在记录时间范围内
    private boolean withinRecord(int fileStartTime, int fileEndTime) {
        Calendar calendar = Calendar.getInstance();
        int systemTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        boolean isTime;
        if (fileEndTime > fileStartTime) {
            isTime = (systemTime > fileStartTime) && (systemTime < fileEndTime);
        } else {
            isTime = (fileEndTime < fileStartTime) && ((systemTime > fileStartTime) || (systemTime < fileEndTime));
        }
        return isTime;
    }

    //发送BLE终端的命令
    private void sendBLECommand(byte[] strCmd) {
        Intent intentBLECmd = new Intent("ble.broadcast.command");
        intentBLECmd.putExtra("command", strCmd);
        context.sendBroadcast(intentBLECmd);
    }

    //安装bar图
    private void barChartDataSetting(BarChart mBarChart) {
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            xVals.add(i + ":00");
        }
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            yVals1.add(new BarEntry(new float[]{0f, 0f}, i));
        }
        BarDataSet set1 = new BarDataSet(yVals1, "");
        set1.setBarSpacePercent(35F);
        set1.setColors(new int[]{Color.rgb(139, 176, 72), Color.rgb(73, 142, 255)});
        set1.setStackLabels(new String[]{"", ""});
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        data.setDrawValues(false);
        mBarChart.setData(data);
    }

    //bar图的样式设置
    private void barChartAttributeSetting(BarChart barChart, int maxvalue) {
        barChart.getXAxis().setTextColor(Color.WHITE);
        barChart.getXAxis().setLabelsToSkip(0);
        barChart.setMaxVisibleValueCount(maxvalue);
        barChart.setDrawBarShadow(false);
        Legend mBarChartLegend = barChart.getLegend();
        mBarChartLegend.setEnabled(false);
        mBarChartLegend.setFormSize(8f);
        mBarChartLegend.setTextColor(Color.WHITE);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis leftAxis = barChart.getAxisLeft();
        YAxis rightAxis = barChart.getAxisRight();
        leftAxis.setStartAtZero(true);
        rightAxis.setStartAtZero(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(10f);
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setTextSize(10f);
        leftAxis.setAxisMaxValue(60f);
        rightAxis.setAxisMaxValue(60f);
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

    private void initViews(View view) {
        pieChart = (PieChart) view.findViewById(R.id.chart1);
        mBarChart = (BarChart) view.findViewById(R.id.chart2);
        headBarChart = (BarChart) view.findViewById(R.id.headchart);
    }

    //饼图的数据安装
    private void pieChartDataSetting() {
        PieData pieData = getPieData(new float[]{0f, 100F});
        pieChart.setData(pieData);
        pieChart.invalidate();

    }

    //饼图的数据设置
    private PieData getPieData(float[] pen) {
        ArrayList<String> xValues = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            xValues.add("");
        }
        ArrayList<Entry> yValues = new ArrayList<Entry>();
        for (int i = 0; i < pen.length; i++) {
            yValues.add(new Entry(pen[i], i));
        }
        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(0f);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.rgb(139, 176, 72));
        colors.add(Color.rgb(73, 142, 255));
        pieDataSet.setColors(colors);
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px);
        PieData pieData = new PieData(xValues, pieDataSet);
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(0f);
        pieData.setValueTextColor(Color.BLACK);
        return pieData;
    }

    //饼图的样式设置
    private void pieChartAttributeSetting() {
        pieChart.setDescription("");
        pieChart.setUsePercentValues(true);
        pieChart.setHoleRadius(140F);
        pieChart.setTransparentCircleRadius(0f);
        pieChart.setHoleColor(Color.rgb(29, 48, 79));
        pieChart.setCenterTextColor(Color.WHITE);
        pieChart.setHoleRadius(82F);
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setUsePercentValues(true);
        pieChart.setCenterTextSize(22f);
        Legend mLegend = pieChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        mLegend.setForm(Legend.LegendForm.SQUARE);
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);
        mLegend.setEnabled(false);
        pieChart.animateXY(1000, 1000);
        pieChart.setTouchEnabled(false);
        pieChart.setUsePercentValues(true);
        pieChart.setLogEnabled(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
