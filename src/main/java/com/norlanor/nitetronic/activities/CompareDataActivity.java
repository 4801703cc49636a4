/*
 * Compares sleep records split into two groups by a flag in each file path, showing per-group
 * snoring averages, per-level percentages, weighted indexes and relative reductions. A background
 * thread started in onCreate sorts the record paths into notActivePath and activePath, then sends
 * message 2. On that message the handler builds the count picker and starts XRecordThread on
 * another thread, which reads each record and fills the shared totals, level arrays, peaks and
 * dates before sending message 1. The handler then draws both stacked bar charts and the peak
 * texts, and calls setText to fill the 27 table cells. Picking a count on the wheel reruns the
 * same path, limited to that many qualifying nights.
 */
package com.norlanor.nitetronic.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("HandlerLeak")
public class CompareDataActivity extends Activity implements View.OnClickListener {
	/**
	 * Counts of nights longer than 3600 s used from notActivePath and activePath respectively;
	 * each stops its loop in XRecordThread once it equals a non-zero compCount.
	 */
	int realCount, realCount1;
	/**
	 * Summed snoring and sleeping seconds of the counted nights per group; setData divides them by
	 * 3600 and by the count to get average hours per night.
	 */
	float snoreCountTime = 0, sleepCountTime = 0, snoreCountTime1 = 0, sleepCountTime1 = 0;
	/**
	 * Pattern with one forced decimal, so 2.46 formats as "2.5" and 0.46 as ".5", which
	 * Float.parseFloat still reads.
	 */
	DecimalFormat decimalFormat = new DecimalFormat(".0");
	private WheelCrossPicker curvedPicker;
	private Button btnObtainCurved;
	private String dataCurved;
	private BarChart mBarChart1, mBarChart2; // declaring ui
	private LinearLayout activeRecord, notActiveRecord;
	/**
	 * A value of 0 means every record, because the loops in XRecordThread only stop on the count
	 * when it is non-zero.
	 */
	private int chooseCompareNo = 0;
	/**
	 * The off array belongs to notActivePath and the on array to activePath. Slots 0 to 5 collect
	 * per-level percentages summed over counted nights, and slot 6 holds the night count that
	 * setText divides by; the initial 1 gives a defined divisor before any comparison has run.
	 */
	private float snoringlevel_off[] = { 0, 0, 0, 0, 0, 0, 1 }, snoringlevel_on[] = { 0, 0, 0, 0, 0, 0, 1 };
	/**
	 * Cells are bound in the order of ids: 0-5 off-group level averages and their total, 6-11 the
	 * same for the on group, 12-17 and 18-23 their weighted values and totals, 24-25 the rounded
	 * weighted totals, 26 the weighted reduction.
	 */
	private TextView textViews[] = new TextView[27];
	private int ids[] = new int[27];
	public List<String> sifFileAboultPaths;
	/**
	 * Size of the larger of the two path lists, set by reverseFilePathList; being static, it is
	 * shared by every instance of this activity.
	 */
	public static int localFileNum = 0;
	List<String> notActivePath = new ArrayList<String>();
	List<String> activePath = new ArrayList<String>();
	private TextView peakTx, peakTx1, L_datestr, R_datestr, L_datestr1, R_datestr1;
	TextView fiveRec, tenRec, lessSnore;
	/**
	 * index ends as the largest and index1 as the smallest non-zero weighted index of a
	 * comparison, so index1 starts at 200 as a ceiling; peak and peak1 are the snoring percents of
	 * the highest- and lowest-scoring nights.
	 */
	float peak = 0, peak1 = 0, singleIndex = 0, singleIndex1 = 0, index = 0, index1 = 200;
	String datestr, datestr1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compare_fragment_andy);
		ids = new int[] { R.id.line1_tv1, R.id.line2_tv1, R.id.line3_tv1, R.id.line4_tv1, R.id.line5_tv1,
				R.id.line6_tv1, R.id.line1_tv2, R.id.line2_tv2, R.id.line3_tv2, R.id.line4_tv2, R.id.line5_tv2,
				R.id.line6_tv2, R.id.line1_tv4, R.id.line2_tv4, R.id.line3_tv4, R.id.line4_tv4, R.id.line5_tv4,
				R.id.line6_tv4, R.id.line1_tv5, R.id.line2_tv5, R.id.line3_tv5, R.id.line4_tv5, R.id.line5_tv5,
				R.id.line6_tv5, R.id.tv_avg_index_true, R.id.siitrue, R.id.tv_eff_with_false };

		sifFileAboultPaths = new FileUtil(this).filterSif();

		notActiveRecord = (LinearLayout) findViewById(R.id.notactiverecord);
		activeRecord = (LinearLayout) findViewById(R.id.activerecord);

		mBarChart1 = (BarChart) findViewById(R.id.barchart1);
		mBarChart2 = (BarChart) findViewById(R.id.barchart2);

		fiveRec = (TextView) findViewById(R.id.fiveRec);
		tenRec = (TextView) findViewById(R.id.tenRec);
		lessSnore = (TextView) findViewById(R.id.lessSnore);

		curvedPicker = (WheelCrossPicker) findViewById(R.id.main_wheel_curved);
		btnObtainCurved = (Button) findViewById(R.id.main_obtain_curved_btn);
		btnObtainCurved.setOnClickListener(this);
		for (int i = 0; i < textViews.length; i++) {
			textViews[i] = (TextView) findViewById(ids[i]);
		}
		peakTx = (TextView) findViewById(R.id.peak);
		peakTx1 = (TextView) findViewById(R.id.peak1);
		L_datestr = (TextView) findViewById(R.id.L_datestr);
		L_datestr1 = (TextView) findViewById(R.id.L_datestr1);
		R_datestr = (TextView) findViewById(R.id.R_datestr);
		R_datestr1 = (TextView) findViewById(R.id.R_datestr1);
		activePath.clear();
		notActivePath.clear();

		// File classification runs off the main thread; message 2 then lets the handler build the
		// picker and start the first comparison, with chooseCompareNo still 0 so every record is
		// used.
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

	/**
	 * Fills the wheel with the choices 1 to localFileNum and attaches the listener that starts a
	 * comparison only when there are at least two. With 0 or 1 records the wheel gets two
	 * identical entries and no listener, and onClick handles those cases instead.
	 */
	private void fileComparePicker() {

		List<String> datasets = new ArrayList<String>();

		if (localFileNum == 0) {
			datasets.add("0");
			datasets.add("0");
			curvedPicker.setData(datasets);
		} else if (localFileNum == 1) {
			datasets.add("1");
			datasets.add("1");
			curvedPicker.setData(datasets);
		} else {
			for (int i = 1; i <= localFileNum; i++) {
				datasets.add(i + "");
			}
			curvedPicker.setData(datasets);

			curvedPicker.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {

				@Override
				public void onWheelSelected(int position, String data) {
					dataCurved = data;
					btnObtainCurved.setText(data);
					chooseCompareNo = Integer.parseInt(data);
					curvedPicker.setVisibility(View.GONE);
					goXRecord(Integer.parseInt(data)); // xRecord
				}

				@Override
				public void onWheelScrollStateChanged(int state) {

				}
			});

		}
	}

	/**
	 * With 0 records the button is only disabled, with 1 it compares one night directly, and
	 * otherwise it reveals the wheel, whose selection starts the comparison.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_obtain_curved_btn) {
			if (localFileNum == 0) {
				btnObtainCurved.setEnabled(false);
				btnObtainCurved.setText("0");

			} else if (localFileNum == 1) {
				btnObtainCurved.setEnabled(false);
				btnObtainCurved.setText("1");
				goXRecord(1);
			} else {
				btnObtainCurved.setEnabled(true);
				curvedPicker.setVisibility(View.VISIBLE);
			}

		}
		// Runs for any click and redraws the table from whatever the level arrays hold at this
		// moment; a finished comparison redraws it again through message 1.
		setText();

	}

	/**
	 * Builds the table in stages, each reading the text written by the previous stage, so the
	 * displayed rounding carries forward. Each level cell is the summed percent divided by the
	 * night count and rounded to two decimals: slot 1 holding 30 over 3 nights shows 10.0%.
	 */
	private void setText() {
		float sum = 0;
		// Slot 6 holds realCount after a comparison, which turns the summed percentages into
		// per-night averages.
		float divider = snoringlevel_off[6];
		float atemp = snoringlevel_off[1] / divider;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		textViews[0].setText(atemp + "%");

		atemp = snoringlevel_off[2] / divider;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		textViews[1].setText(atemp + "%");

		atemp = snoringlevel_off[3] / divider;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		textViews[2].setText(atemp + "%");

		atemp = snoringlevel_off[4] / divider;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		textViews[3].setText(atemp + "%");

		atemp = snoringlevel_off[5] / divider;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		sum = Math.round(sum * 100) / 100f;
		textViews[4].setText(atemp + "%");
		textViews[5].setText(sum + "%");

		sum = 0;
		divider = snoringlevel_on[6];
		atemp = snoringlevel_on[1] / divider;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		textViews[6].setText(atemp + "%");

		atemp = snoringlevel_on[2] / divider;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		textViews[7].setText(atemp + "%");

		atemp = snoringlevel_on[3] / divider;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		textViews[8].setText(atemp + "%");

		atemp = snoringlevel_on[4] / divider;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		textViews[9].setText(atemp + "%");

		atemp = snoringlevel_on[5] / divider;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		sum = Math.round(sum * 100) / 100f;
		textViews[10].setText(atemp + "%");
		textViews[11].setText(sum + "%");

		sum = 0;
		// Weighted cells multiply the shown level averages by 0.1, 0.2, 0.5, 0.8 and 1, the same
		// weights XRecordThread uses for singleIndex; 10.0% at the first level becomes 1.0.
		atemp = Float.parseFloat(textViews[0].getText().toString().replace("%", "")) * 0.1f;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		textViews[12].setText(atemp + "");

		atemp = Float.parseFloat(textViews[1].getText().toString().replace("%", "")) * 0.2f;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		textViews[13].setText(atemp + "");

		atemp = Float.parseFloat(textViews[2].getText().toString().replace("%", "")) * 0.5f;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		textViews[14].setText(atemp + "");

		atemp = Float.parseFloat(textViews[3].getText().toString().replace("%", "")) * 0.8f;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		textViews[15].setText(atemp + "");

		atemp = Float.parseFloat(textViews[4].getText().toString().replace("%", "")) * 1f;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		sum = Math.round(sum * 100) / 100f;
		textViews[16].setText(atemp + "");
		textViews[17].setText(sum + "");

		sum = 0;
		atemp = Float.parseFloat(textViews[6].getText().toString().replace("%", "")) * 0.1f;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		textViews[18].setText(atemp + "");

		atemp = Float.parseFloat(textViews[7].getText().toString().replace("%", "")) * 0.2f;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		textViews[19].setText(atemp + "");

		atemp = Float.parseFloat(textViews[8].getText().toString().replace("%", "")) * 0.5f;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		textViews[20].setText(atemp + "");

		atemp = Float.parseFloat(textViews[9].getText().toString().replace("%", "")) * 0.8f;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		textViews[21].setText(atemp + "");

		atemp = Float.parseFloat(textViews[10].getText().toString().replace("%", "")) * 1f;
		atemp = Math.round(atemp * 100) / 100f;
		sum += atemp;
		sum = Math.round(sum * 100) / 100f;
		textViews[22].setText(atemp + "");
		textViews[23].setText(sum + "");

		float a = Float.parseFloat(textViews[17].getText().toString());
		float b = Float.parseFloat(textViews[23].getText().toString());

		// Weighted totals are shown again with one decimal, so 3.46 becomes 3.5.
		a = Math.round(a * 10) / 10f;
		b = Math.round(b * 10) / 10f;
		textViews[24].setText(a + "");
		textViews[25].setText(b + "");

		fiveRec.setText(Math.round(Float.parseFloat(textViews[5].getText().toString().replace("%", ""))) + "%");// five
		tenRec.setText(Math.round(Float.parseFloat(textViews[11].getText().toString().replace("%", ""))) + "%");// ten

		float f = Float.parseFloat(textViews[5].getText().toString().replace("%", ""));// five
		float t = Float.parseFloat(textViews[11].getText().toString().replace("%", ""));// ten

		// The reduction runs from the off total to the on total and shows NA when the off total is
		// 0 or the on total is higher: 40 and 30 give -25%.
		if (f == 0 || f < t) {
			lessSnore.setText("NA");
		} else {
			lessSnore.setText("-" + Math.round(100 * (f - t) / f) + "%");
		}

		f = Float.parseFloat(textViews[17].getText().toString());
		t = Float.parseFloat(textViews[23].getText().toString());

		System.out.println("ffff:" + f + "tttt" + t);

		// Same reduction rule, applied to the weighted totals in cells 17 and 23.
		if (f == 0 || f < t) {
			textViews[26].setText("NA");
		} else {
			textViews[26].setText("-" + Math.round(100 * (f - t) / f) + "%");
		}

	}

	/**
	 * Runs on a worker thread and leaves its results in fields the handler reads after message 1.
	 * Each group loop reads records in list order until compCount qualifying nights have been
	 * counted, or all of them when compCount is 0; records of 3600 s or less are read but not
	 * counted.
	 */
	private void XRecordThread(int compCount) {

		int notActiveSize = notActivePath.size();
		int activeSize = activePath.size();
		int singleSleepTime = 0;
		realCount = 0;
		realCount1 = 0;
		snoreCountTime = 0;
		sleepCountTime = 0;
		snoreCountTime1 = 0;
		sleepCountTime1 = 0;
		// Each comparison starts from its own sums and extremes: slots 0-5 are cleared here, not
		// by setText, so showing the table again does not zero it. Slot 6 is overwritten below.
		for (int j = 0; j < 6; j++) {
			snoringlevel_off[j] = 0;
			snoringlevel_on[j] = 0;
		}
		index = 0;
		index1 = 200;
		peak = 0;
		peak1 = 0;
		// Ranking thresholds: base rises to the highest score seen, and base1 falls from 200 to
		// the lowest.
		float base = 0, base1 = 200;

		// Weight per level number; levels 0 and 6 add nothing to the weighted index.
		float[] weight = { 0, 0.1f, 0.2f, 0.5f, 0.8f, 1f, 0 };

		for (int i = 0; i < notActiveSize && (compCount == 0 || realCount != compCount); i++) {

			FileReaderHelper sReader = new FileReaderHelper();
			SifBean sifBean = sReader.ReadSifData(notActivePath.get(i));
			// The date is the text after "sifData/" up to the first underscore in the path; its
			// first six characters later form datestr.
			String date = notActivePath.get(i).substring(
					notActivePath.get(i).indexOf("sifData/") + 8,
					notActivePath.get(i).indexOf("_"));

			singleSleepTime = Integer.parseInt(sifBean.getSLEEPING_TIME());

			// Only nights longer than 3600 s add to the totals, to realCount, to the level sums,
			// to singleIndex and to the peak below.
			if (singleSleepTime > 3600) { // less than an hour cannot count
				singleIndex = 0;
				snoreCountTime += Integer.parseInt(sifBean.getSNORING_TIME());
				sleepCountTime += singleSleepTime;
				realCount++;

				String tm = Sleep_snoring_data_array_helper
						.Pross(sifBean.getSLEEPING_SNORING_DATA_ARRAY()).trim();
				// Braces are dropped and the text is split on commas; the loop below starts at j =
				// 1, so the first entry never counts.
				String[] count_array = tm.replace("{", "").replace("}", "")
						.split(",");

				for (int j = 1; j < count_array.length; j++) {

					// Each trimmed entry is read as a two-character key and a value: an entry such
					// as "3=120" gives level 3 and 120. The value as a percent of the night's
					// sleep is added to that level's sum and, times its weight, to singleIndex;
					// 120 of 3600 s at level 3 adds 3.33 and 1.67.
					float temp_off = Float.parseFloat(count_array[j].trim()
							.substring(2, count_array[j].trim().length()));
					int no = Integer.parseInt(count_array[j].trim().substring(
							0, 2).replace("=", ""));
					singleIndex += (temp_off / singleSleepTime * 100)
							* weight[no];
					snoringlevel_off[no] += (temp_off / singleSleepTime * 100);
				}
				System.out.println("singleIndex" + singleIndex);
				if (singleIndex > index) {
					index = singleIndex;
				}

			}

			// The ranking score is the snoring percent plus the weighted index. The highest score
			// of the counted nights sets peak and datestr, and base starts at 0.
			float temp = (Float.parseFloat(sifBean.getSNORING_TIME())
					/ singleSleepTime * 100)
					+ singleIndex;
			// peak
			if (singleSleepTime > 3600 && temp > base) {
				base = temp;
				// peak keeps the plain snoring percent of the top night, not its score.
				peak = (Float.parseFloat(sifBean.getSNORING_TIME())
						/ singleSleepTime * 100);
				// Prefixes "20" to the first two characters and puts slashes after the second and
				// fourth.
				datestr = "20" + date.substring(0, 2) + "/"
						+ date.substring(2, 4) + "/" + date.substring(4, 6);

			}

		}
		// Overwrites whatever level 6 added, so setText divides by the night count.
		snoringlevel_off[6] = realCount;

		// Mirror of the loop above for activePath, except that it looks for minima: the lowest
		// non-zero weighted index and the lowest-scoring night.
		for (int i = 0; i < activeSize && (compCount == 0 || realCount1 != compCount); i++) {

			FileReaderHelper sReader = new FileReaderHelper();
			SifBean sifBean = sReader.ReadSifData(activePath.get(i));
			String date1 = activePath.get(i).substring(
					activePath.get(i).indexOf("sifData/") + 8,
					activePath.get(i).indexOf("_"));

			singleSleepTime = Integer.parseInt(sifBean.getSLEEPING_TIME());

			if (singleSleepTime > 3600) {
				singleIndex1 = 0;
				snoreCountTime1 += Integer.parseInt(sifBean.getSNORING_TIME());
				sleepCountTime1 += singleSleepTime;
				realCount1++;

				String tm = Sleep_snoring_data_array_helper
						.Pross(sifBean.getSLEEPING_SNORING_DATA_ARRAY()).trim();
				String[] count_array = tm.replace("{", "").replace("}", "")
						.split(",");

				for (int j = 1; j < count_array.length; j++) {
					float temp_on = Float.parseFloat(count_array[j].trim()
							.substring(2, count_array[j].trim().length()));
					int no = Integer.parseInt(count_array[j].trim().substring(
							0, 2).replace("=", ""));
					singleIndex1 += (temp_on / singleSleepTime * 100) * weight[no];
					snoringlevel_on[no] += (temp_on / singleSleepTime * 100);
				}
				System.out.println("singleIndex1" + singleIndex1);

				// Nights with no weighted snoring are left out of the minimum; if none qualifies,
				// index1 stays 200.
				if (singleIndex1 != 0 && singleIndex1 < index1) {
					index1 = singleIndex1;

				}

			}

			float temp1 = (Float.parseFloat(sifBean.getSNORING_TIME())
					/ singleSleepTime * 100)
					+ singleIndex1;
			// When no counted night scores under 200, peak1 stays 0 and datestr1 keeps its earlier
			// text.
			if (singleSleepTime > 3600 && temp1 < base1) {

				base1 = temp1;
				peak1 = (Float.parseFloat(sifBean.getSNORING_TIME())
						/ singleSleepTime * 100);
				datestr1 = "20" + date1.substring(0, 2) + "/"
						+ date1.substring(2, 4) + "/" + date1.substring(4, 6);

			}

		}
		snoringlevel_on[6] = realCount1;

	}

	/**
	 * Clears both record layouts on the calling thread, then runs XRecordThread on a new thread
	 * and posts message 1 for the handler to draw the results.
	 */
	private void goXRecord(final int compCount) { // implement a handler and
													// thread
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

	/***** HANDLER MESSAGE CONTROLLER ***/
	private Handler handler = new Handler() {
		// The handler is created with the activity, so this runs on the main thread; message 1
		// draws a finished comparison, and message 2 follows file classification.
		@Override
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			if (msg.what == 1) {

				// The off-group bar is red and the on-group bar green, each stacked under blue for
				// the rest of the night.
				barChartConf(mBarChart1, snoreCountTime, sleepCountTime,
						realCount, Color.rgb(176, 59, 60));

				barChartConf(mBarChart2, snoreCountTime1, sleepCountTime1,
						realCount1, Color.rgb(139, 176, 72));

				// Peak reduction from the off group's highest-scoring night to the on group's
				// lowest: peaks of 20 and 15 give -25%; dates are written only when a reduction is
				// shown.
				if (peak == 0 || peak < peak1) {
					peakTx.setText("NA");
				} else {
					peakTx.setText("-"
							+ Math.round((peak - peak1) * 100 / peak) + "%");
					System.out.println("ppppeak" + peak + "--" + peak1);
					L_datestr.setText(datestr);
					L_datestr1.setText(datestr1);

				}

				if (index == 0 || index < index1) {
					peakTx1.setText("NA");

				} else {

					// Both indexes are rounded to two decimals before the percentage is taken;
					// while index1 is still 200, the check above shows NA unless index reaches
					// 200.
					index = Math.round(index * 100) / 100f;
					index1 = Math.round(index1 * 100) / 100f;
					peakTx1.setText("-"
							+ Math.round((index - index1) * 100 / index) + "%");
					System.out.println("ppppeakindex:" + index + "___" + index1);
					// index and index1 go back to their starting values here, and XRecordThread
					// resets them before each comparison.
					index = 0;
					index1 = 200;
					R_datestr.setText(datestr);
					R_datestr1.setText(datestr1);
				}

				// The table refresh comes last, after XRecordThread has set slot 6 of both level
				// arrays.
				setText();

			} else if (msg.what == 2) {
				// Builds the wheel now that localFileNum is known.
				fileComparePicker();

				if (localFileNum == 0) {

					btnObtainCurved.setText("0");
					goXRecord(0);

				} else {
					btnObtainCurved.setText(chooseCompareNo + "");
					goXRecord(chooseCompareNo);
				}

			}
		};
	};

	/************** ribbon settings ******************************/

	public void reverseFilePathList() {
		// Reverses the shared path list in place, then sorts each path by the text from nine
		// characters after "_LEGACY" to two before ".sif": "0" goes to notActivePath, "1" to
		// activePath, other values are dropped and duplicates are skipped. localFileNum becomes
		// the larger list size, or 0 when there are no paths.
		if (sifFileAboultPaths.size() != 0) {
			Collections.reverse(sifFileAboultPaths);
			for (String pat : sifFileAboultPaths) {
				if (pat.substring(pat.indexOf("_LEGACY") + 9,
						pat.indexOf(".sif") - 2).equals("0")) {
					if (!notActivePath.contains(pat)) {
						notActivePath.add(pat);
						System.out.println("pppppp" + pat);
					}
				} else if (pat.substring(pat.indexOf("_LEGACY") + 9,
						pat.indexOf(".sif") - 2).equals("1")) {
					if (!activePath.contains(pat)) {
						activePath.add(pat);
					}
				}
			}
			if (notActivePath.size() >= activePath.size()) {
				localFileNum = notActivePath.size();
			} else {
				localFileNum = activePath.size();
			}

		} else {
			localFileNum = 0;
		}

	}

	private void setData(BarChart barChart, float snoreCountTime,
			float sleepCountTime, int realCount, int color) {

		ArrayList<String> xVals = new ArrayList<String>();
		xVals.add("");

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		float val, val1;
		// With no counted nights both values are 0, so nothing is divided by the count.
		if (realCount == 0) {
			val = 0;
			val1 = 0;
		} else {
			// Averages are rounded to one decimal by decimalFormat; replacing a comma keeps
			// parsing working where the locale writes decimals with commas.
			val = Float
					.parseFloat(decimalFormat.format(
							snoreCountTime / 3600 / realCount).replace(",",
							"."));
			val1 = Float
					.parseFloat(decimalFormat.format(
							sleepCountTime / 3600 / realCount).replace(",",
							"."));
		}
		// One stacked bar holds snoring hours at the bottom and sleep minus snoring on top, so its
		// full height is the average sleep; 21600 s of snoring and 75600 s of sleep over 3 nights
		// give 2.0 and 5.0.
		yVals1.add(new BarEntry(new float[] { val, (val1 - val) }, 0));

		BarDataSet set1 = new BarDataSet(yVals1, "");
		set1.setBarSpacePercent(35f);

		set1.setColors(new int[] { color,
				Color.rgb(73, 142, 255) }); // color for each section
		set1.setStackLabels(new String[] { "", "" });

		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

		dataSets.add(set1);
		BarData data = new BarData(xVals, dataSets); // xvals = array of x, data

		data.setValueTextSize(10f);
		data.setDrawValues(false);
		barChart.setData(data);
		barChart.setDescription("");
		barChart.setTouchEnabled(false);
		barChart.invalidate(); // refresh bar
	}

	/**
	 * Sets up the axes and legend before setData fills the bar; both y axes run from 0 to a fixed
	 * 12, in the average hours that setData plots.
	 */
	public void barChartConf(BarChart barChart, float snoreCountTime,
			float sleepCountTime, int realCount, int color) {

		barChart.setMaxVisibleValueCount(12);

		barChart.setDrawBarShadow(false);

		// init Legends
		Legend mBarChartLegend = barChart.getLegend();
		mBarChartLegend.setEnabled(false); // disable the legend

		// init x axis
		XAxis xAxis = barChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // default top

		// init y left axis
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
		barChart.setLogEnabled(false); // debugging purpose

		setData(barChart, snoreCountTime, sleepCountTime, realCount, color);
	}

	/**
	 * Clears only the snoring and sleeping totals of both groups; counts, level sums and peaks are
	 * left unchanged.
	 */
	public void settoZero() {
		this.snoreCountTime = this.snoreCountTime1 = 0;
		this.sleepCountTime = this.sleepCountTime1 = 0;
	}

}
