/*
 * Shows three read-only charts for the period between two calendars: distance and speed as line
 * charts and steps as a bar chart. newInstance packs the calendars into the arguments, onCreate
 * unpacks them, and onCreateView inflates the layout and titles it with the start year. onResume
 * runs each StepDao query with the "month" grouping and rebuilds all three charts, so data is
 * reloaded and re-animated every time the fragment resumes. Each query must return exactly two
 * arrays, labels then values, or its chart gets no entries.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.StepDao;
import app.util.AppUtils;
import com.github.mikephil.charting.data.LineData;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.com.pridador.imovementwatch.R;

public class MonthChartFragment extends androidx.fragment.app.Fragment {
    /**
     * Set in onCreate from the arguments bundle; its millis are the lower bound of every query and
     * its year becomes the title.
     */
    public Calendar startDate;
    /**
     * Upper bound passed along with startDate to each StepDao query.
     */
    public Calendar endDate;
    static final String TAG = MonthChartFragment.class.getSimpleName();

    public TextView titleView;
    /**
     * Inflated in onCreateView and searched in onResume for the chart views, so onResume depends
     * on onCreateView having run first.
     */
    public View rootView;

    @Override
    public void onResume() {
        // marks the lifecycle call as handled
        super.onResume();

        // The distance and speed blocks reuse this variable in turn; the bar chart has its own.
        LineChart mChart;
        BarChart mChart2;

        /* Distance */
        {
            mChart = (LineChart) rootView.findViewById(R.id.chart_container1);

            ArrayList<String> xVals = new ArrayList<>();
            ArrayList<Entry> yVals = new ArrayList<>();

            mChart.setDescription("");
            mChart.setNoDataTextDescription("");
            // Touch, drag, scaling, tap highlighting and pinch zoom are all turned off, so the
            // chart is a static display.
            mChart.setTouchEnabled(false);
            mChart.setDragEnabled(false);
            mChart.setScaleEnabled(false);
            mChart.setHighlightPerTapEnabled(false);
            mChart.setDrawGridBackground(false);
            mChart.setPinchZoom(false);
            mChart.setBackgroundColor(Color.WHITE);

            // Each block opens its own StepDao and closes its database straight after its single
            // query, before any chart work.
            StepDao dao = new StepDao(getActivity());
            List list = dao.getDistanceTotals(startDate.getTimeInMillis(), endDate.getTimeInMillis(), "month");
            dao.database.close();
            List<double[]> values = null;
            // The raw list is accepted only with exactly two elements, and is then treated as two
            // double arrays: the first holds x labels, the second y values. Any other size leaves
            // both lists empty.
            if (list.size() == 2) {
                values = list;
            }

            if (values != null) {
                // A blank label goes before and after the real ones to keep data off the chart
                // edges, so entries start at x index 1. For example, labels {1,2,3} with values
                // {5.0,7.5,2.0} give xVals ["","1","2","3",""] and entries at indexes 1 to 3.
                xVals.add("");
                for (int i = 0; i < values.get(0).length; i++) {
                    // Labels are cast to int, dropping any fraction, e.g. 3.0 becomes "3".
                    xVals.add("" + (int) values.get(0)[i]);
                }
                xVals.add("");

                // Values pair with labels by position: value i sits at x index i + 1, under label
                // i.
                for (int i = 0; i < values.get(1).length; i++)
                    yVals.add(new Entry((float) values.get(1)[i], i + 1));
            }

            // create a dataset and give it a type
            String chartText;
            // Only the exact string "Imperial" selects the miles legend; any other unit system
            // gets the kilometre string.
            if (AppUtils.getUnitSystem().equals("Imperial"))
                chartText = getResources().getString(R.string.report_x_axis_mi);
            else
                chartText = getResources().getString(R.string.report_x_axis_km);
            LineDataSet dataSet = new LineDataSet(yVals, chartText);
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

            dataSet.setColor(ColorTemplate.getHoloBlue());
            dataSet.setLineWidth(2.0f);
            dataSet.setCircleSize(3.0f);
            // An alpha of 65 out of 255 fills the area under the distance line at about a quarter
            // opacity.
            dataSet.setFillAlpha(65);
            dataSet.setFillColor(ColorTemplate.getHoloBlue());
            dataSet.setHighLightColor(Color.rgb(244, 117, 117));
            dataSet.setDrawCircleHole(false);
            dataSet.setDrawFilled(true);

            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet); // add the datasets

            // LineData receives the label list, including both blank padding labels, together with
            // the data sets.
            LineData data = new LineData(xVals, dataSets);
            data.setValueTextSize(7f);

            mChart.setData(data);

            Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);

            // Legend
            Legend l = mChart.getLegend();
            l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
            l.setForm(Legend.LegendForm.LINE);
            l.setTypeface(tf);
            l.setTextColor(ColorTemplate.getHoloBlue());

            // X-axis
            XAxis x = mChart.getXAxis();
            x.setTypeface(tf);
            x.setTextSize(7f);
            x.setDrawGridLines(false);
            // Keeps the first and last x labels inside the chart bounds instead of clipped at the
            // edges.
            x.setAvoidFirstLastClipping(true);
            x.setSpaceBetweenLabels(5);
            x.setPosition(XAxis.XAxisPosition.BOTTOM);
            x.setEnabled(true);

            // The line grows in vertically over 1000 ms with an ease-in-out curve on every resume.
            mChart.animateY(1000, Easing.EasingOption.EaseInOutQuart);
            mChart.notifyDataSetChanged();
        }

        /* Speed */
        {
            // Speed block: same padding, labelling and entry rules as distance, fed from the speed
            // series.
            mChart = (LineChart) rootView.findViewById(R.id.chart_container2);

            ArrayList<String> xVals = new ArrayList<>();
            ArrayList<Entry> yVals = new ArrayList<>();

            mChart.setDescription("");
            mChart.setNoDataTextDescription("");
            mChart.setTouchEnabled(false);
            mChart.setDragEnabled(false);
            mChart.setScaleEnabled(false);
            mChart.setHighlightPerTapEnabled(false);
            mChart.setDrawGridBackground(false);
            mChart.setPinchZoom(false);
            mChart.setBackgroundColor(Color.WHITE);

            StepDao dao = new StepDao(getActivity());
            List list = dao.getSpeedSeries(startDate.getTimeInMillis(), endDate.getTimeInMillis(), "month");
            dao.database.close();
            List<double[]> values = null;
            if (list.size() == 2) {
                values = list;
            }

            if (values != null) {
                xVals.add("");
                for (int i = 0; i < values.get(0).length; i++) {
                    xVals.add("" + (int) values.get(0)[i]);
                }
                xVals.add("");

                for (int i = 0; i < values.get(1).length; i++)
                    yVals.add(new Entry((float) values.get(1)[i], i + 1));
            }

            // create a dataset and give it a type
            String chartText;
            if (AppUtils.getUnitSystem().equals("Imperial"))
                chartText = getResources().getString(R.string.report_x_axis_speed_mi);
            else
                chartText = getResources().getString(R.string.report_x_axis_speed_km);
            // The legend text follows the same Imperial check as distance, using the speed-unit
            // strings.
            LineDataSet set1 = new LineDataSet(yVals, chartText);
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);

            // Green line with darker green dots; activeColor also colours the legend text so the
            // legend matches the line.
            int activeColor = Color.rgb(60, 220, 78);
            int activeDotColor = Color.rgb(33, 186, 51);
            set1.setColor(activeColor);
            set1.setCircleColor(activeDotColor);
            set1.setLineWidth(2.0f);
            set1.setCircleSize(3.0f);
            set1.setFillAlpha(65);
            set1.setFillColor(activeColor);
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);

            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            LineData data = new LineData(xVals, dataSets);
            data.setValueTextSize(7f);

            mChart.setData(data);

            Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);

            // Legend
            Legend l = mChart.getLegend();
            l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
            l.setForm(Legend.LegendForm.LINE);
            l.setTypeface(tf);
            l.setTextColor(activeColor);

            // X-axis
            XAxis x = mChart.getXAxis();
            x.setTypeface(tf);
            x.setTextSize(7f);
            x.setDrawGridLines(false);
            x.setAvoidFirstLastClipping(true);
            x.setSpaceBetweenLabels(5);
            x.setPosition(XAxis.XAxisPosition.BOTTOM);
            x.setEnabled(true);

            // Both y axes are forced to exactly three evenly spaced labels.
            mChart.getAxisLeft().setLabelCount(3, true);
            mChart.getAxisRight().setLabelCount(3, true);

            mChart.animateY(1000, Easing.EasingOption.EaseInOutQuart);
            mChart.notifyDataSetChanged();
        }

        /* Steps */
        {
            // Steps block: a bar chart with values written above the bars, no bar shadows and no
            // touch handling.
            mChart2 = (BarChart) rootView.findViewById(R.id.chart_container3);
            mChart2.setDrawBarShadow(false);
            mChart2.setDrawValueAboveBar(true);
            mChart2.setDescription("");
            mChart2.setPinchZoom(false);
            mChart2.setTouchEnabled(false);
            mChart2.setHighlightPerTapEnabled(false);
            mChart2.setDragEnabled(false);
            mChart2.setScaleEnabled(false);
            mChart2.setDrawGridBackground(false);
            mChart2.setDrawGridBackground(false);
            mChart2.setBackgroundColor(Color.WHITE);

            Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);

            XAxis xl = mChart2.getXAxis();
            xl.setPosition(XAxis.XAxisPosition.BOTTOM);
            xl.setTypeface(tf);
            xl.setDrawGridLines(false);
            xl.setSpaceBetweenLabels(2);

            mChart2.getAxisLeft().setLabelCount(3, true);
            mChart2.getAxisRight().setLabelCount(3, true);

            Legend l = mChart2.getLegend();
            l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
            l.setForm(Legend.LegendForm.SQUARE);
            l.setFormSize(9f);
            l.setXEntrySpace(4f);
            // Red legend text matches the red bar colour set on the data set below.
            l.setTextColor(Color.RED);

            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

            StepDao dao = new StepDao(getActivity());
            List list = dao.getStepSeries(startDate.getTimeInMillis(), endDate.getTimeInMillis(), "month");
            dao.database.close();
            List<double[]> values = null;
            // Unlike the line charts, the leading blank is added before the size check. With no
            // data the x axis still has one empty label, while the trailing blank appears only
            // when data exists.
            xVals.add("");
            if (list.size() == 2) {
                values = list;
            }

            if (values != null) {
                for (int i = 0; i < values.get(0).length; i++) {
                    xVals.add("" + (int) values.get(0)[i]);
                }
                xVals.add("");

                for (int i = 0; i < values.get(1).length; i++)
                    yVals.add(new BarEntry((float) values.get(1)[i], i + 1));
            }

            String chartText = getString(R.string.report_x_axis_steps);
            BarDataSet set1 = new BarDataSet(yVals, chartText);
            // 35 percent of each bar's slot is left as gap between neighbouring bars.
            set1.setBarSpacePercent(35f);
            set1.setColor(Color.RED);

            ArrayList<BarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(xVals, dataSets);
            data.setValueTypeface(tf);
            data.setValueTextSize(7f);
            // The value labels above the bars are produced by MonthChartValueFormatter, which is
            // handed this fragment.
            data.setValueFormatter(new MonthChartValueFormatter(this));

            mChart2.setData(data);

            mChart2.animateY(1000, Easing.EasingOption.EaseInOutQuart);
            mChart2.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are filled only when the fragment is built through newInstance, and the
        // casts expect Calendar objects under both keys.
        startDate = (Calendar) getArguments().getSerializable("CALENDAR_START");
        endDate = (Calendar) getArguments().getSerializable("CALENDAR_END");
    }

    /**
     * Use this factory, since the calendars travel in the arguments bundle, which the system keeps
     * when it recreates the fragment.
     */
    public static MonthChartFragment newInstance(Calendar startDate, Calendar endDate) {
        Bundle args = new Bundle();
        args.putSerializable("CALENDAR_START", startDate);
        args.putSerializable("CALENDAR_END", endDate);

        MonthChartFragment fragment = new MonthChartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_steps_page3_child_month, container, false);

        titleView = (TextView) rootView.findViewById(R.id.txtView1);
        // The title is the start calendar's year alone as text; endDate has no effect on it.
        titleView.setText("" + startDate.get(Calendar.YEAR));

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only forwards the hint; the charts are built in onResume and not on visibility changes.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
