/*
 * Shows a bar chart of break-reminder activity between two dates passed as fragment arguments,
 * with one bar per seven-day span. newInstance stores the start and end Calendars, onCreate reads
 * them back, and onCreateView writes the year and month label. onResume rebuilds the whole chart
 * each time the fragment resumes. Each bar sums, over the rows whose _date falls in the span, how
 * many of the 24 hourly clock columns equal 1.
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

import app.data.DatabaseHelper;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarDataSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BreakWeekReportFragment extends androidx.fragment.app.Fragment
{
    public View rootView;
    public Activity activity;

    public Calendar startDate;
    public Calendar endDate;
    public TextView rangeLabel;

    /**
     * Both Calendars must be non-null, because onCreate and onCreateView read them without checks.
     */
    public static BreakWeekReportFragment newInstance(Calendar start, Calendar end)
    {
        Bundle args = new Bundle();
        args.putSerializable("CALENDAR_START", start);
        args.putSerializable("CALENDAR_END", end);

        BreakWeekReportFragment fragment = new BreakWeekReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.startDate = (Calendar) getArguments().getSerializable("CALENDAR_START");
        this.endDate = (Calendar) getArguments().getSerializable("CALENDAR_END");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        rootView = inflater.inflate(tw.com.pridador.imovementwatch.R.layout.fragment_br_child, container, false);
        activity = getActivity();

        rangeLabel = rootView.findViewById(tw.com.pridador.imovementwatch.R.id.txtView1);
        // Calendar.MONTH is zero-based, so one is added; a start in March shows as year/3.
        rangeLabel.setText(startDate.get(Calendar.YEAR) + "/" + (startDate.get(Calendar.MONTH) + 1));

        final TextView tvWeekLabel = rootView.findViewById(tw.com.pridador.imovementwatch.R.id.tvWeekLabel);
        tvWeekLabel.setText(tw.com.pridador.imovementwatch.R.string.steps_week_label);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Touch, drag, zoom and highlight are all turned off, so the chart is display-only.
        BarChart chart = rootView.findViewById(tw.com.pridador.imovementwatch.R.id.chartContainer);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.setDescription("");
        chart.setPinchZoom(false);
        chart.setTouchEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawGridBackground(false);
        chart.setBackgroundColor(Color.WHITE);

        Typeface myTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        XAxis xLabels = chart.getXAxis();
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        xLabels.setTypeface(myTypeface);
        xLabels.setDrawGridLines(false);
        xLabels.setSpaceBetweenLabels(2);

        // axis setting
        chart.getAxisLeft().setLabelCount(3, true);
        chart.getAxisRight().setLabelCount(3, true);

        chart.getLegend().setEnabled(false);

        ArrayList<String> xVals = new ArrayList<String>();

        ArrayList<BarDataSet> dataSet = new ArrayList<BarDataSet>();
        ArrayList<BarEntry> yValsDataSet = new ArrayList<BarEntry>();

        // The database opened here is closed after the loop, so every query below must finish
        // before that close.
        SQLiteDatabase readableDatabase = DatabaseHelper.getDatabase(activity);

        long start = this.startDate.getTimeInMillis();
        long end = this.endDate.getTimeInMillis();

        List<BarEntry> entries = new ArrayList<>();

        // counts the hourly columns clock0..clock23 that are set to 1
        StringBuilder queryExp = new StringBuilder("(" + " CASE clock0" + " WHEN 1 THEN 1 ELSE 0 END" + " )");
        // Terms for clock1 to clock23 are appended to the clock0 term, so a row with clock0 and
        // clock5 both set to 1 adds 2 to the sum.
        for (int i = 1; i <= 23; i++)
            queryExp.append(" + ( CASE clock").append(i).append(" WHEN 1 THEN 1 ELSE 0 END )");

        // one bar per seven-day span
        for (int weekCount = 1; start < end;)
        {
            // 86400000 * 7 is 604800000 ms, one week, which still fits in int before it is added
            // to the long start.
            long spanEnd = start + 86400000 * 7;

            // The last span is cut at end, so a 30-day range gives bars for days 1-7, 8-14, 15-21,
            // 22-28 and a short 29-30.
            if (spanEnd > end)
                spanEnd = end;

            // Spans are half-open (_date >= start and < spanEnd), so a row on a boundary is
            // counted once, in the later span.
            Cursor cursor = readableDatabase.query("break_reminder",
                    new String[] { "SUM(" + queryExp.toString() + ")",
            },
                    "_date >= "
                            + start + " AND " + "_date < " + spanEnd,
                    null,
                    null,
                    null,
                    null,
                    null);

            if (cursor.moveToNext())
            {
                // weekCount is the bar's x index; it starts at 1 to line up with the labels built
                // below.
                entries.add(new BarEntry(cursor.getFloat(0), weekCount));
            }

            else entries.add(new BarEntry(0f, weekCount));
            cursor.close();

            start = spanEnd;
            weekCount++;
        }

        readableDatabase.close();

        yValsDataSet.addAll(entries);

        // The empty first and last labels pad the axis. With four bars the labels are "", 1, 2, 3,
        // 4, "", so bar k sits under label k.
        xVals.add("");
        for (int i = 0; i < entries.size(); i++)
            xVals.add("" + (i + 1));

        xVals.add("");

        BarDataSet d = new BarDataSet(yValsDataSet, getString(tw.com.pridador.imovementwatch.R.string.br_report_desc));
        d.setBarSpacePercent(35f);
        d.setColor(ColorTemplate.getHoloBlue());

        dataSet.add(d);

        BarData data = new BarData(xVals, dataSet);
        data.setValueTypeface(myTypeface);
        // Charts with more than six bars use smaller value text.
        data.setValueTextSize(entries.size() > 6 ? 7f : 9f);
        // Bar values print as whole numbers.
        data.setValueFormatter(new WholeNumberFormatter(this));

        chart.setData(data);
        chart.animateY(1000, Easing.EasingOption.EaseInOutQuart);
        chart.notifyDataSetChanged();
    }
}
