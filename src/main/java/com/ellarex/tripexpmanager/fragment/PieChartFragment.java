/*
 * Shows a trip's expenses as either a pie chart or a bar chart, grouped by category, by person or
 * by date. onCreate reads the trip id, trip details, chart kind and grouping from the arguments
 * that newInstance stores. onCreateView then calls createView, which styles both charts, and then
 * getExpDetails, which loads the grouped rows into the expDetails field. getExpDetails calls
 * setData, which turns that field into datasets, labels and colours, and writes the total into the
 * pie's centre text. Tapping a pie slice flips the isPer flag and runs setData again.
 */
package com.ellarex.tripexpmanager.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.constant.Constants;
import com.ellarex.tripexpmanager.db.TripExpTableHandler;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.TripDetail;
import com.ellarex.tripexpmanager.util.CurrencyID;
import com.ellarex.tripexpmanager.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class PieChartFragment extends Fragment {
		 
	private PieChart mChart;
	private BarChart barChart;
	/**
	 * Trip id passed to the grouped expense query.
	 */
	private String id;
	private TripDetail tripDetail;
	private Typeface tf; // for font
	private ArrayList<ExpDetail> expDetails;
	/**
	 * Used both as the grouping type (0 category, 1 person, anything else date) and as the
	 * argument to getExpDetails and setData, so labels and colours follow the same grouping as the
	 * query.
	 */
	private int position;
	private boolean isPieChart;
	
	/**
	 * Starts false, so values first show as plain amounts. Each slice tap inverts it, and setData
	 * reads it to pick the value formatter for both charts.
	 */
	private boolean isPer = false;

	/**
	 * The argument keys written here must match the ones onCreate reads; a fragment built without
	 * this method has no arguments and fails in onCreate.
	 */
	public static PieChartFragment newInstance(String id, TripDetail tripDetail, boolean isPieChart, int position) {
		PieChartFragment pieChartFragment = new PieChartFragment();
		Bundle args = new Bundle();
		args.putString("trip_id", id);
		args.putParcelable("trip_details", tripDetail);
		args.putBoolean("is_pie_chart",isPieChart);
		args.putInt("position", position);
		pieChartFragment.setArguments(args);
		return pieChartFragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments() is non-null only when the fragment was built through newInstance.
		this.id = getArguments().getString("trip_id");
		this.tripDetail = getArguments().getParcelable("trip_details");
		this.position = getArguments().getInt("position");
		this.isPieChart = getArguments().getBoolean("is_pie_chart");
		
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View view = inflater.inflate(R.layout.fragment_piechart, container, false);
		
		// createView must run first, because setData uses mChart, barChart and the tf typeface
		// that createView assigns.
		createView(view);
		getExpDetails(position);

		return view;	
	}
	
	/**
	 * Initialise and create an view.
	 */
	private void createView(View view)
	{
		mChart = view.findViewById(R.id.chart1);
		
		barChart = view.findViewById(R.id.chart2);
		// Only one chart is shown, but setData fills both, so switching visibility would need no
		// reload.
		if (isPieChart) {
			mChart.setVisibility(View.VISIBLE);
			barChart.setVisibility(View.GONE);
		} else {
			mChart.setVisibility(View.GONE);
			barChart.setVisibility(View.VISIBLE);
		}
		
		barChart.setDescription("");
		barChart.setClickable(false);
		barChart.setDoubleTapToZoomEnabled(false);
		barChart.setHighlightPerTapEnabled(false);
		
		YAxis rightAxis = barChart.getAxisRight();
		rightAxis.setEnabled(false);
		
		barChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
		
		
		mChart.setUsePercentValues(false);
		mChart.setDescription("");
		mChart.setExtraOffsets(5, 10, 5, 5);
		

		mChart.setDragDecelerationFrictionCoef(0.95f);

		// The typeface is loaded here, before setData applies it to the pie's value labels.
		tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
		
		mChart.setDrawHoleEnabled(true);
		mChart.setHoleColorTransparent(true);
		mChart.setTransparentCircleColor(Color.WHITE);
		mChart.setTransparentCircleAlpha(110);
		// Both radii are percentages of the pie radius, so the translucent ring is the band
		// between 58% and 61% outside the hole.
		mChart.setHoleRadius(58f);
		mChart.setTransparentCircleRadius(61f);
		
		// enable rotation of the chart by touch
		
		mChart.setDrawCenterText(true);
		mChart.setCenterTextColor(Color.BLACK);
		
		mChart.setRotationAngle(0);
		
		mChart.setRotationEnabled(true);
		mChart.setHighlightPerTapEnabled(true);
		
		// tapping a slice toggles between plain values and percentages
		mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			
			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
				
				// Any tap on any slice flips the mode, so a first tap switches to percentages and
				// a second tap switches back.
				if(isPer)
					isPer = false;
				else
					isPer = true;
				
				mChart.setUsePercentValues(isPer);
				// Rebuilds both datasets so the new formatter is applied; expDetails is reused as
				// is, not queried again.
				setData(position);
				
			}
			
			@Override
			public void onNothingSelected() {
				
			}
		});
		
		mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
		
		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);

	}
	
	/**
	 * Returns sum of all amount values.
	 */
	private float getTotalAmount()
	{
		// Returns 0 for an empty list; for amounts 10.5, 20 and 4.5 the sum is 35.
		float amt = 0f;
		
		for (ExpDetail expDetail : expDetails) {
			amt = amt + expDetail.getAmount();
		}
		
		return amt;
	}

	/**
	 * Loads the expenses of the trip grouped by category, person or date and shows them.
	 * 
	 * @param grpType 0 for category, 1 for person, anything else for date
	 */
	private void getExpDetails(int grpType)
	{
		TripExpTableHandler tripExpTableHandler = new TripExpTableHandler(getActivity());
		// The column name passed to the grouped query depends on grpType; the date grouping is
		// also re-sorted below.
		if (grpType == 0) 
		{
			expDetails = tripExpTableHandler.getAllRecordGroupBy(id, "category");
		}
		else if (grpType == 1) 
		{
			expDetails = tripExpTableHandler.getAllRecordGroupBy(id, "exp_by");
		}
		else 
		{
			expDetails = tripExpTableHandler.getAllRecordGroupBy(id, "date");
			
			// Orders the rows by their parsed date, ascending, using English month abbreviations
			// in the day-month-year pattern; if either date fails to parse, the pair compares as
			// equal and keeps its relative order.
			Collections.sort(expDetails, new Comparator<ExpDetail>() {
				
				DateFormat f = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
				
			    @Override public int compare(ExpDetail dt1, ExpDetail dt2) {
			        try {
						return f.parse(dt1.getDate()).compareTo(f.parse(dt2.getDate()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return 0;
			    }
			});
		}
		
		// Restarts the entry animation on both charts each time data is loaded.
		mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
		barChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
		
		setData(grpType);
	}
	
	/**
	 * Set all expDetails data to pieChart.
	 * 
	 * @param grpType
	 */
	private void setData(int grpType) 
	{
		SharedPreferences spf = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		spf.getInt("date_format", Constants.DATE_FORMAT_3);

		ArrayList<Entry> yVals1 = new ArrayList<>();
		ArrayList<BarEntry> barEntries = new ArrayList<>();
		
		// Entry i takes its x index from its position in expDetails, so it lines up with label
		// xVals[i] and colour colors[i] built in the loop below.
		for (int i = 0; i < expDetails.size(); i++) 
			yVals1.add(new Entry(expDetails.get(i).getAmount(), i));
		
		for (int i = 0; i < expDetails.size(); i++) 
			barEntries.add(new BarEntry(expDetails.get(i).getAmount(), i));
		

		ArrayList<String> xVals = new ArrayList<>();
		ArrayList<Integer> colors = new ArrayList<>();
		ColorGenerator generator = ColorGenerator.MATERIAL;
		
		// Each row gets a label from the grouped field and a colour generated from that same text,
		// so one label keeps its colour across charts and reloads.
		for (ExpDetail expDetail : expDetails) 
		{
			if (grpType == 0) 
			{
				xVals.add(expDetail.getCategory());
				
				colors.add(generator.getColor(expDetail.getCategory()));
			}
			else if (grpType == 1) 
			{
				xVals.add(expDetail.getExpenseBy());

				colors.add(generator.getColor(expDetail.getExpenseBy()));
			}
			else 
			{
				xVals.add(expDetail.getDate());
				
				colors.add(generator.getColor(expDetail.getDate()+"date"));
			}
		}

		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setSliceSpace(2f);
		dataSet.setSelectionShift(5f);
		
		BarDataSet barDataSet = new BarDataSet(barEntries, "");
		

		// The library palettes are appended after the per-row colours, so the first
		// expDetails.size() colours stay matched to the entries one to one.
		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);

		colors.add(ColorTemplate.getHoloBlue());

		dataSet.setColors(colors);
		barDataSet.setColors(colors);

		// In percent mode the pie shows each slice's share of the total, because
		// setUsePercentValues was set in the tap handler; otherwise it shows the amount with two
		// decimals.
		PieData data = new PieData(xVals, dataSet);
		if (isPer)
			data.setValueFormatter(new PercentFormatter());
		else
			data.setValueFormatter(new DefaultValueFormatter(2));
		
		data.setValueTextSize(11f);
		data.setValueTextColor(Color.WHITE);
		data.setValueTypeface(tf);
		
		mChart.setData(data);
		
		Legend legend = mChart.getLegend();
		legend.setEnabled(false);
		
		BarData barData = new BarData(xVals, barDataSet);
		if (isPer)
			barData.setValueFormatter(new PercentFormatter());
		else
			barData.setValueFormatter(new DefaultValueFormatter(2));
		barChart.setData(barData);
		barChart.invalidate();
		
		Legend legend2 = barChart.getLegend();
		legend2.setEnabled(false);
		
		// Clears any slice highlight left by the tap that triggered this rebuild.
		mChart.highlightValues(null);

		// The currency symbol is looked up by the trip's currency position; for rows of 10.5, 20
		// and 4.5 the text shows that symbol followed by 35 as formatted by Utils.formatNumber.
		mChart.setCenterText("Total Expense\n" + CurrencyID.currencySymbol[tripDetail.getCurrPos()] + Utils.formatNumber(getTotalAmount()));
		
		mChart.invalidate();
	}
}
