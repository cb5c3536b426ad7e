/*
 * Draws a twelve-bar chart of break-reminder counts per month, starting at the start calendar
 * passed through newInstance. onCreate reads both calendars from the arguments before onCreateView
 * puts the start year in the title. onResume queries the break_reminder table once per month and
 * hands the sums to an MPAndroidChart BarChart. The chart is rebuilt and reanimated on every
 * resume, and LongValueFormatter prints each bar's value as a whole number.
 */
package app.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.data.DatabaseHelper;
import tw.com.pridador.imovementwatch.R;

public class BreakReportFragment extends androidx.fragment.app.Fragment {
    public Calendar startCalendar;
    public Calendar endCalendar;

    /**
     * Argument keys for the start and end of the report period.
     */
    private static final String CALENDAR_START = "CALENDAR_START";
    private static final String CALENDAR_END = "CALENDAR_END";

    /**
     * Both calendars travel as Serializable arguments and are read back in onCreate(). Create this
     * fragment only through this method.
     */
    public static BreakReportFragment newInstance(Calendar start, Calendar end) {
        Bundle args = new Bundle();
        args.putSerializable(CALENDAR_START, start);
        args.putSerializable(CALENDAR_END, end);
        BreakReportFragment fragment = new BreakReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_br_child, container, false);

        activity = getActivity();

        titleView = (TextView) rootView.findViewById(R.id.txtView1);
        // startCalendar is set in onCreate, which runs before this method, so the arguments are
        // already unpacked when the year is read.
        titleView.setText("" + startCalendar.get(Calendar.YEAR));

        return rootView;
    }

    public Activity activity;
    public View rootView;
    public TextView titleView;

    @Override
    public void onResume() {
        super.onResume();
        BarChart mChart = (BarChart) rootView.findViewById(R.id.chartContainer);

        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.setDescription("");
        mChart.setPinchZoom(false);
        // Touch, tap highlight, drag and scale are all off, so the chart is for display only.
        mChart.setTouchEnabled(false);
        mChart.setHighlightPerTapEnabled(false);

        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setDrawGridBackground(false);
        mChart.setBackgroundColor(Color.WHITE);

        Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(tf);
        xAxis.setDrawGridLines(false);

        xAxis.setSpaceBetweenLabels(2);

        // Passing true forces exactly three labels on each vertical axis instead of letting the
        // chart choose a count.
        mChart.getAxisLeft().setLabelCount(3, true);

        mChart.getAxisRight().setLabelCount(3, true);

        mChart.getLegend().setEnabled(false);

        ArrayList<String> xVals = new ArrayList<>();

        ArrayList<BarEntry> bottomVals = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getDatabase(activity);

        long start = startCalendar.getTimeInMillis();
        long end = endCalendar.getTimeInMillis();

        List<BarEntry> monthCounts = new ArrayList<>();

        // Counts the hourly break flags clock0..clock23 that are set
        StringBuilder allMonthQuery = new StringBuilder();
        allMonthQuery.append("( CASE clock0 WHEN 1 THEN 1 ELSE 0 END )");
        // The result is one expression that adds 1 for each of the 24 columns equal to 1; a row
        // with clock3 and clock10 set to 1 and all others 0 scores 2.
        for (int i = 1; i < 24; i++)
            allMonthQuery.append(" + ( CASE clock").append(i).append(" WHEN 1 THEN 1 ELSE 0 END )");

        // c moves forward from the start one calendar month at a time; Calendar.add handles
        // unequal month lengths, so each window is a real month.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);

        for (int i = 0; i < 12; i++) {
            long monthStart = c.getTimeInMillis();
            c.add(Calendar.MONTH, 1);
            long monthEnd = c.getTimeInMillis();

            // SUM over the per-row expression totals all set flags in the half-open window from
            // monthStart up to but not including monthEnd, so a row exactly on the boundary counts
            // only in the later month.
            Cursor csr = db.query(
                    "break_reminder",
                    new String[]{"SUM(" + allMonthQuery.toString() + ")"},
                    "_date >= " + monthStart + " AND _date < " + monthEnd,
                    null,
                    null,
                    null,
                    null,
                    null);

            // An aggregate with no GROUP BY yields one row even when no rows match, with SUM
            // giving NULL; the else branch covers a cursor with no row at all.
            if (csr.moveToNext()) {
                // Month i lands at x index i + 1, so the twelve bars take x positions 1 to 12.
                BarEntry entry = new BarEntry(csr.getFloat(0), i + 1);
                monthCounts.add(entry);
            } else {
                monthCounts.add(new BarEntry(0, i + 1));
            }
            csr.close();
        }

        // The database is closed only after all twelve cursors are done with it.
        db.close();

        bottomVals.addAll(monthCounts);


        // Fourteen labels in all: a blank at index 0, months 1 to 12, and a blank at index 13,
        // which leaves an empty column on each side of the bars.
        xVals.add("");
        for (int i = 0; i < monthCounts.size(); i++) {
            xVals.add("" + (i + 1));
        }
        xVals.add("");

        BarDataSet bottomSet = new BarDataSet(bottomVals, getString(R.string.br_report_desc));

        bottomSet.setBarSpacePercent(35f);
        bottomSet.setColor(ColorTemplate.getHoloBlue());

        ArrayList<BarDataSet> bottomChartDataSets = new ArrayList<>();
        bottomChartDataSets.add(bottomSet);
        BarData bottomChartData = new BarData(xVals, bottomChartDataSets);

        bottomChartData.setValueTypeface(tf);

        float f = 9f;

        // The loop above always adds twelve entries, so this always picks the smaller size, 7.
        if (monthCounts.size() > 6)
            f = 7f;

        bottomChartData.setValueTextSize(f);
        bottomChartData.setValueFormatter(new LongValueFormatter(this));

        // set data
        mChart.setData(bottomChartData);

        // Bars grow upward over 1000 ms with an ease-in-out curve.
        mChart.animateY(1000, Easing.EasingOption.EaseInOutQuart);
        mChart.notifyDataSetChanged();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the calendars stored by newInstance; both must be present before onCreateView and
        // onResume use them.
        startCalendar = (Calendar) getArguments().getSerializable(CALENDAR_START);
        endCalendar = (Calendar) getArguments().getSerializable(CALENDAR_END);
    }


}
