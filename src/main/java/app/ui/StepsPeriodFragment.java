/*
 * Shows daily step totals as a bar chart for a 7-day ("week") or 30-day period ending on the
 * activity's selected date, with a per-day step average and a distance figure above the chart.
 * onCreate reads the mode and sets an initial range, and onCreateView finds the views.
 * refreshChart runs from onResume, from becoming visible, or after a date pick. It rebuilds the
 * range from the selected date, reads the records in it, fills days without records with zero, and
 * gives the bars to the chart. The selected date lives in the host StepsAllDayActivity, so the
 * picker and every refresh share it.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.StepsCalculator;
import app.data.StepsStore;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.StepsAllDayActivity;

public class StepsPeriodFragment extends androidx.fragment.app.Fragment {
    /**
     * Month/day labels without leading zeros, for example "3/7" for March 7.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("M/d", Locale.getDefault());
    
    /**
     * Replaced on every refresh. onDestroy closes the database of whichever instance is held then.
     */
    public StepsStore dataStore;

    /**
     * Local midnight of the day onCreate ran.
     */
    public long todayMillis;
    /**
     * Last day shown. It is inclusive and set from the activity's selected date.
     */
    public Calendar endDate;
    /**
     * First day shown: 6 days before endDate in week mode and 29 days before it otherwise, so the
     * range holds 7 or 30 days.
     */
    public Calendar startDate;

	/**
	 * Any value other than "week" is handled as the 30-day view.
	 */
	public String mode;
	public StepsAllDayActivity activity;

    public TextView totalStepsText, averageText;
    public TextView distanceUnitText;
    public BarChart barChart;
	public View rootView;

    public class BarMarkerView extends MarkerView {
        public TextView valueText;

        /**
         * The label list is not used by this marker.
         */
        public BarMarkerView(Context context, int resID, ArrayList<String> list) {
            super(context, resID);
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            valueText = (TextView) findViewById(android.R.id.title);
            // Shows the bar value with grouping, for example 12345 as "12,345" in a locale that
            // groups with commas.
            valueText.setText(String.format(Locale.getDefault(), "%,.0f", e.getVal()));
        }

        @Override
        public int getXOffset(float xpos) {
            // A negative half width centers the marker horizontally over the tapped point.
            return -(getWidth() / 2);
        }

        @Override
        public int getYOffset(float ypos) {
            // A negative full height places the marker above the tapped point.
            return -getHeight();
        }
    }

    /**
     * Passing the mode through arguments lets a recreated fragment get it back in onCreate.
     */
    public static StepsPeriodFragment newInstance(String mode) {
    	StepsPeriodFragment frag = new StepsPeriodFragment();
        Bundle args = new Bundle();
        args.putString("ARG_MODE", mode);
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments exist only when the fragment was made through newInstance. Without them this
        // line throws.
        this.mode = args.getString("ARG_MODE");
        this.activity = (StepsAllDayActivity) getActivity();
        Calendar todayCal = Calendar.getInstance();
        // Clearing the time fields gives today's local midnight.
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);
        todayMillis = todayCal.getTimeInMillis();
        this.dataStore = new StepsStore(this.activity);
        long date = dataStore.getEarliestDate();
        if (date <= 0) {
        	date = todayMillis;
        }
        endDate = (Calendar) todayCal.clone();
        long currentDate = activity.getSelectedDate();
        // get the latest selected date
        if (currentDate > 0) {
            this.endDate.setTimeInMillis(currentDate);
        }
        this.startDate = (Calendar) this.endDate.clone();
        // Example: with the end day on March 30, week mode starts on March 24 and the other mode
        // starts on March 1.
        if (this.mode.equals("week")) {
            this.startDate.add(Calendar.DAY_OF_MONTH, -6);
        } else {
            this.startDate.add(Calendar.DAY_OF_MONTH, -29);
        }
        // The options-menu callback is where the date picker gets its listener.
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume so that a date chosen elsewhere is shown.
        refreshChart();
    }

	public final void refreshChart() {
        // Returns while the fragment is not attached, because the views and resources below need
        // an activity.
        if (!isAdded()) {
            return;
        }

        // The range is rebuilt from the activity's selected date each time, so a new pick moves
        // both ends.
        this.endDate.setTimeInMillis(activity.getSelectedDate());
        this.startDate = (Calendar) endDate.clone();
        if (this.mode.equals("week")) {
            this.startDate.add(Calendar.DAY_OF_MONTH, -6);
        } else {
            this.startDate.add(Calendar.DAY_OF_MONTH, -29);
        }
        
        // 0. initialize charts
        // set chart appearance
        BarChart barChart = (BarChart) this.rootView.findViewById(R.id.barchart_report);
        // The chart is fixed in place: no dragging or zooming. Taps still highlight a bar so that
        // the marker appears.
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setDescription("");
        barChart.setDragEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setTouchEnabled(true);
        barChart.setHighlightPerTapEnabled(true);
        barChart.setDrawGridBackground(false);
        Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        // set x-axis appearance
        XAxis barchartXaxis = barChart.getXAxis();
        barchartXaxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        barchartXaxis.setTypeface(typeface);
        barchartXaxis.setDrawGridLines(false);
        // A spacing of 1 lets the x-axis labels stay dense in the 30-day view.
        barchartXaxis.setSpaceBetweenLabels(1);
        barchartXaxis.setTextColor(getResources().getColor(R.color.bar_chart_yaxis_text_color));
        barchartXaxis.setAxisLineColor(getResources().getColor(R.color.bar_chart_4_5_color));
        barchartXaxis.setTextSize(14.0f);
        // set y-axis appearance
        YAxis barchartLAxis = barChart.getAxisLeft();
        // left y-axis setting
        barchartLAxis.setLabelCount(3, true);
        // Grid lines and label text use the same color.
        barchartLAxis.setGridColor(getResources().getColor(R.color.bar_chart_4_5_color));
        barchartLAxis.setTextSize(14.0f);
        barchartLAxis.setTextColor(getResources().getColor(R.color.bar_chart_4_5_color));
        barchartLAxis.setDrawAxisLine(false);
        // Labels are drawn inside the plot area, raised by the offset on the next line.
        barchartLAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        barchartLAxis.setYOffset(8.0f);
        // Blanks the zero label and shows the other labels as whole numbers.
        barchartLAxis.setValueFormatter(new StepsAxisFormatter(this));
        // right y-axis setting
        YAxis barchartRAxis = barChart.getAxisRight();
        // Only the left axis is shown.
        barchartRAxis.setEnabled(false);
        // disable chart legend
        Legend chartLegend = barChart.getLegend();
        chartLegend.setEnabled(false);
        
        // 1. query info
        // time strings as labels
        ArrayList<String> barLabelT = new ArrayList<String>();
        // bar data - steps per day
        ArrayList<BarEntry> valBarT = new ArrayList<BarEntry>();
        // dates and steps of the shown days
        List<long[]> vsSteps = new ArrayList<long[]>();

        // Change the unit also
        String distanceUnit = getString(R.string.steps_distance_unit_km);
        getString(R.string.steps_calories_unit);

        // A new store is opened on every refresh. onDestroy() closes only the one held last.
        this.dataStore = new StepsStore(getActivity());

        // Each record is read as index 1 = date, 2 = steps, 3 = calories. The fill loop expects
        // the records in ascending date order, one per day, and inside the range, because the
        // arrays below hold exactly rows entries.
        List<long[]> records = dataStore.getRecordsBetween(
        		this.startDate.getTimeInMillis(), this.endDate.getTimeInMillis());
        final int length = records.size();
        // Create graph data
        int rows = 0;
        if (this.mode.equals("week")) {
            // Seven rows match the week range from start to end inclusive (6 days apart plus 1).
            rows = 7;
        } else {
            rows = 30;
        }
        long startMillis = startDate.getTimeInMillis();
        long endMillis = endDate.getTimeInMillis();
        // Parallel arrays: times[i] is the date of bar i and steps[i] is its step total. Both are
        // indexed by vsIndex.
        long[] times = new long[rows];  // dates
        long[] steps = new long[rows];  // steps
        long recordDate;
        long recordSteps;
        long recordCalories;
        long totalSteps = 0;
        long totalCalories = 0;
        long averageSteps = 0;
        double averageDistance = 0;
        int vsIndex = 0;
        long average = 0;
        long aveCalVal = 0;
        if (length > 0) {
            // Example: a week from Mar 4 with records on Mar 4 and Mar 7. Mar 4 matches index 0.
            // For Mar 7 the expected day is Mar 5, so two zero days fill indexes 1 and 2, and Mar
            // 7 goes to index 3.
            for (long[] record : records) {
                recordDate  = record[1];
                recordSteps = record[2];
                recordCalories = record[3];
                // Dates must fall on the same time of day as startMillis; a day next to a
                // daylight-saving change is an hour shorter or longer, hence the rounding.
                long expectedDate = dayAt(vsIndex);
                // Fill padding days before this record
                if (recordDate != expectedDate) {
                	// Example: a 23-hour gap across a spring-forward day is 0.958 days, which
                	// rounds to 1.
                	int between = (int) Math.round((recordDate - expectedDate) / 86400000.0);
                	for (int i = 0; i < between; i++) {
                		// Padding uses the computed day, not a record date, so a padded bar still
                		// gets its label.
                		times[vsIndex] = dayAt(vsIndex); // rounding days
                		steps[vsIndex] = 0;
                		vsIndex += 1;
                	}
                }
                // The record's own date is kept as the label for this bar.
                times[vsIndex] = recordDate;
                steps[vsIndex] = recordSteps;
                vsIndex += 1;
        		totalSteps += recordSteps;
        		totalCalories += recordCalories;
            }
            // Fill padding days
    		if (dayAt(vsIndex - 1) != endMillis) {
    			int between = (int) Math.round((endMillis - dayAt(vsIndex - 1)) / 86400000.0);
    			for (int i = 0; i < between; i++) {
            		times[vsIndex] = dayAt(vsIndex); // rounding days
            		steps[vsIndex] = 0;
            		vsIndex += 1;
    			}
    		}
        	// Distance comes from the period's total steps times the distance per step. It is not
        	// divided by the number of days.
        	averageDistance = (double) totalSteps * StepsCalculator.getDistancePerStep();
        	StepsCalculator.getCaloriesPerStep();
        	// Change units if necessary
        	if (app.util.AppUtils.getUnitSystem().equals("Imperial")) {
        		// Converts kilometers to miles with 0.621371192.
        		averageDistance *= 0.621371192;  //km to mi
        		distanceUnit = getString(R.string.steps_distance_unit_mi);
        	}
        	// Divides by every day in the range, including zero-padded days, with integer
        	// division. For example, 6999 steps over a week give 999.
        	average = averageSteps = totalSteps/times.length;
        	aveCalVal = (long) (totalCalories/times.length);
        } else {
        	// Without records, every day still gets a date label, its steps stay 0 and the
        	// averages stay 0.
        	for (int i = 0; i < rows; i++) {
        		times[i] = dayAt(i); // padding days
        	}
        }
        // Index 0 holds the dates and index 1 holds the steps, which is the order the label and
        // value loops below read.
        vsSteps.add(times);
        vsSteps.add(steps);
        // This view shows the per-day average, not the total.
        totalStepsText.setText(String.format(Locale.getDefault(), "%,d", average));
        averageText.setText(String.format(Locale.getDefault(), "%,.1f", averageDistance));
        distanceUnitText.setText(distanceUnit);
        // A leading empty label takes x index 0, so bar i is drawn at index i+1 under label i+1.
        barLabelT.add("");
        
        int vsLength = 0;
        long validCount = 0;

        if (vsSteps.size() == 2) {
        	vsLength = vsSteps.get(0).length;
        	// labels
        	for (int i = 0; i < vsSteps.get(0).length; i++) {
        		Date d = new Date(vsSteps.get(0)[i]);
        		// Each date becomes a "M/d" label, such as "3/7".
        		barLabelT.add(DATE_FORMAT.format(d));
        	}
            // values
			for (int i = 0, _i = 0; i < vsSteps.get(1).length; i++, _i++) {
				// The x index is shifted by one to line up with the labels after the leading
				// blank.
				valBarT.add(new BarEntry(vsSteps.get(1)[i], _i+1));
				// Sums all shown steps. A sum of 0 means every bar is empty.
				validCount += vsSteps.get(1)[i];
			}
        } else {
        	valBarT.add(new BarEntry(0f, 0));
        }
        
        // set yAxis range
        if (validCount == 0) {
        	// With no steps, the axis is fixed at 6600. With 3 forced labels this gives 0, 3300
        	// and 6600, and the 0 label is blanked.
        	barchartLAxis.setAxisMaxValue(6600f);
        } else {
        	// With any steps, the maximum returns to automatic scaling.
        	barchartLAxis.resetAxisMaxValue();
        }
        // New DataSet
        BarDataSet barDataSetT = new BarDataSet(valBarT, getString(R.string.report_x_axis_steps));
        // set bar width
        if (vsLength > 7) {
        	// More than 7 bars means the 30-day view: bar spacing 75% and 13 sp labels. The 7-day
        	// view uses 92% spacing.
        	barDataSetT.setBarSpacePercent(75f);
            barchartXaxis.setTextSize(13f);
        } else {
            barDataSetT.setBarSpacePercent(92f);
        }
        barDataSetT.setColor(Color.RED);
        barDataSetT.setHighLightColor(Color.RED);
        ArrayList<BarDataSet> dataSetsT = new ArrayList<BarDataSet>();
        dataSetsT.add(barDataSetT);
        BarData dataT = new BarData(barLabelT, dataSetsT);
        dataT.setValueTypeface(typeface);
        // Values are not drawn on the bars. A tapped bar shows its value in the marker instead.
        dataT.setDrawValues(false);
        dataT.setValueFormatter(new StepsBarValueFormatter(this));
        barChart.setData(dataT);
        // The label list is passed along, but the marker does not use it.
        barChart.setMarkerView(new BarMarkerView(getActivity(), R.layout.barchart_marker_view, barLabelT));
        barChart.notifyDataSetChanged();
        // notifyDataSetChanged recalculates the chart for the new data, and invalidate redraws it.
        barChart.invalidate();

        // Invalidating the menu calls onCreateOptionsMenu again, which gives the date picker a
        // listener whose calendar starts at the current selected date.
        getActivity().invalidateOptionsMenu();
    }
	
    /** Local midnight of the day i days after startDate. */
    public long dayAt(int i) {
        // Clones so that startDate stays unchanged. Adding calendar days keeps the same local time
        // across daylight-saving changes, which adding 86,400,000 ms would not.
        Calendar day = (Calendar) startDate.clone();
        day.add(Calendar.DAY_OF_MONTH, i);
        return day.getTimeInMillis();
    }

    @Override
	public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater) {
        // The calendar starts at the selected date, so the listener keeps its time of day and
        // changes only the year, month and day.
        Calendar dlgCal = Calendar.getInstance();
        dlgCal.setTimeInMillis(activity.getSelectedDate());
        // No menu items are inflated. This callback only hands the date picker a listener tied to
        // this fragment.
        this.activity.getDatePicker().dateSetCallback = new StepsDatePickListener(this, dlgCal);
    }
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both conditions are needed: a visible fragment that is not yet resumed gets its redraw
        // from onResume instead.
        if (isVisibleToUser) {
            // Redraws only when the fragment is resumed. Otherwise becoming visible does no chart work.
            if (isResumed()) {
                refreshChart();
            }
        }
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        try {
        	// Closes only the store held now. Any exception is printed and does not stop the
        	// destroy.
        	dataStore.database.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // refreshChart uses the views found here, so it only works after this has run.
        this.rootView = inflater.inflate(R.layout.fragment_steps_page5, container, false);
        this.totalStepsText = (TextView) this.rootView.findViewById(R.id.textView1);
        this.averageText = (TextView) this.rootView.findViewById(R.id.textView2);
        this.distanceUnitText = (TextView) this.rootView.findViewById(R.id.tvDistanceUnit);
        this.barChart = (BarChart) this.rootView.findViewById(R.id.barchart_report);
		// The handler is bound to the thread running onCreateView, which is the main thread, and
		// is passed to the chart selection listener.
		Handler handler = new Handler();
        this.barChart.setOnChartValueSelectedListener(new ChartSelectionListener(this, handler));
        return rootView;
    }

	/**
	 * Static entry point used by the date-pick listener to redraw this fragment.
	 */
	public static void refresh(StepsPeriodFragment myFragment) {
		myFragment.refreshChart();
	}
}
