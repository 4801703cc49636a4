/*
 * Compares snoring statistics between recorded nights sorted by a flag in the file name into a
 * not-active and an active group, for a chosen number of the newest nights. onViewCreated binds
 * the views, registers a receiver and calls resetNumList, whose worker thread sorts the paths and
 * posts message 2. The handler then builds the picker and calls goXRecord, whose worker runs
 * XRecordThread to fill the shared totals, level sums, peak and index fields, then posts message
 * 1. On the main thread, message 1 draws two stacked bar charts, the peak and index reductions,
 * and the 27-cell table via setText.
 */
package com.norlanor.nitetronic.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.core.AbstractWheelPicker;
import com.aigestudio.wheelpicker.view.WheelCrossPicker;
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
import com.norlanor.nitetronic.helper.Sleep_snoring_data_array_helper;
import com.norlanor.nitetronic.helper.FileUtil;
import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.ui.bottommenu.StateFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompareFragment extends StateFragment implements View.OnClickListener {

	private LinearLayout notActiveRecord;
	private LinearLayout activeRecord;

	/**
	 * Filled only by reverseFilePathList, newest first after the reversal there, and cleared by
	 * resetNumList before each refill.
	 */
	List<String> notActivePath = new ArrayList<String>();
	List<String> activePath = new ArrayList<String>();

	/**
	 * Seconds summed over counted nights of the not-active group; the fields ending in 1 hold the
	 * same for the active group, and setData divides both by 3600 and by the night count.
	 */
	float snoreCountTime = 0;
	float sleepCountTime = 0;

	float snoreCountTime1 = 0;
	float sleepCountTime1 = 0;

	/**
	 * Gives one decimal; setData swaps a comma for a dot before parsing, so a locale with a
	 * decimal comma still parses, e.g. 7.46 is formatted to "7,5" and parsed as 7.5.
	 */
	DecimalFormat decimalFormat = new DecimalFormat(".0");
	
	private BarChart mBarChart1, mBarChart2;
	/**
	 * Number of nights per group to compare, with 0 meaning every file; onSaveState saves it from
	 * the button text and onRestoreState reads it back.
	 */
	private int chooseCompareNo = 0;
	private Context context;

	TextView fiveRec;
	TextView tenRec;
	TextView lessSnore;

	/**
	 * Cells 0-5 hold the not-active level 1-5 percentages and their total, 6-11 the active ones,
	 * 12-17 and 18-23 the weighted values for each group, 24-25 the rounded indexes and 26 the
	 * index reduction.
	 */
	private TextView[] textViews = new TextView[27];
	private int[] ids = new int[27];
	
	private WheelCrossPicker curvedPicker;
	private Button btnObtainCurved;
	private String dataCurved;
	
	public List<String> sifFileAboultPaths;
	
	private TextView peakTx;
	private TextView peakTx1;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView;

		rootView = inflater.inflate(R.layout.compare_fragment_andy, container,
				false);

		// Must be assigned before initWidgets runs in onViewCreated, and must keep the same 27
		// entries in the order textViews expects.
		ids = new int[] { R.id.line1_tv1, R.id.line2_tv1, R.id.line3_tv1,
				R.id.line4_tv1, R.id.line5_tv1, R.id.line6_tv1, R.id.line1_tv2,
				R.id.line2_tv2, R.id.line3_tv2, R.id.line4_tv2, R.id.line5_tv2,
				R.id.line6_tv2, R.id.line1_tv4, R.id.line2_tv4, R.id.line3_tv4,
				R.id.line4_tv4, R.id.line5_tv4, R.id.line6_tv4, R.id.line1_tv5,
				R.id.line2_tv5, R.id.line3_tv5, R.id.line4_tv5, R.id.line5_tv5,
				R.id.line6_tv5, R.id.tv_avg_index_true, R.id.siitrue,
				R.id.tv_eff_with_false

		};
		
		// Read later by reverseFilePathList on a worker thread; the broadcast receiver replaces
		// this list when a record is removed.
		sifFileAboultPaths = new FileUtil(context).filterSif();
		return rootView;
	}

	/**
	 * With 0 or 1 files the picker gets two identical entries and no listener, so nothing can be
	 * picked; with more it lists "1" to localFileNum, e.g. 3 gives "1","2","3", and a pick hides
	 * the picker and starts a new comparison over that many nights.
	 */
	private void fileComparePicker() {	
		List<String> datasets = new ArrayList<>();
		if(localFileNum == 0){
			datasets.add("0");
			datasets.add("0");
			curvedPicker.setData(datasets);
		}else if(localFileNum == 1){
			datasets.add("1");
			datasets.add("1");
			curvedPicker.setData(datasets);
		}else{
			for (int i = 1; i <= localFileNum; i++) {
				datasets.add("" + i);
			}
			curvedPicker.setData(datasets);
			curvedPicker.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
				@Override
				public void onWheelScrollStateChanged(int state) {
				}
				@Override
				public void onWheelSelected(int index, String data) {
					dataCurved = data;
					btnObtainCurved.setText(data);
					chooseCompareNo = Integer.parseInt(data);
					curvedPicker.setVisibility(View.GONE);
					goXRecord(Integer.parseInt(data));
				}
			});
		}
	}	
	

	/**
	 * Must run before setText or the handler touch any of these views; it reads ids, which
	 * onCreateView sets first.
	 */
	private void initWidgets(View rootView) {
		notActiveRecord = (LinearLayout) rootView
				.findViewById(R.id.notactiverecord);
		activeRecord = (LinearLayout) rootView.findViewById(R.id.activerecord);
		mBarChart1 = (BarChart) rootView.findViewById(R.id.barchart1);
		mBarChart2 = (BarChart) rootView.findViewById(R.id.barchart2);
		fiveRec = (TextView) rootView.findViewById(R.id.fiveRec);
		tenRec = (TextView) rootView.findViewById(R.id.tenRec);
		lessSnore = (TextView) rootView.findViewById(R.id.lessSnore);

		curvedPicker = (WheelCrossPicker) rootView.findViewById(R.id.main_wheel_curved);
		btnObtainCurved = (Button) rootView.findViewById(R.id.main_obtain_curved_btn);
		btnObtainCurved.setOnClickListener(this);
		
		for (int i = 0; i < textViews.length; i++) {
			textViews[i] = (TextView) rootView.findViewById(ids[i]);
		}

		peakTx = (TextView) rootView.findViewById(R.id.peak); 
		peakTx1 = (TextView) rootView.findViewById(R.id.peak1); 
		L_datestr = (TextView) rootView.findViewById(R.id.L_datestr); 
		L_datestr1 = (TextView) rootView.findViewById(R.id.L_datestr1); 
		R_datestr = (TextView) rootView.findViewById(R.id.R_datestr); 
		R_datestr1 = (TextView) rootView.findViewById(R.id.R_datestr1); 
		
	}

	@Override
	public void onClick(View v) {
		// With no files the button is disabled and no comparison starts; with one file it compares
		// one night at once; with more it only shows the picker and waits for a pick.
		int id = v.getId();
		switch (id) {
		case R.id.main_obtain_curved_btn:
			if(localFileNum == 0){
				btnObtainCurved.setEnabled(false);
				btnObtainCurved.setText("0");
			}else if(localFileNum == 1){
				btnObtainCurved.setEnabled(false);
				btnObtainCurved.setText("1");
				goXRecord(1);
			}else{
				btnObtainCurved.setEnabled(true);
				curvedPicker.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		// Runs after every click, including when goXRecord has only started its worker, so it may
		// show the values from the previous run until the worker's message shows the new ones.
		setText();
	}

	/**
	 * Each level sum from XRecordThread is divided by slot 6, the count of counted nights, to give
	 * an average percentage per level, rounded to two decimals; e.g. level 1 summing 30 over 2
	 * nights shows 15.0%.
	 */
	private void setText() {
		float total = 0;
		float divider_off = snoringlevel_off[6];
		float atemp = snoringlevel_off[1] / divider_off;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		textViews[0].setText(atemp + "%");

		atemp = snoringlevel_off[2] / divider_off;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		textViews[1].setText(atemp + "%");

		atemp = snoringlevel_off[3] / divider_off;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		textViews[2].setText(atemp + "%");

		atemp = snoringlevel_off[4] / divider_off;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		textViews[3].setText(atemp + "%");

		atemp = snoringlevel_off[5] / divider_off;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		total = Math.round(100 * total) / (float) 100;
		textViews[4].setText(atemp + "%");
		textViews[5].setText(total + "%");

		total = 0;
		float divider_on = snoringlevel_on[6];
		atemp = snoringlevel_on[1] / divider_on;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		textViews[6].setText(atemp + "%");

		atemp = snoringlevel_on[2] / divider_on;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		textViews[7].setText(atemp + "%");

		atemp = snoringlevel_on[3] / divider_on;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		textViews[8].setText(atemp + "%");

		atemp = snoringlevel_on[4] / divider_on;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		textViews[9].setText(atemp + "%");

		atemp = snoringlevel_on[5] / divider_on;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		total = Math.round(100 * total) / (float) 100;
		textViews[10].setText(atemp + "%");
		textViews[11].setText(total + "%");

		// The weighted cells are computed from the rounded strings just written, not from the
		// arrays; the factors 0.1, 0.2, 0.5, 0.8 and 1 match the weight array used in
		// XRecordThread, e.g. 15.0% gives 1.5.
		total = 0;
		atemp = Float.parseFloat(textViews[0].getText().toString().replace("%",
				""))
				* 0.1f;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		textViews[12].setText("" + atemp);

		atemp = Float.parseFloat(textViews[1].getText().toString().replace("%",
				""))
				* 0.2f;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		textViews[13].setText("" + atemp);

		atemp = Float.parseFloat(textViews[2].getText().toString().replace("%",
				""))
				* 0.5f;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		textViews[14].setText("" + atemp);

		atemp = Float.parseFloat(textViews[3].getText().toString().replace("%",
				""))
				* 0.8f;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		textViews[15].setText("" + atemp);

		atemp = Float.parseFloat(textViews[4].getText().toString().replace("%",
				""))
				* 1f;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		total = Math.round(100 * total) / (float) 100;
		textViews[16].setText("" + atemp);
		textViews[17].setText("" + total);

		total = 0;
		atemp = Float.parseFloat(textViews[6].getText().toString().replace("%",
				""))
				* 0.1f;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		textViews[18].setText("" + atemp);

		atemp = Float.parseFloat(textViews[7].getText().toString().replace("%",
				""))
				* 0.2f;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		textViews[19].setText("" + atemp);

		atemp = Float.parseFloat(textViews[8].getText().toString().replace("%",
				""))
				* 0.5f;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		textViews[20].setText("" + atemp);

		atemp = Float.parseFloat(textViews[9].getText().toString().replace("%",
				""))
				* 0.8f;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		textViews[21].setText("" + atemp);

		atemp = Float.parseFloat(textViews[10].getText().toString().replace("%",
				""))
				* 1f;
		atemp = Math.round(100 * atemp) / (float) 100;
		total += atemp;
		total = Math.round(100 * total) / (float) 100;
		textViews[22].setText("" + atemp);
		textViews[23].setText("" + total);

		// The weighted totals are rounded again to one decimal for the index cells, e.g. 3.47
		// shows as 3.5.
		float a = Float.parseFloat(textViews[17].getText().toString());
		float b = Float.parseFloat(textViews[23].getText().toString());

		a = Math.round(10 * a) / (float) (10);
		b = Math.round(10 * b) / (float) (10);

		textViews[24].setText("" + a);
		textViews[25].setText("" + b);

		// The total percentages appear once more as whole numbers, e.g. 12.6% shows as 13%.
		fiveRec.setText(Math.round(Float.parseFloat(textViews[5].getText()
				.toString().replace("%", ""))) + "%");
		tenRec.setText(Math.round(Float.parseFloat(textViews[11].getText()
				.toString().replace("%", ""))) + "%");

		float f = Float.parseFloat(textViews[5].getText().toString()
				.replace("%", ""));
		float t = Float.parseFloat(textViews[11].getText().toString()
				.replace("%", ""));
		// Shows the drop of the active total relative to the not-active one, or NA when the
		// not-active value is zero or lower; e.g. f 40 and t 30 give -25%.
		if (f == 0 || f < t) {
			lessSnore.setText("NA");
		} else {
			lessSnore.setText("-" + Math.round((f - t) * 100 / f) + "%");
		}

		f = Float.parseFloat(textViews[17].getText().toString());
		t = Float.parseFloat(textViews[23].getText().toString());
		if (f == 0 || f < t) {
			textViews[26].setText("NA");
		} else {
			textViews[26].setText("-" + Math.round((f - t) * 100 / f) + "%");
		}

	}

	/**
	 * Static, so it is shared by every instance; reverseFilePathList sets it to the larger of the
	 * two group sizes.
	 */
	public static int localFileNum = 0;

	/**
	 * Slots 0-5 sum each night's per-level percentages and slot 6 holds the night count; slot 6
	 * starts at 1, so setText before the first run divides zeros by 1 and shows 0.0%.
	 */
	private float[] snoringlevel_off = { 0, 0, 0, 0, 0, 0, 1 };
	private float[] snoringlevel_on = { 0, 0, 0, 0, 0, 0, 1 };
	
    /**
     * The not-active side keeps the highest night index in index, and the active side keeps the
     * lowest nonzero one in index1, which starts at 200 so any lower night index replaces it.
     */
    float peak = 0;
    float peak1 = 0;
    float singleIndex = 0;
    float singleIndex1 = 0;
    float index = 0;
    float index1 = 200;
	int realCount;
	int realCount1;
	String datestr;
	String datestr1;

	/**
	 * Runs on a worker thread; being synchronized, overlapping calls from goXRecord run one after
	 * another, and each writes the shared fields that the handler then reads.
	 */
	private synchronized void XRecordThread(int compCount) {

		int notActiveSize = notActivePath.size();
		int activeSize = activePath.size();

		realCount = 0;
		realCount1 = 0;

		snoreCountTime = 0;
		sleepCountTime = 0;

		snoreCountTime1 = 0;
		sleepCountTime1 = 0;

		// Each run starts from its own level sums and extremes: levels 0 to 5 are cleared here,
		// not by setText, so showing the table again does not zero it; slot 6 is set below.
		for (int i = 0; i < 6; i++) {
			snoringlevel_off[i] = 0;
			snoringlevel_on[i] = 0;
		}
		index = 0;
		index1 = 200;
		peak = 0;
		peak1 = 0;

		float base = 0;
		float base1 = 200;
		float temp;
		float temp1;
		float[] weight = new float[7];
		weight[0] = 0f;
		weight[1] = 0.1f;
		weight[2] = 0.2f;
		weight[3] = 0.5f;
		weight[4] = 0.8f;
		weight[5] = 1f;
		weight[6] = 0f;
		
		SifBean sifBean;
		int singleSleepTime = 0;
		
		for (int i = 0; i < notActiveSize; i++) {

			// Stops after compCount counted nights; with compCount 0, as before the first pick,
			// every file is read.
			if (compCount != 0 && realCount == compCount) {
				break;
			}

			try {
				sifBean = new FileReaderHelper().ReadSifData(notActivePath.get(i));
			} catch (Exception e) {
				continue;
			}
			
			// Takes the text between "sifData/" and the first "_" of the path; its first six
			// characters later become "20" plus three two-character groups joined by "/".
			String date = notActivePath
					.get(i)
					.substring(notActivePath.get(i).indexOf("sifData/") + 8,
							notActivePath.get(i).indexOf("_"));

			try {
				// A night whose sleep time does not parse is skipped entirely, so it neither
				// counts nor sets the peak.
				singleSleepTime = Integer.parseInt(sifBean.getSLEEPING_TIME());
			} catch (Exception e) {
				continue;
			}

			// Only nights longer than 1800 s (30 minutes) count toward the totals, the level
			// percentages, realCount and the peak below.
			if (singleSleepTime > 1800) {
				singleIndex = 0;
				snoreCountTime += Integer.parseInt(sifBean.getSNORING_TIME());
				sleepCountTime += singleSleepTime;
				realCount++;

				// Braces are stripped and the result split on commas; entry 0 is skipped, and each
				// later entry gives its level from the first two characters with "=" removed and
				// its seconds from character 2 on, e.g. "1=120" is 120 s at level 1.
				String tm = Sleep_snoring_data_array_helper.Pross(sifBean.getSLEEPING_SNORING_DATA_ARRAY())
						.trim();

				String[] count_array = tm.replace("{", "").replace("}", "")
						.split(",");
				for (int j = 1; j < count_array.length; j++) {
					float temp_off = Float
							.parseFloat(count_array[j].trim().substring(2,
									count_array[j].trim().length()));
					int no = Integer.parseInt(count_array[j].trim()
							.substring(0, 2).replace("=", ""));

					// For a 3600 s night, 120 s at level 1 adds about 3.33 to slot 1 and 0.33 to
					// this night's index; a level number outside 0-6 would fall outside the weight
					// array.
					singleIndex += temp_off / singleSleepTime * 100
							* weight[no];
					snoringlevel_off[no] += temp_off / singleSleepTime * 100;
				}
				if (singleIndex > index) {
					index = singleIndex;
				}
			}

			// For a night of 1800 s or less, singleIndex still holds the value from the last
			// counted night, but such a night does not set the peak.
			try {
				// Ranks nights by snoring percentage plus the night's index, e.g. 900 s of 3600 is
				// 25 and an index of 10 gives 35, while peak keeps only the 25.
				temp = Float.parseFloat(sifBean.getSNORING_TIME())
						/ singleSleepTime * 100 + singleIndex;
			} catch (Exception e) {
				continue;
			}
		
			// base starts at 0, so the first counted night with a positive score sets the peak and
			// its date, and later nights replace it only with a higher score.
			if (singleSleepTime > 1800 && temp > base) {
				base = temp;
				peak = Float.parseFloat(sifBean.getSNORING_TIME())
						/ singleSleepTime * 100;
				datestr = "20" + date.substring(0, 2) + "/"
						+ date.substring(2, 4) + "/"
						+ date.substring(4, 6);
			}
		}
		// Written after the loop, so setText divides by the number of nights actually counted, not
		// by the number of files read.
		snoringlevel_off[6] = realCount;
		
		for (int i = 0; i < activeSize; i++) {
			if (compCount != 0 && realCount1 == compCount) {
				break;
			}
			try {
				sifBean = new FileReaderHelper().ReadSifData(activePath.get(i));
			} catch (Exception e) {
				continue;
			}
			
			
			String date1 = activePath
					.get(i)
					.substring(activePath.get(i).indexOf("sifData/") + 8,
							activePath.get(i).indexOf("_"));

			try {
				singleSleepTime = Integer.parseInt(sifBean.getSLEEPING_TIME());
			} catch (Exception e) {
				continue;
			}
			if (singleSleepTime > 1800) {
				singleIndex1 = 0;
				snoreCountTime1 += Integer.parseInt(sifBean
						.getSNORING_TIME());
				sleepCountTime1 += singleSleepTime;
				realCount1++;

				String tm = Sleep_snoring_data_array_helper.Pross(sifBean.getSLEEPING_SNORING_DATA_ARRAY())
						.trim();

				String[] count_array = tm.replace("{", "").replace("}", "")
						.split(",");
				for (int j = 1; j < count_array.length; j++) {
					float temp_on = Float.parseFloat(count_array[j].trim()
							.substring(2, count_array[j].trim().length()));
					int no = Integer.parseInt(count_array[j].trim()
							.substring(0, 2).replace("=", ""));
					singleIndex1 += temp_on / singleSleepTime * 100
							* weight[no];
					snoringlevel_on[no] += temp_on / singleSleepTime * 100;
				}
				// A night with zero weighted index leaves index1 unchanged, so the minimum is
				// taken over nights that had some weighted snoring.
				if (singleIndex1 == 0) {

				} else if (singleIndex1 < index1) {
					index1 = singleIndex1;

				}
			}
			try {
				temp1 = Float.parseFloat(sifBean.getSNORING_TIME())
						/ singleSleepTime * 100 + singleIndex1;
			} catch (Exception e) {
				continue;
			}
			// The mirror of the not-active side: the lowest score below the starting 200 sets
			// peak1 and the active date.
			if (singleSleepTime > 1800 && temp1 < base1) {
				base1 = temp1;
				peak1 = Float.parseFloat(sifBean.getSNORING_TIME()) / singleSleepTime * 100;
				datestr1 = "20" + date1.substring(0, 2) + "/"
						+ date1.substring(2, 4) + "/"
						+ date1.substring(4, 6);
			}
		}
		snoringlevel_on[6] = realCount1;
	}

	/**
	 * Created with no Looper argument, so it handles messages on the thread that builds the
	 * fragment; message 1 follows a comparison and message 2 follows a path refresh.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				barChartConf(mBarChart1, snoreCountTime, sleepCountTime, realCount,
						Color.rgb(176, 59, 60));
				barChartConf(mBarChart2, snoreCountTime1, sleepCountTime1, realCount1,
						Color.rgb(139, 176, 72));
				// Uses the same NA rule as the table; the date labels change only when a reduction
				// is shown.
				if(peak == 0 || peak < peak1){
					peakTx.setText("NA");
				}else{
					peakTx.setText("-" + (Math.round((peak - peak1) * 100 / peak)) + "%");
					L_datestr.setText(datestr);
					L_datestr1.setText(datestr1);
				}
				
				if(index == 0 || index < index1){
					peakTx1.setText("NA");
				}else{
					// Both indexes are rounded to two decimals before the reduction, e.g. 8.0 and
					// 6.0 give -25%.
					index = Math.round(index * 100) / (float)100;
					index1 = Math.round(index1 * 100) / (float)100;
					peakTx1.setText("-" + (Math.round((index - index1) * 100 / index)) + "%");
					// index and index1 return to 0 and 200 here, and XRecordThread resets them
					// before each comparison.
					index = 0;
					index1 = 200;
					R_datestr.setText(datestr);
					R_datestr1.setText(datestr1);
					
				}
				setText();
			}else if (msg.what == 2) {
				// After a refresh the picker is rebuilt and the comparison is rerun with the kept
				// count; with no files it runs with 0 over two empty lists, which leaves every
				// total at zero.
				fileComparePicker();
				if(localFileNum == 0){
					btnObtainCurved.setText("0");
					goXRecord(0);
				}else{
					btnObtainCurved.setText(""+chooseCompareNo);
					goXRecord(chooseCompareNo);
				}
			}
		};
	};

	/**
	 * The two containers are emptied on the main thread before the worker starts, and the charts
	 * refresh only when its message 1 arrives.
	 */
	private void goXRecord(final int compCount) {

		notActiveRecord.removeAllViews();
		activeRecord.removeAllViews();
		new Thread(new Runnable() {

			@Override
			public void run() {
				XRecordThread(compCount);
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * Reverses sifFileAboultPaths in place, then sorts each path by the text starting 9 characters
	 * after "_LEGACY" and ending 2 before ".sif"; "0" and "1" pick a group, and any other value
	 * puts the path in neither. The contains checks stop duplicates when this runs again without
	 * resetNumList clearing the lists, as from onRestoreState.
	 */
	public synchronized void reverseFilePathList() {
		if (sifFileAboultPaths.size() != 0) {
			Collections.reverse(sifFileAboultPaths);

			// the flag in the file name sorts records into not active ("0") and active ("1")
			for (String pat : sifFileAboultPaths) {
				if (pat.substring(pat.indexOf("_LEGACY") + 9,
						pat.indexOf(".sif") - 2).equals("0")) {
					if (!notActivePath.contains(pat)) {
						notActivePath.add(pat);
					}
				} else if ((pat.substring(
						pat.indexOf("_LEGACY") + 9,
						pat.indexOf(".sif") - 2).equals("1")) && !activePath.contains(pat)) {
					activePath.add(pat);
				}
			}
			// The picker offers up to the larger group's size, so a pick can exceed the smaller
			// group, whose loop then stops at its own end.
			if (notActivePath.size() >= activePath.size()) {
				localFileNum = notActivePath.size();
			} else {
				localFileNum = activePath.size();
			}
		} else {
			localFileNum = 0;
		}
	}

	/**
	 * Builds one stacked bar whose lower part is average snoring hours per night and whose upper
	 * part is the rest of the sleep; e.g. 7200 s snoring and 50400 s sleep over 2 nights give 1.0
	 * and 7.0, stacked as 1.0 and 6.0.
	 */
	private void setData(BarChart barChart, float snoreTime,
			float sleepTime, int count, int color) {
		
		ArrayList<String> xVals = new ArrayList<String>();
		xVals.add("");

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		float val = 0, val1 = 0;

		// With no counted nights both parts are 0 rather than a division by zero.
		if (count == 0) {

			val = 0;
			val1 = 0;
		} else {

			val = Float.parseFloat(decimalFormat.format(
					snoreTime / 3600 / count).replace(",", "."));
			val1 = Float.parseFloat(decimalFormat.format(
					sleepTime / 3600 / count).replace(",", "."));
		}
		yVals1.add(new BarEntry(new float[] { val, val1 - val }, 0));

		BarDataSet set1 = new BarDataSet(yVals1, "");
		set1.setBarSpacePercent(35f);
		int[] colors = new int[] { color, Color.rgb(73, 142,
				255) };
		set1.setColors(colors);
		set1.setStackLabels(new String[] { "", "" });

		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);
		data.setValueTextSize(10f);
		data.setDrawValues(false);

		barChart.setData(data);
		barChart.setDescription("");
		barChart.setTouchEnabled(false);
		barChart.invalidate();

	}

	/**
	 * Fixes both axes from 0 to 12 hours, so averages above 12 run past the top, then hands the
	 * data to setData.
	 */
	public void barChartConf(BarChart barChart, float snoreTime,
			float sleepTime, int count, int color) {

		barChart.setMaxVisibleValueCount(12);
		barChart.setDrawBarShadow(false);

		Legend mBarChartLegend = barChart.getLegend();
		mBarChartLegend.setEnabled(false);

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

		leftAxis.setAxisMaxValue(12f);
		rightAxis.setAxisMaxValue(12f);

		barChart.setLogEnabled(false);

		setData(barChart, snoreTime, sleepTime, count, color);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onViewCreated, so each view lifetime registers and
		// unregisters once.
		context.unregisterReceiver(recordChangeBroadReceiver);
	}
	
	private TextView L_datestr;
	private TextView L_datestr1;
	private TextView R_datestr;
	private TextView R_datestr1;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initWidgets(view);
		// A "removeOneRecord" broadcast makes the receiver reload the file list and rerun
		// resetNumList.
		IntentFilter filter = new IntentFilter("removeOneRecord");
		context.registerReceiver(recordChangeBroadReceiver, filter);
		resetNumList();
	}

	BroadcastReceiver recordChangeBroadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("removeOneRecord")){
				sifFileAboultPaths = new FileUtil(context).filterSif();
				resetNumList();
			}
		}
	
	};
	
	/**
	 * The lists are cleared on the calling thread before the worker refills them, so a comparison
	 * run in between sees empty groups.
	 */
	public synchronized void resetNumList() {
		activePath.clear();
		notActivePath.clear();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				reverseFilePathList();
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			}
		}).start();		
	}
	
	@Override
	public void onRestoreState(Bundle saveInstanceState) {
		// Reads 0 if no count was saved, and sorts the paths on the calling thread without posting
		// message 2.
		this.chooseCompareNo = saveInstanceState.getInt("chooseCompareNo");
		reverseFilePathList();
	}

    
	@Override
	public void onSaveState(Bundle outState) {
		// The code only sets the button text to numbers, so parseInt receives the last shown
		// count; an empty text saves nothing.
		if(!TextUtils.isEmpty(btnObtainCurved.getText().toString())){
			outState.putInt("chooseCompareNo", Integer.parseInt(btnObtainCurved.getText().toString()));
		}
	}	

	/**
	 * Clears only the four time totals; counts, level sums, peaks and indexes keep their values
	 * until the next XRecordThread run.
	 */
	public void settoZero() {
    	
			snoreCountTime1 = 0;
			snoreCountTime = 0;
			sleepCountTime1 = 0;
			sleepCountTime = 0;
    }
    
}
