package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.DailyStepRecord;
import app.data.StepsStore;
import app.data.TimeUtils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.StepsAllDayActivity;

/**
 * Pager page that shows one day's step count, distance and step bar chart for the date selected in
 * StepsAllDayActivity.
 */
public class StepsDayFragment
        extends androidx.fragment.app.Fragment
        implements View.OnClickListener {

    //region constants
    private static final String ARG_PAGE = "ARG_PAGE";
    //endregion

    public BarChart barChart;

    //region members
    public long dayStart;

    public TextView stepsCountView;

    public TextView distanceView;

    public TextView unitView;

    public StepsStore store;

    public StepsAllDayActivity activity;
    //endregion

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every onResume() call rebuilds the page from the store.
        refreshChart();
    }

    /**
     * Reads the selected date, fills the text views and rebuilds every chart setting and data set
     * from scratch on each call.
     */
    public final void refreshChart() {

        // Nothing is read or drawn while isAdded() is false.
        if (!isAdded()) {
            return;
        }

        //get date selected
        dayStart = activity.getSelectedDate();

        String distanceUnit = getString(R.string.activity_steps_distance_unit_m);

        long count = 0;
        double distance = 0;

        //query the steps and distance stores
        store = new StepsStore(activity);
        DailyStepRecord dayRecord = store.getRecordByDate(dayStart);

        // With no record for the day, the count and distance stay 0.
        if (dayRecord != null) {
            count = dayRecord.steps;
            if (app.util.AppUtils.getUnitSystem().equals("Imperial")) {
                // 0.621371192 is miles per kilometre, e.g. 2.5 becomes 1.553.
                distance = dayRecord.distance * 0.621371192;
                distanceUnit = getString(R.string.steps_distance_unit_mi);
            } else {
                distance = dayRecord.distance;
            }
        }

        //show values
        stepsCountView.setText(String.format(Locale.getDefault(), "%,d", count));
        // Kilometres show as whole metres with locale grouping (2.5 as "2,500"); miles keep two
        // decimals (1.553 as "1.55").
        distanceView.setText(app.util.AppUtils.getUnitSystem().equals("Imperial")
                ? String.format(Locale.getDefault(), "%.2f", distance)
                : String.format(Locale.getDefault(), "%,.0f", distance * 1000));
        unitView.setText(distanceUnit);

        //set up the bar chart
        barChart.clear();
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setDescription("");
        barChart.setDragEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setTouchEnabled(true);
        barChart.setHighlightPerTapEnabled(true);
        barChart.setDrawGridBackground(false);

        Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);

        XAxis xl = barChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTypeface(tf);
        xl.setDrawGridLines(false);
        xl.setSpaceBetweenLabels(2);
        xl.setTextColor(getResources().getColor(R.color.bar_chart_yaxis_text_color));
        xl.setAxisLineColor(getResources().getColor(R.color.bar_chart_4_5_color));
        xl.setTextSize(15f);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setLabelCount(3, true);
        leftAxis.setGridColor(getResources().getColor(R.color.bar_chart_4_5_color));
        leftAxis.setTextSize(14f);
        leftAxis.setTextColor(getResources().getColor(R.color.bar_chart_4_5_color));
        leftAxis.setDrawAxisLine(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setYOffset(8f);
        leftAxis.setValueFormatter(new ZeroHidingAxisFormatter(this));

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);

        barChart.getLegend().setEnabled(false);

        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        // The labels take x indices 0 to 4. Bars built from a stored stream use indices 1 to 4.
        xVals.add("00:00");
        xVals.add("06:00");
        xVals.add("12:00");
        xVals.add("18:00");
        xVals.add("24:00");

        //query hour steps from the database store
        long totalSteps = 0;
        store = new StepsStore(activity);
        // The stream holds two bytes per value. The loop reads i and i + 1, so it needs an even
        // length.
        byte[] stepsStream = store.getHourSteps(dayStart);

        if (stepsStream != null) {
            long hourlySum = 0;
            int j = 1;

            for (int i = 0; i < stepsStream.length; i = i + 2) {
                long record = TimeUtils.bytesToInt(new byte[]{stepsStream[i], stepsStream[i + 1]});

                hourlySum += record;
                // This is true at byte offsets 10, 22, 34 and 46, the last hour of each six-hour
                // group. A 48-byte stream therefore yields four bars, j = 1 to 4.
                if ((i + 2) % 12 == 0) {
                    yVals1.add(new BarEntry(hourlySum, j));
                    j = j + 1;
                    hourlySum = 0;
                }

                totalSteps += record;
            }
        } else {
            //no records found for the selected day, just add one empty entry
            yVals1.add(new BarEntry(0f, 0));
        }

        //fixed Y-axis maximum if there are no steps for the day
        if (totalSteps == 0) {
            // Both branches assign, so 440 left from an earlier empty day is overwritten on every
            // redraw.
            leftAxis.setAxisMaxValue(440f);
        } else {
            leftAxis.resetAxisMaxValue();
        }

        //bar chart data
        BarDataSet set1 = new BarDataSet(yVals1, getString(R.string.report_x_axis_steps));
        set1.setBarSpacePercent(95f);
        set1.setColor(Color.RED);
        set1.setHighLightColor(Color.RED);

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTypeface(tf);
        data.setValueTextSize(15f);
        data.setDrawValues(false);
        data.setValueFormatter(new BarLabelFormatter(this));
        barChart.setData(data);
        // A new marker view is created on each refresh.
        StepsMarkerView mv = new StepsMarkerView(activity, R.layout.barchart_marker_view);
        barChart.setMarkerView(mv);
        barChart.notifyDataSetChanged();
        barChart.invalidate();

        // Asks the activity to rebuild its options menu after each redraw.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Each call replaces the date picker's listener with one bound to the currently selected date.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(activity.getSelectedDate());

        //setup the view
        activity.getDatePicker().dateSetCallback = new DatePickedListener(this, c);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The host must be a StepsAllDayActivity or this cast throws.
        activity = (StepsAllDayActivity) getActivity();

        store = new StepsStore(activity);

        long earliestDay = store.getEarliestDate();
        long latestDay = 0;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        latestDay = cal.getTimeInMillis();

        if (earliestDay <= 0) {
            earliestDay = cal.getTimeInMillis();
        }

        dayStart = activity.getSelectedDate();

        setHasOptionsMenu(true);
    }

    /**
     * Method to handle what to do when the page is selected on the view pager
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Refreshes only on becoming visible, and only when the fragment is resumed.
            if (isResumed()) {
                refreshChart();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Close failures are printed and swallowed so teardown continues. Only the store held
            // last in store is closed.
            store.database.close();
        } catch (Exception i) {
            i.printStackTrace();
        }
    }

    /**
     * Not used
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Static entry point so other classes can force a redraw.
     */
    public static void reloadChart(StepsDayFragment fragment) {
        fragment.refreshChart();
    }

    /**
     * Marker showing the selected bar's value followed by the hour unit string from the enclosing
     * fragment.
     */
    public class StepsMarkerView extends MarkerView {

        public TextView valueLabel;

        public StepsMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            valueLabel = (TextView) findViewById(android.R.id.title);

            //custom formatting
            String text = String.format(Locale.getDefault(),
                    "%,.0f%s", e.getVal(), StepsDayFragment.this.getString(R.string.activity_steps_hour_unit));

            valueLabel.setText(text);
        }

        @Override
        public int getXOffset(float xpos) {
            // this will center the marker-view horizontally
            return -(getWidth() / 2);
        }

        @Override
        public int getYOffset(float ypos) {
            // this will cause the marker-view to be above the selected value
            return -getHeight();
        }
    }

    public static StepsDayFragment newInstance(int i) {
        Bundle bundle = new Bundle();
        // The page index is stored under ARG_PAGE in the arguments bundle.
        bundle.putInt(ARG_PAGE, i);
        StepsDayFragment fragment = new StepsDayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Init the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_steps_page4, container, false);

        //get reference to the views in the layout
        stepsCountView = (TextView) view.findViewById(R.id.textView1);
        distanceView = (TextView) view.findViewById(R.id.textView2);
        unitView = (TextView) view.findViewById(R.id.tvDistanceUnit);
        barChart = (BarChart) view.findViewById(R.id.barChart1);
        barChart.setOnChartValueSelectedListener(new ChartHighlightListener(this));

        return view;
    }
}
