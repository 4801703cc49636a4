/*
 * Shows one recorded night of sleep and snoring data as a page of the pager that ChartFragment
 * holds, and reads the night's record from the path list ChartFragment keeps. Loading runs on
 * worker threads that post numbered messages to a main-thread Handler. readPerdayFile loads the
 * SifBean and the per-level totals. From there, readSnoringArray, setSnoringArray and
 * readHeadPositionArray feed the head-position chart, while setData fills the summary texts, pie
 * and bar charts and readGnfFile builds the acoustic line chart. The steps share sifBean,
 * intensity_list, snoring_lists, headposition_lists and countzero through fields, so each step
 * relies on the one before it having set them.
 */
package com.norlanor.nitetronic.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.norlanor.nitetronic.bean.SifBean;
import com.norlanor.nitetronic.bean.SnoringAll;
import com.norlanor.nitetronic.customview.CustomChart;
import com.norlanor.nitetronic.helper.AcousticLineChart;
import com.norlanor.nitetronic.helper.AnalysisHeadPosition;
import com.norlanor.nitetronic.helper.FileReaderHelper;
import com.norlanor.nitetronic.helper.ParseGnftoSif;
import com.norlanor.nitetronic.helper.Sleep_snoring_data_array_helper;
import com.norlanor.nitetronic.helper.Utils;
import com.norlanor.nitetronic.login.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnClickListener so that setOnClickListener can route the views it registers to the
 * single onClick switch; the other listeners are anonymous and are installed in initView.
 */
public class DayFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	/**
	 * Set in onAttach and used for resources, inflation, broadcasts and dialogs, including from
	 * the worker thread in readGnfFile.
	 */
	private Context context;
	private TextView sleepTimeTv, snorePercentTv, startsleeptimeTv, endsleeptimeTv, bottomSleepTimeTv,
			bottomSnoreTimeTv, sleepefficiencyTv, sleepQualityTv, awayformbedTv, timeTitleTv,
			headpositionchangeTv, sensitivity_tv, sensitivity_lb;

	/**
	 * readPerdayFile assigns an empty list here; every record lookup in this class goes through
	 * ChartFragment.sifFileAboultPaths instead.
	 */
	private List<String> sifFileAboultPaths;
	private Typeface tf;

	private PieChart pieChart;
	private Typeface mTf;
	private BarChart mBarChart;

	/**
	 * Main-thread Handler that sequences loading; it is created in onViewCreated before
	 * readPerdayFile starts, because every worker thread posts to it.
	 */
	private Handler handler;
	/**
	 * Record loaded by readPerdayFile and read by every later message step; each load replaces it
	 * with a fresh SifBean first.
	 */
	private SifBean sifBean;
	/**
	 * Snore time as a percent of sleep time, computed in pieChartDataSetting and shown again when
	 * the percent label is toggled back in onClick.
	 */
	private float snorePencentage;
	/**
	 * Raw SNORING_TIME string, set in pieChartDataSetting and kept for onClick.
	 */
	private String snoreTime;
	private TextView tv_sleep_efficency;
	private TextView tv_snoring_index;
	private TextView tv_total_snoring_time;
	private TextView show_sleep_suggest;
	private TextView show_snoring_suggest;
	private TextView sleepIntensity_tv, sii_tv;
	private ImageView iv_show, iv_snoring_show, iv_total_show, iv_zoom_in, iv_zoom_out;
	private TextView snore_level_text;
	private TextView snore_level_text_value;
	private TextView snoreColor;
	private LinearLayout layout;
	/**
	 * Head-position values per padded slot, filled by readHeadPositionArray; it stays empty when
	 * the record has no head data, and then message 3 draws nothing.
	 */
	private List<Integer> headposition_lists = new ArrayList<>();
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private RelativeLayout headAlert_tv;
	private LinearLayout headLinear;
	private LinearLayout snoring_intensity_linearlayout;
	private TextView very_light_snoring_tx;
	private TextView light_snoring_tx;
	private TextView moderate_snoring_tx;
	private TextView moderate_to_severe_snoring_tx;
	private TextView severe_snoring;
	private TextView snoring_count_tx;
	private TextView longest_snoring_tx;
	private TextView pillowStatusBtn;
	/**
	 * Result of Sleep_snoring_data_array_helper.analysis. Positions used here are 0 (shown as the
	 * snoring count), 1 (longest duration in seconds), 2 (level 1 to 5), 3 (offset of the longest
	 * event), 5 (list of "offset:duration" strings) and 6 (per-slot level totals as brace
	 * strings).
	 */
	private List<Object> snoring_lists = new ArrayList<>();

	private AcousticLineChart m_acousticDataChart;
	private TextView Variable_snoring_space_tx;
	/**
	 * Characters of padding put in front of the last array analysed. readSnoringArray sets it to
	 * the padded seconds; readHeadPositionArray sets it to four times that, since each of its pad
	 * items is "000,".
	 */
	private int countzero = 0;
	/**
	 * Registered in onViewCreated and unregistered in onDestroyView, so it only receives
	 * "recoordingStatus" broadcasts while the view exists.
	 */
	BroadcastReceiver recUpdateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("recoordingStatus")) {
				intent.getBooleanExtra("recordvalue", false);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_day, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Each message code runs one step on the main thread: 2 after the record is read, 1 after
		// the snoring array is analysed, 3 after head positions are parsed, 0 once the level
		// totals are ready, and 5 once the acoustic data is built. Codes 2 and 0 both come from
		// readPerdayFile, so the two chains run side by side.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						setData(sifBean);
						readGnfFile();
						break;

					case 1:
						// setSnoringArray runs before the readHeadPositionArray thread starts,
						// because that thread overwrites countzero with its own longer padding
						// length.
						setSnoringArray();
						readHeadPositionArray(sifBean);
						break;

					case 3:
						// readHeadPositionArray posts 3 even when the record has no head data, and
						// this check then skips the chart.
						if (headposition_lists.size() != 0) {
							drawHeadPositionGUI();
						}
						break;

					case 2:
						readSnoringArray();
						break;

					case 5:
						drawAcousticDataChart();
						break;

					default:
						break;
				}
			}
		};
		initView(view);
		setOnClickListener();
		// With no stored records nothing is loaded and the page keeps its layout defaults.
		if (ChartFragment.sifFileAboultPaths.size() != 0) {
			readPerdayFile();
		}

		sharedPreferences = context.getSharedPreferences("bleconfig", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		IntentFilter filter_action = new IntentFilter();
		filter_action.addAction("recoordingStatus");
		// Registered on the activity context, so the matching unregister in onDestroyView is
		// needed to stop a receiver outliving the view.
		context.registerReceiver(recUpdateBroadcastReceiver, filter_action);
	}

	@Override
	public void onDestroyView() {
		// Unregistering here pairs with the registration in onViewCreated; a view created again
		// registers anew.
		context.unregisterReceiver(recUpdateBroadcastReceiver);
		super.onDestroyView();
	}

	/**
	 * Tells whether the current wall-clock time, in minutes since midnight, lies strictly inside a
	 * window given in the same units. When end is below start the window crosses midnight: with
	 * start 1380 (23:00) and end 420 (07:00), 01:00 gives 60, and 60 < 420 returns true. Equal
	 * start and end, or a time exactly at either edge, gives false.
	 */
	private boolean withinRecord(int fileStartTime, int fileEndTime) {
		//check if current time is in the recording time
		Calendar calendar = Calendar.getInstance();
		int systemTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		if (fileEndTime > fileStartTime) {
			return (systemTime > fileStartTime && systemTime < fileEndTime);
		}
		if (fileEndTime < fileStartTime) {
			return (systemTime > fileStartTime || systemTime < fileEndTime);
		}
		return false;
	}

    /**
     * Hands the raw bytes to any receiver of "ble.broadcast.command" under the "command" extra;
     * nothing here waits for a reply.
     */
    private void sendBLECommand(byte[] strCmd) {
        final Intent intentBLECmd = new Intent("ble.broadcast.command");
        intentBLECmd.putExtra("command", strCmd);
        context.sendBroadcast(intentBLECmd);
	}

	/**
	 * Pairs each per-slot snoring level total with the head position at the same index and hands
	 * the list to CustomChart, which is added to headLinear. A slot with no head position keeps
	 * the SnoringAll default. Each call adds a new chart view, so two calls stack two charts.
	 */
	private void drawHeadPositionGUI() {
		List<SnoringAll> snoring_head_list = new ArrayList<>();
		List<String> snoringlevelcate = (List<String>) snoring_lists.get(6);
		if (snoringlevelcate.size() != 0) {
			System.out.println("geshu:" + snoringlevelcate.size() + "head:" + headposition_lists.size());
			for (int i = 0; i < snoringlevelcate.size(); i++) {
				String snoring1 = snoringlevelcate.get(i);
				System.out.println("snoringlevelcate:" + snoring1);
				// Each entry looks like "{level=value, ...}"; the braces are dropped and the pairs
				// split on commas. "{1=4, 3=10}" gives level 1 = 4 and level 3 = 10, and the trim
				// calls absorb the space after each comma.
				String[] avgsnoringArray = snoring1.replace("{", "").replace("}", "").split(",");
				SnoringAll hPosition_bean = new SnoringAll();
				if (headposition_lists.size() > i) {
					hPosition_bean.setHeadPostion(headposition_lists.get(i));
				}
				// An empty "{}" splits into one element and is treated as no levels; a lone pair
				// such as "{2=5}" also splits into one element and is skipped in the same way.
				if (avgsnoringArray.length != 1) {
					for (int j = 0; j < avgsnoringArray.length; j++) {
						String snoringlecounts = avgsnoringArray[j];
						String[] temp = snoringlecounts.split("=");
						// Keys outside 1 to 5 are ignored; a key or value that is not an integer
						// throws NumberFormatException.
						switch (Integer.parseInt(temp[0].trim())) {
							case 5:
								hPosition_bean.setLeve5Mines(Integer.parseInt(temp[1].trim()));
								break;
							case 2:
								hPosition_bean.setLeve2Mines(Integer.parseInt(temp[1].trim()));
								break;
							case 1:
								hPosition_bean.setLeve1Mines(Integer.parseInt(temp[1].trim()));
								break;
							case 4:
								hPosition_bean.setLeve4Mines(Integer.parseInt(temp[1].trim()));
								break;
							case 3:
								hPosition_bean.setLeve3Mines(Integer.parseInt(temp[1].trim()));
								break;
							default:
								break;
						}
					}
				}
				snoring_head_list.add(hPosition_bean);
			}
		}
		List<Integer> hValue_list = new ArrayList<>();
		// Utils.process turns the sleep start and stop strings into the time slots the chart
		// shows; their count sets the CustomChart columns, and with no slots nothing is added.
		String[] timeSet = Utils.process(sifBean.getSLEEPING_START_TIME().trim(), sifBean.getSLEEPING_STOP_TIME().trim());
		int counts = timeSet.length;
		if (counts != 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// The screen height in pixels goes to CustomChart along with the slots and the
			// per-slot data.
			int pixels = dm.heightPixels;
			View view = new CustomChart(context, counts, timeSet, snoring_head_list, pixels);
			for (int i = 0; i < snoring_head_list.size(); i++) {
			}
			// Same dark blue as the bar chart grid and the pie hole.
			view.setBackgroundColor(Color.rgb(29, 48, 79));
			headLinear.addView(view);
		}
	}

	/**
	 * Built by readGnfFile on a worker thread and read by drawAcousticDataChart after message 5;
	 * null until then.
	 */
	private LineData m_lineData = null;
	/**
	 * Number of points in m_lineData, passed on to showChart.
	 */
	private int m_count = 0;

	/**
	 * Fills the snoring count, the longest-event text and one row per listed event from
	 * snoring_lists. Event offsets count from the start of the padded array, so countzero is
	 * subtracted to get seconds since sleep start. Those seconds are added to SLEEPING_START_TIME
	 * (H:M:S) and shown as clock time.
	 */
	private void setSnoringArray() {
		snoring_count_tx.setText((snoring_lists.get(0) + ""));
		String sleep_start[] = sifBean.getSLEEPING_START_TIME().split(":");
		// Example: start 23:50:30 is 85830 s; with offset 4000 and countzero 3030 the total is
		// 86800 s. That gives hour 86800/3600 % 24 = 0 and minute 86800/60 % 60 = 6, so "0:06".
		int total_sec = Integer.parseInt(sleep_start[0]) * 3600 + Integer.parseInt(sleep_start[1]) * 60 + Integer.parseInt(sleep_start[2]) + (Integer.parseInt(snoring_lists.get(3) + "") - countzero);
		String start = "";
		if ((total_sec / 60 % 60) < 10) {
			start = total_sec / 3600 % 24 + ":0" + total_sec / 60 % 60;
		} else {
			start = total_sec / 3600 % 24 + ":" + total_sec / 60 % 60;
		}
		// Only an hour below 10 gives a four-character string here, so "0:06" becomes "00:06".
		if (start.length() == 4) {
			start = "0" + start;
		}
		int sec = Integer.parseInt(snoring_lists.get(1) + "");
		// Under a minute shows seconds only; longer shows minutes and the remaining seconds, so 95
		// gives 1 min 35 sec.
		if (sec < 60)
			longest_snoring_tx.setText(snoring_lists.get(1) + context.getResources().getString(R.string.second) + " @" + start);
		else
			longest_snoring_tx.setText(sec / 60 + context.getResources().getString(R.string.Min) + " " + sec % 60 + context.getResources().getString(R.string.second) + " @" + start);

		// Every row takes its colour and label from the single level at entry 2; only the time and
		// the duration differ between rows.
		int level = Integer.parseInt(snoring_lists.get(2) + "");
		List<String> listmap = (List<String>) snoring_lists.get(5);
		LayoutInflater inflater = LayoutInflater.from(context);
		String str[];
		// Each item of entry 5 is "offset:duration". Rows are inflated from maxsnoring_time and
		// appended to layout, so calling this again appends duplicates.
		for (int i = 0; i < listmap.size(); i++) {
			View view = inflater.inflate(R.layout.maxsnoring_time, null);
			TextView snoreColor = (TextView) view.findViewById(R.id.imageView5);
			TextView snore_level_text = (TextView) view.findViewById(R.id.tx);
			TextView snore_level_text_value = (TextView) view.findViewById(R.id.severe_snoring);
			str = listmap.get(i).split(":");

			// A level outside 1 to 5 matches no case, and the row is added with the layout's
			// default colour and text.
			switch (level) {
				case 1:
					// These five colours match the first five slice colours in getPieData, so rows
					// and pie use one colour per level.
					snoreColor.setBackgroundColor(Color.rgb(202, 234, 123));
					snore_level_text.setText(context.getResources().getString(R.string.Very_light_snoring));
					int start1 = Integer.parseInt(sleep_start[0]) * 3600 + Integer.parseInt(sleep_start[1]) * 60 + Integer.parseInt(sleep_start[2]) + (Integer.parseInt(str[0]) - countzero);
					// Durations under 5 are shown as 5. The time uses the same countzero shift as
					// the longest event, with each part padded to two digits: 85830 + 4800 - 3030
					// = 87600 shows as 00:20.
					snore_level_text_value.setText(((Integer.parseInt(str[1]) < 5) ? 5 : str[1]) + context.getResources().getString(R.string.second) + " @" + ((start1 / 3600 % 24 < 10) ? ("0" + start1 / 3600 % 24) : (start1 / 3600 % 24)) + ":" + ((start1 / 60 % 60 < 10) ? ("0" + start1 / 60 % 60) : (start1 / 60 % 60)));
					break;
				case 2:
					snoreColor.setBackgroundColor(Color.rgb(251, 248, 117));
					snore_level_text.setText(context.getResources().getString(R.string.Light_snoring));
					int start2 = Integer.parseInt(sleep_start[0]) * 3600 + Integer.parseInt(sleep_start[1]) * 60 + Integer.parseInt(sleep_start[2]) + (Integer.parseInt(str[0]) - countzero);
					snore_level_text_value.setText(((Integer.parseInt(str[1]) < 5) ? 5 : str[1]) + context.getResources().getString(R.string.second) + " @" + ((start2 / 3600 % 24 < 10) ? ("0" + start2 / 3600 % 24) : (start2 / 3600 % 24)) + ":" + ((start2 / 60 % 60 < 10) ? ("0" + start2 / 60 % 60) : (start2 / 60 % 60)));

					break;
				case 3:
					snoreColor.setBackgroundColor(Color.rgb(242, 203, 49));
					snore_level_text.setText(context.getResources().getString(R.string.Moderate_snoring));
					int start3 = Integer.parseInt(sleep_start[0]) * 3600 + Integer.parseInt(sleep_start[1]) * 60 + Integer.parseInt(sleep_start[2]) + (Integer.parseInt(str[0]) - countzero);
					snore_level_text_value.setText(((Integer.parseInt(str[1]) < 5) ? 5 : str[1]) + context.getResources().getString(R.string.second) + " @" + ((start3 / 3600 % 24 < 10) ? ("0" + start3 / 3600 % 24) : (start3 / 3600 % 24)) + ":" + ((start3 / 60 % 60 < 10) ? ("0" + start3 / 60 % 60) : (start3 / 60 % 60)));
					break;
				case 4:
					snoreColor.setBackgroundColor(Color.rgb(255, 120, 65));
					snore_level_text.setText(context.getResources().getString(R.string.Moderate_to_severe_snoring));
					int start4 = Integer.parseInt(sleep_start[0]) * 3600 + Integer.parseInt(sleep_start[1]) * 60 + Integer.parseInt(sleep_start[2]) + (Integer.parseInt(str[0]) - countzero);
					snore_level_text_value.setText(((Integer.parseInt(str[1]) < 5) ? 5 : str[1]) + context.getResources().getString(R.string.second) + " @" + ((start4 / 3600 % 24 < 10) ? ("0" + start4 / 3600 % 24) : (start4 / 3600 % 24)) + ":" + ((start4 / 60 % 60 < 10) ? ("0" + start4 / 60 % 60) : (start4 / 60 % 60)));
					break;
				case 5:
					snoreColor.setBackgroundColor(Color.rgb(238, 35, 18));
					snore_level_text.setText(context.getResources().getString(R.string.Severe_snoring));
					int start5 = Integer.parseInt(sleep_start[0]) * 3600 + Integer.parseInt(sleep_start[1]) * 60 + Integer.parseInt(sleep_start[2]) + (Integer.parseInt(str[0]) - countzero);
					snore_level_text_value.setText(((Integer.parseInt(str[1]) < 5) ? 5 : str[1]) + context.getResources().getString(R.string.second) + " @" + ((start5 / 3600 % 24 < 10) ? ("0" + start5 / 3600 % 24) : (start5 / 3600 % 24)) + ":" + ((start5 / 60 % 60 < 10) ? ("0" + start5 / 60 % 60) : (start5 / 60 % 60)));
					break;
			}
			layout.addView(view);
		}
	}

	/**
	 * Pads the head-position array on a worker thread so that it starts at the top of the start
	 * hour and ends at the top of the hour after the stop time. It then parses the array with
	 * AnalysisHeadPosition and posts message 3. Without head data, headposition_lists keeps its
	 * earlier value.
	 */
	private void readHeadPositionArray(final SifBean sifBean) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(sifBean.getSLEEPING_HEAD_DATA_POSITION_ARRAY())) {
					String[] starttime = sifBean.getSLEEPING_START_TIME().split(":");
					String[] endtime = sifBean.getSLEEPING_STOP_TIME().split(":");

					// Seconds since the top of the start hour: 23:50:30 gives 3030 leading "000,"
					// items. The hour itself is ignored, so the front padding never exceeds 3599
					// items.
					int startZeroCount = Integer.parseInt(starttime[1]) * 60 + Integer.parseInt(starttime[2]);
					// Seconds left until the next full hour after the stop time: 06:10:00 gives
					// 3000 items. A stop exactly on the hour gives a full 3600 items rather than
					// none.
					int endZeroCount = 3600 - (Integer.parseInt(endtime[1]) * 60 + Integer.parseInt(endtime[2]));
					// last starts with a comma because the data array has no trailing one, and its
					// final item has no comma, so the joined string has none at the end.
					String ahead = "", last = ",";
					int i;
					for (i = 0; i < startZeroCount; i++) {
						ahead += "000,";
					}

					for (i = 0; i < endZeroCount; i++) {
						if (i != endZeroCount - 1) {
							last += "000,";
						} else {
							last += "000";
						}
					}

					// Counted in characters, not items: 3030 items of four characters give 12120.
					countzero = ahead.length();
					headposition_lists = AnalysisHeadPosition.processHeadArray(ahead + sifBean.getSLEEPING_HEAD_DATA_POSITION_ARRAY() + last);
				}

				// Posted in every case so the chain always reaches step 3.
				Message message = new Message();
				message.what = 3;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Pads the snoring array with one '0' per second before the start and after the stop, using
	 * the same hour alignment as readHeadPositionArray. It runs
	 * Sleep_snoring_data_array_helper.analysis on the padded array off the main thread and stores
	 * the result in snoring_lists; message 1 hands it to setSnoringArray. Both sleep times are
	 * expected in H:M:S form.
	 */
	private void readSnoringArray() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] starttime = sifBean.getSLEEPING_START_TIME().split(":");
				String[] endtime = sifBean.getSLEEPING_STOP_TIME().split(":");
				int startZeroCount = Integer.parseInt(starttime[1]) * 60 + Integer.parseInt(starttime[2]);
				int endZeroCount = 3600 - (Integer.parseInt(endtime[1]) * 60 + Integer.parseInt(endtime[2]));
				String ahead = "", last = "";

				int i;
				for (i = 0; i < startZeroCount; i++) {
					ahead += "0";
				}

				for (i = 0; i < endZeroCount; i++) {
					last += "0";
				}
				// One character per padded second, so countzero equals startZeroCount here;
				// setSnoringArray subtracts this value from the event offsets.
				countzero = ahead.length();

				snoring_lists = Sleep_snoring_data_array_helper.analysis(ahead + sifBean.getSLEEPING_SNORING_DATA_ARRAY() + last);

				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * Seven strings indexed by level key, filled in readPerdayFile before message 0. Indexes 1 to
	 * 5 are the snoring levels and 6 is the variable level; setTotalSnoringTime and the
	 * pillow-status dialog read them.
	 */
	private List<String> intensity_list;

	/**
	 * Loads this page's record on a worker thread and then works out the per-level totals. The
	 * position comes from the pager arguments and is clamped to the last stored path, so a page
	 * beyond the list shows the last stored record.
	 */
	private void readPerdayFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message1;
				// A fresh SifBean is assigned first, so with an empty path list the later steps
				// see an empty record rather than null.
				sifBean = new SifBean();
				sifFileAboultPaths = new ArrayList<>();
				int position = FragmentPagerItem.getPosition(getArguments());
				if (ChartFragment.sifFileAboultPaths.size() != 0) {
					if (position >= ChartFragment.sifFileAboultPaths.size()) {
						sifBean = new FileReaderHelper().ReadSifData(ChartFragment.sifFileAboultPaths.get(ChartFragment.sifFileAboultPaths.size() - 1));
					} else {
						sifBean = new FileReaderHelper().ReadSifData(ChartFragment.sifFileAboultPaths.get(position));
					}
				}

				// Message 2 goes out as soon as sifBean is loaded, so the snoring and
				// head-position chain starts while this thread is still parsing the level totals.
				message1 = new Message();
				message1.what = 2;
				handler.sendMessage(message1);

				// Seven zero slots, one for each single-digit key 0 to 6, so levels missing from
				// the data show as 0.
				intensity_list = new ArrayList<>();
				intensity_list.add("0");
				intensity_list.add("0");
				intensity_list.add("0");
				intensity_list.add("0");
				intensity_list.add("0");
				intensity_list.add("0");
				intensity_list.add("0");
				if (!TextUtils.isEmpty(sifBean.getSLEEPING_SNORING_DATA_ARRAY())) {
					// Pross returns a brace-wrapped list of key=value pairs. The first element
					// after splitting is skipped, and each other pair sets the slot named by its
					// first character. "{0=50, 1=120, 3=45}" sets slots 1 and 3 to "120" and "45";
					// a key starting with 7 to 9 indexes past the list and throws.
					String log = Sleep_snoring_data_array_helper.Pross(sifBean.getSLEEPING_SNORING_DATA_ARRAY());
					String count = log.trim().replace("{", "").replace("}", "");
					String[] count_array = count.split(",");
					if (count_array.length > 1) {
						for (int i = 1; i < count_array.length; i++) {
							String temp = count_array[i].trim();
							intensity_list.set(Integer.parseInt(temp.substring(0, 1)), temp.substring(temp.indexOf("=") + 1, temp.length()));
						}
					}
				}

				// Message 0 is sent only after intensity_list is complete, since setData reads it
				// in setTotalSnoringTime.
				message1 = new Message();
				message1.what = 0;
				handler.sendMessage(message1);
			}

		}).start();
	}

	/**
	 * Builds the acoustic line-chart data on a worker thread from the .gnf file that pairs with
	 * this page's .sif record. The gnf name is rebuilt from the timestamp in the sif name, and
	 * each 8-byte record becomes one chart point; message 5 hands the result to
	 * drawAcousticDataChart. Any failure, including a missing file, is caught and printed, and the
	 * chart is left without data.
	 */
	private void readGnfFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int position = FragmentPagerItem.getPosition(getArguments());
					int len = ChartFragment.sifFileAboultPaths.size();

					// Unlike readPerdayFile, the position is not clamped here, so a page beyond
					// the list gets no acoustic chart.
					if (len == 0 || position >= len) {
						return;
					}
					
					// ---------------------------------------------------
					// convert sif file name to gnf file name
					// get gnf file name
					String sifFileAPath = ChartFragment.sifFileAboultPaths.get(position);
					// Takes the name after "/sifData/" up to one character before ".sif". For
					// ".../sifData/170305231500_LEGACY0001X.sif" this gives
					// "170305231500_LEGACY0001", and foot is its last four characters, "0001".
					String timestamp = sifFileAPath.substring(sifFileAPath.indexOf("/sifData/") + 9, sifFileAPath.indexOf(".sif") - 1);
					String foot = timestamp.substring(timestamp.length() - 4, timestamp.length());

					// The first twelve characters are read as yyMMddHHmmss, and 2000 is added so
					// Calendar gets a full year.
					int year = Integer.parseInt(timestamp.substring(0, 2)) + 2000;
					int month = Integer.parseInt(timestamp.substring(2, 4));
					int day = Integer.parseInt(timestamp.substring(4, 6));
					int hour = Integer.parseInt(timestamp.substring(6, 8));
					int minute = Integer.parseInt(timestamp.substring(8, 10));
					int second = Integer.parseInt(timestamp.substring(10, 12));

					Calendar c = Calendar.getInstance();
					// Calendar is lenient by default, so an out-of-range day rolls into the next
					// month. Only month and day are read back; hour, minute and second keep their
					// parsed values.
					c.set(year, month - 1, day, hour, minute, second);
					year -= 2000;  // yy always
					month = c.get(Calendar.MONTH) + 1;
					day = c.get(Calendar.DATE);

					// The two-digit fields are joined again with "_LEGACY", foot and ".gnf"; the
					// example becomes "170305231500_LEGACY0001.gnf".
					timestamp = "" + (year < 10 ? "0" + year : year)
							+ (month < 10 ? "0" + month : month)
							+ (day < 10 ? "0" + day : day)
							+ (hour < 10 ? "0" + hour : hour)
							+ (minute < 10 ? "0" + minute : minute)
							+ (second < 10 ? "0"  + second : second)
							+ "_LEGACY" + foot + ".gnf";

					// Every "sif" in the path becomes "gnf", which turns the sifData folder into
					// gnfData; the path is then cut just after "gnfData/", so only the folder
					// remains.
					String gnfFilePrePath = sifFileAPath.replaceAll("sif", "gnf");
					gnfFilePrePath = gnfFilePrePath.substring(0, gnfFilePrePath.indexOf("gnfData/") + 8);

					String gnfFileAPath = gnfFilePrePath + timestamp;
					// ---------------------------------------------------
					// get the label of start-hour and start-minute
					String str_hour = sifFileAPath.substring(sifFileAPath.indexOf("sifData/") + 14, sifFileAPath.indexOf("_LEGACY") - 4);
					String str_minute = sifFileAPath.substring(sifFileAPath.indexOf("sifData/") + 16, sifFileAPath.indexOf("_LEGACY") - 2);

					// ---------------------------------------------------
					List<String> data_Array = new ArrayList<>();

					FileInputStream is = new FileInputStream(gnfFileAPath);

					File sourceFile = new File(gnfFileAPath);
					byte[] buffer = new byte[8];
					InputStream fis = new FileInputStream(sourceFile);
					BufferedInputStream bis = new BufferedInputStream(fis, buffer.length);

					// fill data array with hex string
					int rec_num = (int) (sourceFile.length() / 8);
					// Only whole records are read: a 20-byte file gives 2 records, and its last 4
					// bytes are ignored.
					for (int i = 0; i < rec_num; i++) {
						bis.read(buffer, 0, 8);
						String s = ParseGnftoSif.bytes2Hex(buffer);
						data_Array.add(s);
					}
					bis.close();

					is.close();
					fis.close();

					// ---------------------------------------------------
					// one acoustic data point per record; the time label advances every 60 records
					ArrayList<String> xValues = new ArrayList<>();
					ArrayList<Entry> yValues = new ArrayList<>();
					int timeInSec = 0; // calculate time in sec
					// The first label's hour and minute come from characters 6 to 9 of the sif
					// name, located from "sifData/" and "_LEGACY"; for the example name these are
					// 23 and 15.
					int cur_label_hour = Integer.parseInt(str_hour);
					int cur_label_min = Integer.parseInt(str_minute);

					List<Float> data_buffer = new ArrayList<>();

					int j = 0;
					int nCount = data_Array.size();
					// Each record gives one point: the mean of its bytes 3 to 7 read unsigned,
					// from 0 to 255. The & 0xff stops bytes above 127 from turning negative.
					for (int i = 0; i < nCount; i++) {
						String strData = data_Array.get(i);
						byte[] byteData = ParseGnftoSif.hex2Bytes(strData);
						
						float sec1 = (byteData[3] & 0xff);
						float sec2 = (byteData[4] & 0xff);
						float sec3 = (byteData[5] & 0xff);
						float sec4 = (byteData[6] & 0xff);
						float sec5 = (byteData[7] & 0xff);

						float sumInSecVal = (sec1 + sec2 + sec3 + sec4 + sec5) / 5;
						// Example: starting at 23:59, records 0 to 59 are labelled 23:59, and
						// record 60 is labelled 00:00 once the hour wraps.
						String displayTime = "";
						if (cur_label_hour < 10) {
							displayTime += "0" + cur_label_hour + ":";
						} else {
							displayTime += cur_label_hour + ":";
						}

						if (cur_label_min < 10) {
							displayTime += "0" + cur_label_min;
						} else {
							displayTime += cur_label_min;
						}

						// The x index j runs in step with i, and its final value becomes m_count.
						yValues.add(new Entry(sumInSecVal, j++));
						xValues.add(displayTime);

						timeInSec = timeInSec + 1;
						if (timeInSec >= 60) {
							timeInSec = 0;
							cur_label_min++;
							if (cur_label_min >= 60) {
								cur_label_min = 0;
								cur_label_hour++;
								if (cur_label_hour >= 24) {
									cur_label_hour = cur_label_hour - 24;
								}
							}
						}
					}

					// ---------------------------------------------------
					LineDataSet lineDataSet = new LineDataSet(yValues, context.getResources().getString(R.string.tip_audio_chart));
					// A white line with no circles, highlights or value labels; the legend text
					// comes from tip_audio_chart.
					lineDataSet.setLineWidth(1.75f);
					lineDataSet.setColor(Color.WHITE);
					lineDataSet.setDrawCircles(false);
					lineDataSet.setHighlightEnabled(false);
					lineDataSet.setDrawValues(false);

					ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
					lineDataSets.add(lineDataSet);

					// Stored in fields rather than sent in the message; the handler reads them
					// when message 5 arrives.
					m_lineData = new LineData(xValues, lineDataSets);
					m_count = j;

					Message message = new Message();
					message.what = 5;
					handler.sendMessage(message);
				} catch (Exception exp) {
					// A failure ends the thread without posting message 5.
					System.out.println("Exception was caught when reading GNF:" + exp.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Fills the sensitivity label, then the pie, status, bar and bottom summary from sifBean, in
	 * an order later steps rely on. The pie typeface is created in pieChartAttributeSetting, and
	 * barChartDataSetting replaces an empty HOUR_DATA before bottomDataSetting splits it.
	 * bottomDataSetting also rewrites sleepTimeTv after pieChartDataSetting.
	 */
	private void setData(SifBean sifBean) {
		String pillow_sensitivity = sifBean.getPILLOW_SENSITIVITY();
		// Codes "0", "1", "3" and "9" hide the variable-snoring text, "5" and "6" show it, and
		// "2", "4" and "7" leave its visibility alone. Codes "4" to "7" switch the label to the
		// response wording; any other code leaves both texts as they were.
		if (!TextUtils.isEmpty(pillow_sensitivity)) {
			if (pillow_sensitivity.equals("0")) {
				sensitivity_tv.setText(context.getResources().getString(R.string.gn_ultra_H));
				sensitivity_lb.setText(context.getResources().getString(R.string.sensitivity));
				Variable_snoring_space_tx.setVisibility(View.GONE);
			} else if (pillow_sensitivity.equals("1")) {
				sensitivity_tv.setText(context.getResources().getString(R.string.gn_H));
				sensitivity_lb.setText(context.getResources().getString(R.string.sensitivity));
				Variable_snoring_space_tx.setVisibility(View.GONE);
			} else if (pillow_sensitivity.equals("2")) {
				sensitivity_tv.setText(context.getResources().getString(R.string.gn_N));
				sensitivity_lb.setText(context.getResources().getString(R.string.sensitivity));
			} else if (pillow_sensitivity.equals("3")) {
				sensitivity_tv.setText(context.getResources().getString(R.string.gn_L));
				sensitivity_lb.setText(context.getResources().getString(R.string.sensitivity));
				Variable_snoring_space_tx.setVisibility(View.GONE);
			} else if (pillow_sensitivity.equals("9")) {
				sensitivity_tv.setText(context.getResources().getString(R.string.gn_ultra_L));
				sensitivity_lb.setText(context.getResources().getString(R.string.sensitivity));
				Variable_snoring_space_tx.setVisibility(View.GONE);
			} else if (pillow_sensitivity.equals("4")) {
				sensitivity_tv.setText(context.getResources().getString(R.string.sen_professional));
				sensitivity_lb.setText(context.getResources().getString(R.string.response));
			} else if (pillow_sensitivity.equals("5")) {
				sensitivity_tv.setText(context.getResources().getString(R.string.sen_professional));
				sensitivity_lb.setText(context.getResources().getString(R.string.response));
				Variable_snoring_space_tx.setVisibility(View.VISIBLE);
			} else if (pillow_sensitivity.equals("6")) {
				sensitivity_tv.setText(context.getResources().getString(R.string.sen_professional));
				sensitivity_lb.setText(context.getResources().getString(R.string.response));
				Variable_snoring_space_tx.setVisibility(View.VISIBLE);
			} else if (pillow_sensitivity.equals("7")) {
				sensitivity_tv.setText(context.getResources().getString(R.string.sen_professional));
				sensitivity_lb.setText(context.getResources().getString(R.string.response));
			}
		}

		pieChartAttributeSetting();
		pieChartDataSetting(sifBean);
		recordStatusSetting(sifBean);
		barChartAttributeSetting(mBarChart, 60);
		barChartDataSetting(mBarChart, sifBean);
		bottomDataSetting(sifBean);
		// SLEEPING_TIME must be an integer string here; pieChartDataSetting has already parsed it
		// the same way.
		setTotalSnoringTime(Integer.parseInt(sifBean.getSLEEPING_TIME()));
	}

	/**
	 * Weighted snoring index from setTotalSnoringTime, kept to one decimal.
	 */
	private float snoring_intensity_index;

	/**
	 * Turns the per-level seconds in intensity_list into the snoring index, the per-level duration
	 * texts and the pie slices, each relative to sleeptime in seconds. Level 6 counts toward the
	 * pie but not toward the index.
	 */
	private void setTotalSnoringTime(int sleeptime) {
		int very_light_snoring_num = Integer.parseInt(intensity_list.get(1));
		int light_snoring_num = Integer.parseInt(intensity_list.get(2));
		int moderate_snoring_num = Integer.parseInt(intensity_list.get(3));
		int moderate_to_severe_snoring_num = Integer.parseInt(intensity_list.get(4));
		int severe_snoring_num = Integer.parseInt(intensity_list.get(5));
		int variable_snoring_num = Integer.parseInt(intensity_list.get(6));

		if (sleeptime != 0) {
			// Each level's share of sleep time, in percent, is weighted 0.1, 0.2, 0.5, 0.8 and
			// 1.0. With sleeptime 28800, 1440 very light seconds and 288 severe seconds, the index
			// is 0.1 × 5 + 1.0 × 1 = 1.5.
			snoring_intensity_index = 0.1f * (float) very_light_snoring_num
					/ sleeptime * 100
					+ 0.2f * (float) light_snoring_num / sleeptime * 100
					+ 0.5f * (float) moderate_snoring_num / sleeptime * 100
					+ 0.8f * (float) moderate_to_severe_snoring_num / sleeptime
					* 100 + 1.0f * (float) severe_snoring_num / sleeptime * 100;
			// Multiplying by 10, rounding and dividing as float keeps one decimal: 1.47 becomes
			// 1.5.
			snoring_intensity_index = (float) Math
					.round(snoring_intensity_index * 10) / 10;

			sleepIntensity_tv.setText(snoring_intensity_index + "");
			sii_tv.setText(snoring_intensity_index + "");
		} else {
			// No sleep time shows 0 instead of dividing by zero.
			sleepIntensity_tv.setText("0");
			sii_tv.setText("0");
		}
		// Seconds are shown as whole minutes plus the remaining seconds, so 1440 gives 24 min 0
		// sec.
		very_light_snoring_tx.setText(very_light_snoring_num / 60 + context.getResources().getString(R.string.Min) + " " + very_light_snoring_num % 60 + context.getResources().getString(R.string.second));
		light_snoring_tx.setText(light_snoring_num / 60 + context.getResources().getString(R.string.Min) + " " + light_snoring_num % 60 + context.getResources().getString(R.string.second));
		moderate_snoring_tx.setText(moderate_snoring_num / 60 + context.getResources().getString(R.string.Min) + " " + moderate_snoring_num % 60 + context.getResources().getString(R.string.second));
		moderate_to_severe_snoring_tx.setText(moderate_to_severe_snoring_num / 60 + context.getResources().getString(R.string.Min) + " " + moderate_to_severe_snoring_num % 60 + context.getResources().getString(R.string.second));
		severe_snoring.setText(severe_snoring_num / 60 + context.getResources().getString(R.string.Min) + " " + severe_snoring_num % 60 + context.getResources().getString(R.string.second));

		float pen[] = null;
		float a, b, c, d, e,k;
		float f;
		// Slices a to k are each level's percent of sleeptime and f is the rest; the example above
		// gives a = 5, e = 1 and f = 94. This order must match the colour order in getPieData.
		if (sleeptime != 0) {
			a = (float) (very_light_snoring_num * 100) / sleeptime;
			b = (float) (light_snoring_num * 100) / sleeptime;
			c = (float) (moderate_snoring_num * 100) / sleeptime;
			d = (float) (moderate_to_severe_snoring_num * 100) / sleeptime;
			e = (float) (severe_snoring_num * 100) / sleeptime;
			k = (float) (variable_snoring_num * 100) / sleeptime;
			f = 100 - a - b - c - d - e -k;
			pen = new float[]{a, b, c, d, e, k,f};
		} else {
			// Zero sleep time gives a single full remainder slice.
			pen = new float[]{0, 0, 0, 0, 0,0,100};
		}
		PieData pieData = getPieData(pen);
		pieChart.setData(pieData);
		pieChart.setDescription("");
		pieChart.setNoDataText("");
		pieChart.setNoDataTextDescription("");
		pieChart.notifyDataSetChanged();
		pieChart.invalidate();
	}

	/**
	 * Returns the localized weekday name for a calendar date; month is 1-based and is turned into
	 * Calendar's 0-based month.
	 */
	public String getweek(int year, int month, int day) {

		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, day);

		int i = c.get(Calendar.DAY_OF_WEEK); // Sunday = 1

		// Index 0 is a blank placeholder, so the 1-based DAY_OF_WEEK value indexes the array
		// directly.
		String[] str = {"", context.getResources().getString(R.string.Sunday), context.getResources().getString(R.string.Monday), context.getResources().getString(R.string.Tuesday), context.getResources().getString(R.string.Wednesday), context.getResources().getString(R.string.Thursday), context.getResources().getString(R.string.Friday), context.getResources().getString(R.string.Saturday)};
		System.out.println(str[i]);
		return str[i];
	}

	/**
	 * Fills the header date, start and stop times, sleep and snore durations, efficiency, time
	 * away from bed and head changes per hour from sifBean. HOUR_DATA must already be non-empty,
	 * which setData ensures by calling barChartDataSetting first.
	 */
	private void bottomDataSetting(SifBean sifBean) {
		String timeStamp = sifBean.getRECORD_FILENAME();
		// RECORD_FILENAME is read by fixed positions: year at 0-3, month at 5-6, day at 8-9, and
		// later hour at 11-12 and minute at 14-15, so any single separator character works between
		// fields.
		int year = Integer.parseInt(timeStamp.substring(0, 4)), month = Integer.parseInt(timeStamp.substring(5, 7)), day = Integer.parseInt(timeStamp.substring(8, 10));
		String weekday = getweek(year, month, day);
		String monthFlag = "";
		switch (month) {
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
		// Gives text such as "Mar 5, 2017 23:15": month name, unpadded day, year, then hour and
		// minute from the name.
		timeTitleTv.setText(monthFlag + " " + day + ", " + timeStamp.substring(0, 4) + " " + timeStamp.substring(11, 13) + ":" + timeStamp.substring(14, 16));
		if (TextUtils.isEmpty(sifBean.getSLEEPING_START_TIME())) {
			startsleeptimeTv.setText("");
		} else {
			// Hour and minute are padded to two digits and seconds are dropped, so "7:5:30" shows
			// as 07:05.
			String timeArr[] = sifBean.getSLEEPING_START_TIME().split(":");
			if (timeArr[1].length() == 1) {
				timeArr[1] = "0" + timeArr[1];
			}
			if (timeArr[0].length() == 1) {
				timeArr[0] = "0" + timeArr[0];

			}
			startsleeptimeTv.setText(timeArr[0] + ":" + timeArr[1]);
		}
		if (TextUtils.isEmpty(sifBean.getSLEEPING_STOP_TIME())) {
			endsleeptimeTv.setText("");
		} else {
			String timeArr[] = sifBean.getSLEEPING_STOP_TIME().split(":");
			if (timeArr[1].length() == 1) {
				timeArr[1] = "0" + timeArr[1];

			}
			if (timeArr[0].length() == 1) {
				timeArr[0] = "0" + timeArr[0];

			}
			endsleeptimeTv.setText(timeArr[0] + ":" + timeArr[1]);
		}

		// An empty field leaves the default of 1 second in place.
		float aSleepTime = 1;
		float aSnoreTime = 1;
		if (!TextUtils.isEmpty(sifBean.getSLEEPING_TIME())) {
			aSleepTime = Integer.parseInt(sifBean.getSLEEPING_TIME());
		}
		if (!TextUtils.isEmpty(sifBean.getSNORING_TIME())) {
			aSnoreTime = Integer.parseInt(sifBean.getSNORING_TIME());
		}
		// Minutes are rounded, not truncated, before the hours are taken. 3630 s shows as 1 h 1
		// min, and 3599 s shows as 1 h 0 min.
		int Hour = Math.round(aSleepTime / 60) / 60;
		int Min = Math.round(aSleepTime / 60) % 60;

		bottomSleepTimeTv.setText(Hour + context.getResources().getString(R.string.Hour) + " " + Min + context.getResources().getString(R.string.Min));
		sleepTimeTv.setText(Hour + context.getResources().getString(R.string.Hour) + " " + Min + context.getResources().getString(R.string.Min));

		Hour = Math.round(aSnoreTime / 60) / 60;
		Min = Math.round(aSnoreTime / 60) % 60;
		bottomSnoreTimeTv.setText(Hour + context.getResources().getString(R.string.Hour) + " " + Min + context.getResources().getString(R.string.Min));

		if (TextUtils.isEmpty(sifBean.getHEAD_CHANGING_TIME())) {
			// Without head-change time no efficiency is computed, and both labels show NA.
			sleepefficiencyTv.setText("NA");
			sleepQualityTv.setText("NA");
		} else {
			float aHeadChangeTime = Integer.parseInt(sifBean.getHEAD_CHANGING_TIME());
			int aSleepEfficiency = 0;
			if (aSleepTime != 0) {
				// Weighted 80 % on time not snoring and 20 % on time without head changes. Sleep
				// 28800, snore 2880 and head change 1440 give 0.8 × 0.9 + 0.2 × 0.95 = 0.91, shown
				// as 91%.
				aSleepEfficiency = Math.round((0.8f * (aSleepTime - aSnoreTime) / aSleepTime
						+ 0.2f * (aSleepTime - aHeadChangeTime) / aSleepTime) * 100);
			}
			sleepefficiencyTv.setText(aSleepEfficiency + "%");
			sleepQualityTv.setText(aSleepEfficiency + "%");
		}
		// HOUR_DATA items are "HH-a-b". The first and last items are skipped, and each middle item
		// whose second field is not 3600 adds 3600 minus that field.
		// "23-1800-0,00-3400-60,01-3600-0,02-900-0" counts 200 s, shown as 3 min.
		String[] hourDataStr = sifBean.getHOUR_DATA().split(",");
		// Fewer than three items means there is no middle hour, so 0 min.
		if (hourDataStr.length < 3) {
			awayformbedTv.setText("0" + context.getResources().getString(R.string.Min));
		} else {
			int secondcount = 0;
			for (int i = 1; i < hourDataStr.length - 1; i++) {
				int headon = Integer.parseInt(hourDataStr[i].split("-")[1]);
                System.out.println("headon:" + headon);
                if (headon != 3600) {
					secondcount += 3600 - headon;
				}
			}
			awayformbedTv.setText(secondcount / 60 + context.getResources().getString(R.string.Min));
		}

		// Each item is split on '-'; field 2 is summed as the change count and field 1 as the
		// change time, and the count is divided by hours of sleep. 12 changes over 28800 s (8 h)
		// give 1.5, shown truncated as 1.
		if (!TextUtils.isEmpty(sifBean.getHEAD_CHANGE_HOUR_DATA())) {
			String head_change_hour_data_array[] = sifBean.getHEAD_CHANGE_HOUR_DATA().split(",");
			int headChangeCount = 0, headChangeTime = 0;
			float sleepTimehour = Float.parseFloat(sifBean.getSLEEPING_TIME()) / 3600;
			for (int i = 0; i < head_change_hour_data_array.length; i++) {
				String perHourData[] = head_change_hour_data_array[i].split("-");
				headChangeCount += Integer.parseInt(perHourData[2]);
				headChangeTime += Integer.parseInt(perHourData[1]);
			}
			// Zero sleep time shows 0 instead of dividing by zero.
			if (sleepTimehour == 0) {
				headpositionchangeTv.setText("0");
			} else {
				headChangeCount = (int) (headChangeCount / sleepTimehour);
				headChangeTime = (int) (headChangeTime / sleepTimehour);
				headpositionchangeTv.setText(headChangeCount + "");
			}

		} else {
			headpositionchangeTv.setText("0");
		}
	}

	/**
	 * Builds one stacked bar per HOUR_DATA item, labelled with the item's first two characters as
	 * HH:00. An empty HOUR_DATA is replaced in sifBean by "00-0-0", so one empty bar is drawn and
	 * bottomDataSetting later sees that value.
	 */
	private void barChartDataSetting(BarChart mBarChart, SifBean sifBean) {
		ArrayList<String> xVals = new ArrayList<>(); // String --> X축 이름
		String str = sifBean.getHOUR_DATA();
		if (TextUtils.isEmpty(str)) {
			sifBean.setHOUR_DATA("00-0-0");
		}
		String[] timeZone = sifBean.getHOUR_DATA().split(",");

		int i;
		for (i = 0; i < timeZone.length; i++) {
			xVals.add(timeZone[i].substring(0, 2) + ":" + "00");
		}

		ArrayList<BarEntry> yVals1 = new ArrayList<>(); // Entry --> Y축 데이터
		for (i = 0; i < timeZone.length; i++) {
			String detailTime[] = timeZone[i].split("-");
			int val0, val1, val;
			// The lower segment is field 2 in minutes, with 1 to 59 seconds raised to 1 so short
			// amounts stay visible. The upper segment is field 1 minus field 2, in minutes.
			// "23-1800-90" gives segments 1 and 28.
			val = 0;
			val1 = 0;
			val0 = Integer.parseInt(detailTime[2]);
			if (val0 < 60 && val0 > 0) {
				val = 1;
			} else {
				val = val0 / 60;
			}
			val1 = (Integer.parseInt(detailTime[1]) - val0) / 60;
			yVals1.add(new BarEntry(new float[]{val, val1}, i));
		}

		BarDataSet set1 = new BarDataSet(yVals1, "");
		set1.setBarSpacePercent(35f);
		// The lower segment is red when PILLOW_ACTIVE is "0" and green otherwise, and the upper
		// segment is always blue; PILLOW_ACTIVE must not be null.
		if (sifBean.getPILLOW_ACTIVE().equals("0")) {
			set1.setColors(new int[]{Color.rgb(176, 59, 60), Color.rgb(73, 142, 255)});
		} else {
			set1.setColors(new int[]{Color.rgb(139, 176, 72), Color.rgb(73, 142, 255)});
		}
		set1.setStackLabels(new String[]{"", ""});
		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		dataSets.add(set1);
		BarData data = new BarData(xVals, dataSets);
		data.setValueTextSize(10f);
		data.setDrawValues(false);
		mBarChart.setData(data);
	}

	/**
	 * Styles the hourly bar chart with white text, the X axis at the bottom, both Y axes from 0 to
	 * 60 to hold an hour of minutes, and touch off. maxvalue only sets the maximum visible value
	 * count; the axis limit stays 60 whatever value is passed.
	 */
	private void barChartAttributeSetting(final BarChart barChart, int maxvalue) {
		// barChart set attr
		barChart.getXAxis().setTextColor(Color.WHITE);
		// Shows every other hour label.
		barChart.getXAxis().setLabelsToSkip(1);
		barChart.getXAxis().setTextSize(14f);
		barChart.setMaxVisibleValueCount(maxvalue);
		barChart.setDrawBarShadow(false);
		Legend mBarChartLegend = barChart.getLegend();
		// The legend is disabled, so its form size and text colour do not show.
		mBarChartLegend.setEnabled(false);
		mBarChartLegend.setFormSize(8f);
		barChart.setNoDataText("");
		barChart.setNoDataTextDescription("");
		mBarChartLegend.setTextColor(Color.WHITE);

		XAxis xAxis = barChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		YAxis leftAxis = barChart.getAxisLeft();
		YAxis rightAxis = barChart.getAxisRight();
		leftAxis.setStartAtZero(true);
		rightAxis.setStartAtZero(true);
		leftAxis.setTextColor(Color.WHITE);
		leftAxis.setTextSize(14f);
		rightAxis.setTextColor(Color.WHITE);
		rightAxis.setTextSize(14f);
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

	/**
	 * Only "0" and "2" change the status button; any other value keeps the green set in initView
	 * and the layout's text.
	 */
	private void recordStatusSetting(SifBean sifBean) {
		if (sifBean.getPILLOW_ACTIVE().equals("0")) {
			pillowStatusBtn.setTextColor(Color.RED);
			pillowStatusBtn.setText(context.getResources().getString(R.string.nonactive));
		} else if (sifBean.getPILLOW_ACTIVE().equals("2")) {
			pillowStatusBtn.setTextColor(Color.WHITE);
			pillowStatusBtn.setText(context.getResources().getString(R.string.voiddata));
		}
	}

	/**
	 * Shows sleep time truncated to whole hours and minutes plus the snore percent, and stores
	 * snoreTime and snorePencentage for the toggle in onClick. bottomDataSetting later overwrites
	 * sleepTimeTv with rounded minutes, and that is the value left on screen.
	 */
	private void pieChartDataSetting(SifBean sifBean) {
		final DecimalFormat df = new DecimalFormat(".0");
		String sleepTime = sifBean.getSLEEPING_TIME();
		snoreTime = sifBean.getSNORING_TIME();
		String hour = String.valueOf(Integer.parseInt(sleepTime) / 3600);
		String min = String.valueOf((Integer.parseInt(sleepTime) % 3600) / 60);

		// Zero sleep gives 0 % instead of dividing by zero; 2880 out of 28800 s gives 10 %.
		if (Float.parseFloat(sleepTime) == 0) {
			snorePencentage = 0;
		} else {
			snorePencentage = 100 * Float.parseFloat(snoreTime) / Float.parseFloat(sleepTime);
		}
		sleepTimeTv.setText(hour + context.getResources().getString(R.string.Hour) + " " + min + context.getResources().getString(R.string.Min));
		snorePercentTv.setText(Math.round(snorePencentage) + "%");

	}

	/**
	 * Wraps the seven shares from setTotalSnoringTime in a pie data set with blank labels and
	 * hidden values. For PILLOW_ACTIVE "0" or "1" the colours are five level colours and a level-6
	 * colour, for "2" they are six grays, and a final blue for the remainder is always added. For
	 * any other value only the blue is given, so every slice uses it.
	 */
	private PieData getPieData(float[] pen) {
		ArrayList<String> xValues = new ArrayList<>();
		xValues.add("");
		xValues.add("");
		xValues.add("");
		xValues.add("");
		xValues.add("");
		xValues.add("");
		xValues.add("");

		ArrayList<Entry> yValues = new ArrayList<>();
		for (int i = 0; i < pen.length; i++) {
			yValues.add(new Entry(pen[i], i));
		}

		PieDataSet pieDataSet = new PieDataSet(yValues, "");
		pieDataSet.setSliceSpace(0f);
		ArrayList<Integer> colors = new ArrayList<>();

		if (sifBean.getPILLOW_ACTIVE().equals("0") || sifBean.getPILLOW_ACTIVE().equals("1")) {
			colors.add(Color.rgb(202, 234, 123));
			colors.add(Color.rgb(251, 248, 117));
			colors.add(Color.rgb(242, 203, 49));
			colors.add(Color.rgb(255, 120, 65));
			colors.add(Color.rgb(238, 35, 18));	
			colors.add(Color.rgb(69, 125, 215));
		} else if (sifBean.getPILLOW_ACTIVE().equals("2")) {
			colors.add(Color.GRAY);
			colors.add(Color.GRAY);
			colors.add(Color.GRAY);
			colors.add(Color.GRAY);
			colors.add(Color.GRAY);
			colors.add(Color.GRAY);
		}

		colors.add(Color.rgb(73, 142, 255));
		pieDataSet.setColors(colors);

		// 5 dp turned into pixels with densityDpi/160; on a 480 dpi screen this is 15 px.
		float px = 5 * (context.getResources().getDisplayMetrics().densityDpi / 160f);
		pieDataSet.setSelectionShift(px);
		PieData pieData = new PieData(xValues, pieDataSet);

		pieData.setValueFormatter(new PercentFormatter());
		// A text size of 0 keeps values from being drawn, even though the percent formatter is
		// set.
		pieData.setValueTextSize(0f);
		pieData.setValueTextColor(Color.BLACK);
		pieData.setValueTypeface(tf);
		return pieData;
	}

	/**
	 * Styles the pie as a ring with a dark hole, no centre text, no legend and no touch. It also
	 * loads tf, which getPieData applies, so it must run before setTotalSnoringTime.
	 */
	private void pieChartAttributeSetting() {
		pieChart.setDescription("");
		tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Light.ttf");

		pieChart.setUsePercentValues(true);

		pieChart.setCenterTextTypeface(Typeface.createFromAsset(context.getAssets(), "OpenSans-Bold.ttf"));
		pieChart.setHoleRadius(140f);
		pieChart.setTransparentCircleRadius(0f);
		pieChart.setHoleColor(Color.rgb(29, 48, 79));
		pieChart.setCenterTextColor(Color.WHITE);
		// This call replaces the 140 set above, so the hole radius ends at 82.
		pieChart.setHoleRadius(82f);
		pieChart.setDrawCenterText(false);
		pieChart.setDrawHoleEnabled(true);
		pieChart.setRotationAngle(-90f);
		pieChart.setRotationEnabled(true);
		pieChart.setUsePercentValues(true);

		pieChart.setCenterTextSize(22);

		Legend mLegend = pieChart.getLegend();
		mLegend.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
		mLegend.setForm(Legend.LegendForm.SQUARE);
		mLegend.setXEntrySpace(7f);
		mLegend.setYEntrySpace(5f);
		mLegend.setEnabled(false);

		pieChart.setTouchEnabled(false);
		pieChart.setUsePercentValues(true);
		pieChart.setLogEnabled(false);
	}

	/**
	 * Runs on the main thread after message 5 and uses the fields that readGnfFile filled.
	 */
	private void drawAcousticDataChart() {
		showChart(m_acousticDataChart, m_lineData, Color.rgb(137, 230, 81), m_count);
	}

	/**
	 * Sets the acoustic chart's data and options: horizontal drag and zoom only, at most 300
	 * visible points and at least 6, a Y range fixed at 0 to 200 with hidden labels, and a 2.5 s
	 * animation along X.
	 */
	private void showChart(AcousticLineChart lineChart, LineData lineData, int color, int ncount) {
		lineChart.setDrawBorders(true);
		lineChart.setDescription("");
		lineChart.setNoDataTextDescription("No data available");
		lineChart.setDrawGridBackground(false);
		lineChart.setGridBackgroundColor(0x70FFFFFF);
		// enable touch gestures
		lineChart.setTouchEnabled(true);
		// enable scaling and dragging
		lineChart.setDragEnabled(true);
		lineChart.setScaleXEnabled(true);
		lineChart.setScaleYEnabled(false);
		lineChart.setPinchZoom(true);
		lineChart.setData(lineData);

		Legend mLegend = lineChart.getLegend();
		mLegend.setForm(Legend.LegendForm.CIRCLE);
		mLegend.setFormSize(6f);
		mLegend.setTextColor(Color.WHITE);


		// No more than 300 points show at once, so a longer recording appears zoomed in and is
		// scrolled; the zoom buttons in onClick scale X within these limits.
		lineChart.setVisibleXRange(1.0f, 300.0f);
		lineChart.setVisibleXRangeMinimum(6);

		XAxis xAxis = lineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setTextSize(10f);
		xAxis.setGridColor(Color.WHITE);
		xAxis.setDrawGridLines(true);
		lineChart.setMaxVisibleValueCount(250);

		YAxis axisLeft = lineChart.getAxisLeft();
		YAxis axisRight = lineChart.getAxisRight();

		axisLeft.setTextColor(Color.WHITE);
		axisLeft.setTextSize(10f);
		axisLeft.setAxisMaxValue(200);
		axisLeft.setAxisMinValue(0f);
		axisLeft.setLabelCount(10, true);
		axisLeft.setGridColor(Color.WHITE);
		axisLeft.setDrawLabels(false);
		axisRight.setDrawAxisLine(false);
		axisRight.setDrawGridLines(false);
		axisRight.setDrawLabels(false);
		lineChart.animateX(2500);
	}

	/**
	 * Looks up every view in the inflated layout and installs the anonymous listeners for the
	 * sensitivity toast, the long-press delete and the pillow-status dialog. It must run before
	 * setOnClickListener and before any loading step writes to these views.
	 */
	private void initView(View view) {

		Variable_snoring_space_tx = (TextView) view.findViewById(R.id.Variable_snoring_space);
		very_light_snoring_tx = (TextView) view.findViewById(R.id.very_light_snoring_tx);
		light_snoring_tx = (TextView) view.findViewById(R.id.light_snoring_tx);
		moderate_snoring_tx = (TextView) view.findViewById(R.id.moderate_snoring_tx);
		moderate_to_severe_snoring_tx = (TextView) view.findViewById(R.id.moderate_to_severe_snoring_tx);
		severe_snoring = (TextView) view.findViewById(R.id.severe_snoring);

		headLinear = (LinearLayout) view.findViewById(R.id.headLinear);
		snoring_intensity_linearlayout = (LinearLayout) view.findViewById(R.id.snoring_intensity);

		// This id, and the one for the long-press layout below, come from other modules' R
		// classes; they must still name views inside fragment_day.
		timeTitleTv = (TextView) view.findViewById(org.kymjs.kjframe.R.id.time);
		sleepTimeTv = (TextView) view.findViewById(R.id.sleepTimeShow);

		snorePercentTv = (TextView) view.findViewById(R.id.snorePercentShow);
		pieChart = (PieChart) view.findViewById(R.id.chart1);
		mBarChart = (BarChart) view.findViewById(R.id.chart2);

		sleepQualityTv = (TextView) view.findViewById(R.id.sleepQuality);

		startsleeptimeTv = (TextView) view.findViewById(R.id.startsleeptime);
		endsleeptimeTv = (TextView) view.findViewById(R.id.endsleeptime);
		bottomSleepTimeTv = (TextView) view.findViewById(R.id.sleeptime);
		bottomSnoreTimeTv = (TextView) view.findViewById(R.id.snoretime);
		sleepefficiencyTv = (TextView) view.findViewById(R.id.sleepefficiency);
		awayformbedTv = (TextView) view.findViewById(R.id.awayformbed);
		headpositionchangeTv = (TextView) view.findViewById(R.id.headpositionchange);
		sensitivity_tv = (TextView) view.findViewById(R.id.sensitivity);
		sensitivity_lb = (TextView) view.findViewById(R.id.sensitivityLabel);
		tv_sleep_efficency = (TextView) view.findViewById(R.id.tv_sleep_efficency);
		show_sleep_suggest = (TextView) view.findViewById(R.id.show_sleep_suggest);
		tv_snoring_index = (TextView) view.findViewById(R.id.tv_snoring_index);
		show_snoring_suggest = (TextView) view.findViewById(R.id.show_snoring_suggest);
		tv_total_snoring_time = (TextView) view.findViewById(R.id.tv_total_snoring_time);
		sleepIntensity_tv = (TextView) view.findViewById(R.id.sleepIntensity_tv);
		sii_tv = (TextView) view.findViewById(R.id.sii_tv);
		iv_show = (ImageView) view.findViewById(R.id.iv_show);
		iv_snoring_show = (ImageView) view.findViewById(R.id.iv_snoring_show);
		iv_total_show = (ImageView) view.findViewById(R.id.iv_total_show);

		iv_zoom_in = (ImageView) view.findViewById(R.id.zoom_in);
		iv_zoom_out = (ImageView) view.findViewById(R.id.zoom_out);
		snoring_count_tx = (TextView) view.findViewById(R.id.snoring_count);
		longest_snoring_tx = (TextView) view.findViewById(R.id.longest_snoring);
		snore_level_text = (TextView) view.findViewById(R.id.snore_level_text);
		snore_level_text_value = (TextView) view.findViewById(R.id.snore_level_text_value);
		snoreColor = (TextView) view.findViewById(R.id.snoreColor);
		layout = (LinearLayout) view.findViewById(R.id.maxsnoring);
		headAlert_tv = (RelativeLayout) view.findViewById(R.id.headalert);
		m_acousticDataChart = (AcousticLineChart) view.findViewById(R.id.acousticDataChart);

		sensitivity_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast wording is chosen by comparing the shown text with the H, N and L
				// strings; any other non-empty text gets the professional-mode message.
				String temp = sensitivity_tv.getText().toString();
				if (!TextUtils.isEmpty(temp)) {
					if (temp.equals(context.getResources().getString(R.string.H))) {
						Toast.makeText(context, context.getResources().getString(R.string.snore_sensitivity_toast) + " " + context.getResources().getString(R.string.high), Toast.LENGTH_SHORT).show();
					} else if (temp.equals(context.getResources().getString(R.string.N))) {
						Toast.makeText(context, context.getResources().getString(R.string.snore_sensitivity_toast) + " " + context.getResources().getString(R.string.middle), Toast.LENGTH_SHORT).show();
					} else if (temp.equals(context.getResources().getString(R.string.L))) {
						Toast.makeText(context, context.getResources().getString(R.string.snore_sensitivity_toast) + " " + context.getResources().getString(R.string.low), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.working_mode_toast) + " " + context.getResources().getString(R.string.sen_professional), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		LinearLayout linearLayout = (LinearLayout) view.findViewById(com.example.cysmart.R.id.relative);
		// A long press asks for confirmation and then deletes the record shown in the pager.
		linearLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				new AlertDialogWrapper.Builder(context).setTitle(R.string.warning)
						.setMessage(R.string.warningcontent).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index is the pager's current item, not this fragment's argument
						// position, so the deletion applies to whichever page is showing. The path
						// is read before it is removed, and the page, file and path are all
						// dropped at the same index to keep the lists in step.
						int position = ChartFragment.viewPager1.getCurrentItem();
						ChartFragment.pagesDay.remove(position);
						File f = new File(ChartFragment.sifFileAboultPaths.get(position));
						f.delete();
						ChartFragment.sifFileAboultPaths.remove(position);
						ChartFragment.dayAdapter.notifyDataSetChanged();
						System.out.println("indada:" + ChartFragment.viewPager1.getAdapter().getCount());
						System.out.println("indsif:" + ChartFragment.sifFileAboultPaths.size());
						System.out.println("indepages" + ChartFragment.pagesDay.size());
						// Setting the adapter again rebuilds the pages; the pager then moves to
						// the last page and the tab strip is bound to it again.
						ChartFragment.viewPager1.setAdapter(ChartFragment.dayAdapter);
						ChartFragment.viewPager1.setCurrentItem(ChartFragment.dayAdapter.getCount() - 1);
						ChartFragment.viewPagerTab.setViewPager(ChartFragment.viewPager1);
						// Other components hear of the deletion through the "removeOneRecord"
						// broadcast.
						final Intent intentBLECmdRM = new Intent("removeOneRecord");
						context.sendBroadcast(intentBLECmdRM);
					}
				}).show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		pillowStatusBtn = (TextView) view.findViewById(R.id.pillowStatus);
		// Green is the default status colour; recordStatusSetting overrides it for inactive or
		// void records.
		pillowStatusBtn.setBackgroundColor(Color.rgb(29, 48, 79));
		pillowStatusBtn.setTextColor(Color.GREEN);
		// Opens a dialog with the five level durations from intensity_list, which readPerdayFile
		// creates and fills.
		pillowStatusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View dialog_view = inflater.inflate(R.layout.snoring_intensity, null);
				TextView very_light_snoring_tx = (TextView) dialog_view.findViewById(R.id.very_light_snoring_tx);
				TextView light_snoring_tx = (TextView) dialog_view.findViewById(R.id.light_snoring_tx);
				TextView moderate_snoring_tx = (TextView) dialog_view.findViewById(R.id.moderate_snoring_tx);
				TextView moderate_to_severe_snoring_tx = (TextView) dialog_view.findViewById(R.id.moderate_to_severe_snoring_tx);
				TextView severe_snoring = (TextView) dialog_view.findViewById(R.id.severe_snoring);
				String s = sensitivity_tv.getText().toString();

				int very_light_snoring_num = Integer.parseInt(intensity_list.get(1));
				int light_snoring_num = Integer.parseInt(intensity_list.get(2));
				int moderate_snoring_num = Integer.parseInt(intensity_list.get(3));
				int moderate_to_severe_snoring_num = Integer.parseInt(intensity_list.get(4));
				int severe_snoring_num = Integer.parseInt(intensity_list.get(5));

				very_light_snoring_tx.setText(very_light_snoring_num / 60 + context.getResources().getString(R.string.Min) + " " + very_light_snoring_num % 60 + context.getResources().getString(R.string.second));
				light_snoring_tx.setText(light_snoring_num / 60 + context.getResources().getString(R.string.Min) + " " + light_snoring_num % 60 + context.getResources().getString(R.string.second));
				moderate_snoring_tx.setText(moderate_snoring_num / 60 + context.getResources().getString(R.string.Min) + " " + moderate_snoring_num % 60 + context.getResources().getString(R.string.second));
				moderate_to_severe_snoring_tx.setText(moderate_to_severe_snoring_num / 60 + context.getResources().getString(R.string.Min) + " " + moderate_to_severe_snoring_num % 60 + context.getResources().getString(R.string.second));
				severe_snoring.setText(severe_snoring_num / 60 + context.getResources().getString(R.string.Min) + " " + severe_snoring_num % 60 + context.getResources().getString(R.string.second));
				Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(true);
				loadingDialog.setContentView(dialog_view);
				loadingDialog.show();
			}
		});

	}

	/**
	 * Routes these views to onClick; initView must have run first so that none of them is null.
	 */
	private void setOnClickListener() {
		snoring_intensity_linearlayout.setOnClickListener(this);
		tv_sleep_efficency.setOnClickListener(this);
		show_sleep_suggest.setOnClickListener(this);
		tv_snoring_index.setOnClickListener(this);
		show_snoring_suggest.setOnClickListener(this);
		tv_total_snoring_time.setOnClickListener(this);
		iv_show.setOnClickListener(this);
		iv_snoring_show.setOnClickListener(this);
		iv_total_show.setOnClickListener(this);
		snorePercentTv.setOnClickListener(this);
		iv_zoom_in.setOnClickListener(this);
		iv_zoom_out.setOnClickListener(this);
		headAlert_tv.setOnClickListener(this);
	}

	/**
	 * Dispatches by view id. The zoom buttons scale the acoustic chart along X, the head alert
	 * opens a help dialog, and the other groups toggle suggestion texts or the snore figure.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.zoom_in:
				// 1.4 zooms in and 0.7 zooms out along X only, centred at 0,0; the Y scale stays
				// 1.
				m_acousticDataChart.zoom(1.4f, 1.0f, 0, 0);
				break;
			case R.id.zoom_out:
				m_acousticDataChart.zoom(0.7f, 1.0f, 0, 0);
				break;
			case R.id.headalert:
				createLoadingDialog(context);
				break;
			case R.id.tv_sleep_efficency:
			case R.id.show_sleep_suggest:
			case R.id.iv_show:
				onclick_one();
				break;
			case R.id.tv_snoring_index:
			case R.id.show_snoring_suggest:
			case R.id.iv_snoring_show:
				onclick_three();
				break;
			case R.id.snoring_intensity:
			case R.id.tv_total_snoring_time:
			case R.id.iv_total_show:
				onclick_four();
				break;
			case R.id.snorePercentShow:
				// Switches between the percent and the snore duration copied from
				// bottomSnoreTimeTv; a text containing "%" means the percent is showing.
				String commentText = snorePercentTv.getText().toString();
				if (!TextUtils.isEmpty(commentText)) {
					if (commentText.contains("%")) {
						int i = Integer.parseInt(snoreTime) / 3600;
						int i1 = (Integer.parseInt(snoreTime) % 3600) / 60;
						snorePercentTv.setText(bottomSnoreTimeTv.getText().toString());
					} else {
						snorePercentTv.setText(Math.round(snorePencentage) + "%");
					}
				}
				break;
		}
	}

	/**
	 * Shows the head-position help layout in a dialog styled loading_dialog, and tapping the
	 * layout dismisses it; it is static and needs only a context.
	 */
	public static void createLoadingDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.headposition_dialog, null);
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
		final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setContentView(layout);
		loadingDialog.show();

	}

	private void onclick_four() {
	}

	/**
	 * Shows or hides the snoring suggestion and flips the arrow icon to match; the view's
	 * visibility is the only state kept.
	 */
	private void onclick_three() {
		if (show_snoring_suggest.getVisibility() == View.GONE) {
			show_snoring_suggest.setVisibility(View.VISIBLE);
			iv_snoring_show.setBackground(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_white_24dp));
		} else {
			show_snoring_suggest.setVisibility(View.GONE);
			iv_snoring_show.setBackground(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_white_24dp));
		}
	}

	/**
	 * The same toggle for the sleep suggestion and its arrow.
	 */
	private void onclick_one() {
		if (show_sleep_suggest.getVisibility() == View.GONE) {
			show_sleep_suggest.setVisibility(View.VISIBLE);
			iv_show.setBackground(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_white_24dp));

		} else {
			show_sleep_suggest.setVisibility(View.GONE);
			iv_show.setBackground(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_white_24dp));
		}
	}
}
