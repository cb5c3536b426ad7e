/*
 * Shows a week report as three charts for the range given to newInstance: distance and speed line
 * charts and a steps bar chart. newInstance stores the two Calendars in the arguments and onCreate
 * reads them back. onCreateView inflates the layout and writes a year/month label. onResume then
 * queries StepDao once per chart and rebuilds all three charts on every resume. Each query is
 * expected to return two arrays: x-axis labels first, values second.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.AppUtils;

import app.data.StepDao;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.com.pridador.imovementwatch.R;

public class WeekReportFragment extends androidx.fragment.app.Fragment {
    public View rootView;
    /**
     * Read from the arguments in onCreate. The label uses only the start's year and month, while
     * both bounds go to every StepDao query.
     */
    public Calendar startDate,endDate;
    public TextView dateLabel;

    /**
     * Both Calendars go into the arguments bundle under keys that onCreate(Bundle) reads back. They must
     * be present before onResume() builds the charts.
     */
    public static WeekReportFragment newInstance(Calendar start,Calendar end) {
        Bundle args = new Bundle();
        args.putSerializable("CALENDAR_START", start);
        args.putSerializable("CALENDAR_END", end);

        WeekReportFragment fragment = new WeekReportFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The casts rely on newInstance having stored Calendars under these same keys.
        startDate = (Calendar) getArguments().getSerializable("CALENDAR_START");
        endDate = (Calendar) getArguments().getSerializable("CALENDAR_END");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_steps_page2_child_week, container, false);
        dateLabel = (TextView) rootView.findViewById(R.id.txtView1);
        // Calendar months start at 0, so 1 is added; a start in March of year Y shows "Y/3".
        dateLabel.setText(startDate.get(Calendar.YEAR) + "/"
                + (startDate.get(Calendar.MONTH) + 1));
        ((TextView) rootView.findViewById(R.id.tvWeekLabel))
                .setText(R.string.steps_week_label);



        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Holds the legend label of the chart being built and is set again for the speed chart.
        String unit;

//      chart1
        LineChart mChart = (LineChart) rootView.findViewById(R.id.chart_container1);
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        // The chart is display only: touch, drag, scaling, tap highlight and pinch zoom are all
        // off, and the description and no-data text are blank.
        mChart.setDescription("");
        mChart.setNoDataTextDescription("");
        mChart.setTouchEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setPinchZoom(false);
        mChart.setBackgroundColor(Color.WHITE);


        androidx.fragment.app.FragmentActivity activity = this.getActivity();
        // Each chart opens its own StepDao and closes its database right after its one query.
        StepDao dao = new StepDao(activity);

        List<double[]> data = dao.getDistanceTotals(startDate.getTimeInMillis(),endDate.getTimeInMillis(),
                "week");
        dao.database.close();


        // Only a two-array result is charted; otherwise both lists stay empty and the chart gets
        // an empty data set.
        if (data.size() == 2) {
            // A blank label goes at each edge, and value i is placed at x index i + 1, so the
            // points sit between the blank edges. With three values, for example, the labels are
            // "", a, b, c, "" and the values land at indexes 1, 2 and 3.
            xVals.add("");

            for (int i = 0; i < data.get(0).length; i++) {
                // Labels come from values cast to int, so any fraction is dropped.
                xVals.add("" + (int) data.get(0)[i]);
            }
            xVals.add("");

            for (int i = 0; i < data.get(1).length; i++) {
                yVals.add(new Entry((float) data.get(1)[i], i + 1));
            }
        }

        // The legend label follows the unit setting: "Imperial" picks the mile string, and any
        // other value picks the kilometre string.
        if (AppUtils.getUnitSystem().equals("Imperial")) {
            unit = getResources().getString(
                            R.string.report_x_axis_mi);
        } else {
            unit = getResources().getString(
                            R.string.report_x_axis_km);
        }

        // Holo blue line with the area below filled at alpha 65 of 255, and 3-unit circles without
        // holes.
        LineDataSet set1 = new LineDataSet(yVals, unit);

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(ColorTemplate.getHoloBlue());
        set1.setLineWidth(2.0f);
        set1.setCircleSize(3f);
        set1.setFillAlpha(65);
        set1.setFillColor(ColorTemplate.getHoloBlue());
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setDrawCircleHole(false);
        set1.setDrawFilled(true);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data0 = new LineData(xVals, dataSets);
        data0.setValueTextSize(9f);
        mChart.setData(data0);


        Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);

        // The legend sits above the chart on the left, with a line marker drawn in the series
        // colour.
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
        l.setForm(Legend.LegendForm.LINE);
        l.setTypeface(tf);
        l.setTextColor(ColorTemplate.getHoloBlue());

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTypeface(tf);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setSpaceBetweenLabels(5);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setEnabled(true);

        // Values animate up over 1000 ms; notifyDataSetChanged follows setData so the chart
        // recomputes from the new data.
        mChart.animateY(1000, Easing.EasingOption.EaseInOutQuart);
        mChart.notifyDataSetChanged();

//      chart2
        LineChart mChart2 = (LineChart) rootView.findViewById(R.id.chart_container2);
        ArrayList<String> xVals2 = new ArrayList<String>();
        ArrayList<Entry> yVals2 = new ArrayList<Entry>();

        // The speed chart repeats the first chart's setup, using getSpeedSeries data and green
        // colours.
        mChart2.setDescription("");
        mChart2.setNoDataTextDescription("");
        mChart2.setTouchEnabled(false);
        mChart2.setDragEnabled(false);
        mChart2.setScaleEnabled(false);
        mChart2.setHighlightPerTapEnabled(false);
        mChart2.setDrawGridBackground(false);
        mChart2.setPinchZoom(false);
        mChart2.setBackgroundColor(Color.WHITE);


        androidx.fragment.app.FragmentActivity activity1 = this.getActivity();
        StepDao dao1 = new StepDao(activity1);
        List<double[]> data1 = dao1.getSpeedSeries(startDate.getTimeInMillis(),endDate.getTimeInMillis(),
                "week");

        dao1.database.close();

        // Same two-array layout and blank edge labels as the distance chart.
        if (data1.size() == 2) {
            xVals2.add("");

            for (int i = 0; i < data1.get(0).length; i++) {
                xVals2.add("" + (int) data1.get(0)[i]);
            }
            xVals2.add("");

            for (int i = 0; i < data1.get(1).length; i++) {
                yVals2.add(new Entry((float) data1.get(1)[i], i + 1));
            }
        }

        if (AppUtils.getUnitSystem().equals("Imperial")) {
            unit = getResources().getString(
                            R.string.report_x_axis_speed_mi);
        } else {
            unit = getResources().getString(
                            R.string.report_x_axis_speed_km);
        }

        LineDataSet set2 = new LineDataSet(yVals2, unit);

        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Green line with darker green circles; the width and circle size match set1.
        set2.setColor(Color.rgb(60, 220, 78));
        set2.setCircleColor(Color.rgb(33, 186, 51));
        set2.setLineWidth(2.0f);
        set2.setCircleSize(3f);
        set2.setFillAlpha(65);
        set2.setFillColor(Color.rgb(60, 220, 78));
        set2.setHighLightColor(Color.rgb(244, 117, 117));
        set2.setDrawCircleHole(false);

        ArrayList<LineDataSet> dataSets2 = new ArrayList<LineDataSet>();
        dataSets2.add(set2); // add the datasets

        // create a data object with the datasets
        LineData data2 = new LineData(xVals2, dataSets2);
        data2.setValueTextSize(9f);
        mChart2.setData(data2);


        Typeface tf2 = Typeface.defaultFromStyle(Typeface.NORMAL);

        Legend l2 = mChart2.getLegend();
        l2.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
        l2.setForm(Legend.LegendForm.LINE);
        l2.setTypeface(tf2);
        l2.setTextColor(Color.rgb(60, 220, 78));

        XAxis xAxis2 = mChart2.getXAxis();
        xAxis2.setTypeface(tf2);
        xAxis2.setDrawGridLines(false);
        xAxis2.setAvoidFirstLastClipping(true);
        xAxis2.setSpaceBetweenLabels(5);
        xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis2.setEnabled(true);

        // The true flag forces exactly three labels on each y axis.
        mChart2.getAxisLeft().setLabelCount(3, true);
        mChart2.getAxisRight().setLabelCount(3, true);

        mChart2.animateY(1000, Easing.EasingOption.EaseInOutQuart);
        mChart2.notifyDataSetChanged();

//      chart3
        BarChart mChart3 = (BarChart) rootView.findViewById(R.id.chart_container3);
        // Values are drawn above the bars with no bar shadow, and interaction is off as on the
        // line charts.
        mChart3.setDrawBarShadow(false);
        mChart3.setDrawValueAboveBar(true);

        mChart3.setDescription("");
        mChart3.setPinchZoom(false);
        mChart3.setTouchEnabled(false);
        mChart3.setHighlightPerTapEnabled(false);
        mChart3.setDragEnabled(false);
        mChart3.setScaleEnabled(false);

        mChart3.setDrawGridBackground(false);
        mChart3.setDrawGridBackground(false);
        mChart3.setBackgroundColor(Color.WHITE);

        Typeface tf3 = Typeface.defaultFromStyle(Typeface.NORMAL);

        XAxis xAxis3 = mChart3.getXAxis();
        xAxis3.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis3.setTypeface(tf3);
        xAxis3.setDrawGridLines(false);
        xAxis3.setSpaceBetweenLabels(2);

        mChart3.getAxisLeft().setLabelCount(3, true);
        mChart3.getAxisRight().setLabelCount(3, true);

        // Red square legend entries of size 9, placed above the chart on the left.
        Legend l3 = mChart3.getLegend();
        l3.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
        l3.setForm(Legend.LegendForm.SQUARE);
        l3.setFormSize(9f);
        l3.setXEntrySpace(4f);
        l3.setTextColor(Color.RED);

        ArrayList<String> xVals3 = new ArrayList<String>();
        ArrayList<BarEntry> yVals3 = new ArrayList<BarEntry>();

        androidx.fragment.app.FragmentActivity activity3 = this.getActivity();
        StepDao dao3 = new StepDao(activity3);

        List<double[]> data3 = dao3.getStepSeries(startDate.getTimeInMillis(),endDate.getTimeInMillis(),
                "week");

        dao3.database.close();

        // Here the leading blank label is added before the size check, so it is present for any
        // result; the trailing blank and the values are added only for a two-array result.
        xVals3.add("");
        if (data3.size() == 2) {
            for (int i = 0; i < data3.get(0).length; i++) {
                xVals3.add("" + (int) data3.get(0)[i]);
            }
            xVals3.add("");

            for (int i = 0; i < data3.get(1).length; i++) {
                // BarEntry takes the value and then the x index, matching the i + 1 placement of
                // the line charts.
                yVals3.add(new BarEntry((float) data3.get(1)[i], i + 1));
            }
        }

        String label = getString(
                R.string.report_x_axis_steps);
        BarDataSet set3 = new BarDataSet(yVals3, label);
        // 35 percent of each bar slot is left as space between bars.
        set3.setBarSpacePercent(35f);
        set3.setColor(Color.RED);

        ArrayList<BarDataSet> dataSets3 = new ArrayList<BarDataSet>();
        dataSets3.add(set3);

        BarData stepsData = new BarData(xVals3, dataSets3);
        stepsData.setValueTypeface(tf3);
        // Value text is 7 when the query gave more than six labels and 9 otherwise; seven labels
        // get 7, six get 9.
        stepsData.setValueTextSize(data3.get(0).length > 6 ? 7f : 9f);
        // StepValueFormatter, built with this fragment, formats the numbers printed on the bars.
        stepsData.setValueFormatter(new StepValueFormatter(this));

        mChart3.setData(stepsData);

        mChart3.animateY(1000, Easing.EasingOption.EaseInOutQuart);
        mChart3.notifyDataSetChanged();

    }

}
