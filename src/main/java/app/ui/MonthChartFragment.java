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
import c.b.a.a.e.h;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.com.pridador.imovementwatch.R;

/**
 * Builds distance, speed and step charts for the date range passed as arguments, grouped by month.
 */
public class MonthChartFragment extends b.j.a.g_2 {
    public Calendar startDate;
    public Calendar endDate;
    static final String TAG = MonthChartFragment.class.getSimpleName();

    public TextView titleView;
    public View rootView;

    @Override
    public void B() {
        // marks the lifecycle call as handled
        I = true;

        LineChart mChart;
        BarChart mChart2;

        /* Distance */
        {
            mChart = (LineChart) rootView.findViewById(R.id.chart_container1);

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

            // Each chart opens a fresh DAO and closes its database as soon as the query returns.
            StepDao dao = new StepDao(e());
            List list = dao.getDistanceTotals(startDate.getTimeInMillis(), endDate.getTimeInMillis(), "month");
            dao.database.close();
            List<double[]> values = null;
            // Expects exactly two arrays, labels at index 0 and values at index 1. Any other size
            // leaves the chart with no entries, though it still gets empty data.
            if (list.size() == 2) {
                values = list;
            }

            if (values != null) {
                // Blank labels pad both ends, so entries start at x index 1 (hence i + 1). With 12
                // months, xVals holds 14 labels.
                xVals.add("");
                for (int i = 0; i < values.get(0).length; i++) {
                    // Labels are cast to int, so 3.0 shows as "3".
                    xVals.add("" + (int) values.get(0)[i]);
                }
                xVals.add("");

                for (int i = 0; i < values.get(1).length; i++)
                    yVals.add(new Entry((float) values.get(1)[i], i + 1));
            }

            // create a dataset and give it a type
            String chartText;
            // The unit system only changes the legend text. Values are plotted as returned.
            if (AppUtils.getUnitSystem().equals("Imperial"))
                chartText = p().getString(R.string.report_x_axis_mi);
            else
                chartText = p().getString(R.string.report_x_axis_km);
            c.b.a.a.e.i dataSet = new c.b.a.a.e.i(yVals, chartText);
            dataSet.o = c.b.a.a.d.g_2.a_2.LEFT;

            dataSet.d(c.b.a.a.k.a_2.a());
            dataSet.b(2.0f);
            dataSet.c(3.0f);
            dataSet.w = 65;
            dataSet.v = c.b.a.a.k.a_2.a();
            dataSet.q = Color.rgb(244, 117, 117);
            dataSet.H = false;
            dataSet.a(true);

            ArrayList<c.b.a.a.e.i> dataSets = new ArrayList<>();
            dataSets.add(dataSet); // add the datasets

            c.b.a.a.e.e_2<c.b.a.a.e.i> data = new h(xVals, dataSets);
            data.a(7f);

            mChart.setData(data);

            Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);

            // Legend
            c.b.a.a.d.c_2 l = mChart.getLegend();
            l.l = c.b.a.a.d.c_2.c_3.ABOVE_CHART_LEFT;
            l.n = c.b.a.a.d.c_2.b_2.LINE;
            l.d = tf;
            l.f = c.b.a.a.k.a_2.a();

            // X-axis
            c.b.a.a.d.f_2 x = mChart.getXAxis();
            x.d = tf;
            x.a(7f);
            x.k = false;
            x.y = true;
            x.v = 5;
            x.A = c.b.a.a.d.f_2.a_2.BOTTOM;
            x.a = true;

            mChart.a(1000, c.b.a.a.a.E.EaseInOutQuart);
            mChart.l();
        }

        /* Speed */
        {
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

            StepDao dao = new StepDao(e());
            // Same layout as the distance chart, but fed by the speed series and drawn in green.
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
                chartText = p().getString(R.string.report_x_axis_speed_mi);
            else
                chartText = p().getString(R.string.report_x_axis_speed_km);
            c.b.a.a.e.i set1 = new c.b.a.a.e.i(yVals, chartText);
            set1.o = c.b.a.a.d.g_2.a_2.LEFT;

            // activeColor is reused for the dataset and the legend, so changing it recolours both.
            int activeColor = Color.rgb(60, 220, 78);
            int activeDotColor = Color.rgb(33, 186, 51);
            set1.d(activeColor);
            set1.e(activeDotColor);
            set1.b(2.0f);
            set1.c(3.0f);
            set1.w = 65;
            set1.v = activeColor;
            set1.q = Color.rgb(244, 117, 117);
            set1.H = false;

            ArrayList<c.b.a.a.e.i> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            c.b.a.a.e.e_2<c.b.a.a.e.i> data = new h(xVals, dataSets);
            data.a(7f);

            mChart.setData(data);

            Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);

            // Legend
            c.b.a.a.d.c_2 l = mChart.getLegend();
            l.l = c.b.a.a.d.c_2.c_3.ABOVE_CHART_LEFT;
            l.n = c.b.a.a.d.c_2.b_2.LINE;
            l.d = tf;
            l.f = activeColor;

            // X-axis
            c.b.a.a.d.f_2 x = mChart.getXAxis();
            x.d = tf;
            x.a(7f);
            x.k = false;
            x.y = true;
            x.v = 5;
            x.A = c.b.a.a.d.f_2.a_2.BOTTOM;
            x.a = true;

            mChart.getAxisLeft().a(3, true);
            mChart.getAxisRight().a(3, true);

            mChart.a(1000, c.b.a.a.a.E.EaseInOutQuart);
            mChart.l();
        }

        /* Steps */
        {
            // Bar chart for steps, with its own axis and legend settings rather than those of the
            // line charts.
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

            c.b.a.a.d.f_2 xl = mChart2.getXAxis();
            xl.A = c.b.a.a.d.f_2.a_2.BOTTOM;
            xl.d = tf;
            xl.k = false;
            xl.v = 2;

            mChart2.getAxisLeft().a(3, true);
            mChart2.getAxisRight().a(3, true);

            c.b.a.a.d.c_2 l = mChart2.getLegend();
            l.l = c.b.a.a.d.c_2.c_3.ABOVE_CHART_LEFT;
            l.n = c.b.a.a.d.c_2.b_2.SQUARE;
            l.c(9f);
            l.d(4f);
            l.f = Color.RED;

            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

            StepDao dao = new StepDao(e());
            List list = dao.getStepSeries(startDate.getTimeInMillis(), endDate.getTimeInMillis(), "month");
            dao.database.close();
            List<double[]> values = null;
            // The leading blank label is added even when no data comes back, but the trailing one
            // only with data. An empty result therefore gives a single label.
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

            String chartText = a(R.string.report_x_axis_steps);
            c.b.a.a.e.b_2 set1 = new c.b.a.a.e.b_2(yVals, chartText);
            set1.b(35f);
            set1.d(Color.RED);

            ArrayList<c.b.a.a.e.b_2> dataSets = new ArrayList<>();
            dataSets.add(set1);

            c.b.a.a.e.e_2<c.b.a.a.e.b_2> data = new c.b.a.a.e.a_2(xVals, dataSets);
            data.a(tf);
            data.a(7f);
            // Bar values are printed as whole numbers.
            data.a(new LongValueFormatter2(this));

            mChart2.setData(data);

            mChart2.a(1000, c.b.a.a.a.E.EaseInOutQuart);
            mChart2.l();
        }
    }

    /**
     * startDate and endDate stay null until this runs, and both the title and the charts
     * dereference them.
     */
    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);

        startDate = (Calendar) i.getSerializable("CALENDAR_START");
        endDate = (Calendar) i.getSerializable("CALENDAR_END");
    }

    /**
     * The dates go in as Serializable Calendars under the same keys that are read back on
     * creation.
     */
    public static MonthChartFragment newInstance(Calendar startDate, Calendar endDate) {
        Bundle args = new Bundle();
        args.putSerializable("CALENDAR_START", startDate);
        args.putSerializable("CALENDAR_END", endDate);

        MonthChartFragment fragment = new MonthChartFragment();
        fragment.f(args);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title shows only the start year, even when the end date falls in a later year.
        rootView = inflater.inflate(R.layout.fragment_steps_page3_child_month, container, false);

        titleView = (TextView) rootView.findViewById(R.id.txtView1);
        titleView.setText("" + startDate.get(Calendar.YEAR));

        return rootView;
    }

    @Override
    public void f(boolean isVisibleToUser) {
        super.f(isVisibleToUser);
    }
}
