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

import c.b.a.a.a.E;
import c.b.a.a.d.c_2;
import c.b.a.a.d.f_2;
import c.b.a.a.e.b_2;
import c.b.a.a.e.h;
import c.b.a.a.e.i;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.com.pridador.imovementwatch.R;

/**
 * Week report page: distance and speed line charts plus a steps bar chart, all for the range given
 * to newInstance.
 */
public class WeekReportFragment extends b.j.a.g_2 {
    public View rootView;
    public Calendar startDate,endDate;
    public TextView dateLabel;

    /**
     * Both Calendars go into the arguments bundle under keys that b(Bundle) reads back. They must
     * be present before B() builds the charts.
     */
    public static WeekReportFragment newInstance(Calendar start,Calendar end) {
        Bundle args = new Bundle();
        args.putSerializable("CALENDAR_START", start);
        args.putSerializable("CALENDAR_END", end);

        WeekReportFragment fragment = new WeekReportFragment();
        fragment.f(args);

        return fragment;
    }

    @Override
    public void b(Bundle bundle) {
        super.b(bundle);

        // These key names must match the ones written in newInstance.
        startDate = (Calendar) i.getSerializable("CALENDAR_START");
        endDate = (Calendar) i.getSerializable("CALENDAR_END");
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_steps_page2_child_week, container, false);
        dateLabel = (TextView) rootView.findViewById(R.id.txtView1);
        // Calendar.MONTH counts from 0, so January reads 0 and is shown as 1.
        dateLabel.setText(startDate.get(Calendar.YEAR) + "/"
                + (startDate.get(Calendar.MONTH) + 1));
        ((TextView) rootView.findViewById(R.id.tvWeekLabel))
                .setText(R.string.steps_week_label);



        return rootView;
    }

    @Override
    public void B() {
        I = true;

        String unit;

//      chart1
        LineChart mChart = (LineChart) rootView.findViewById(R.id.chart_container1);
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        mChart.setDescription("");
        mChart.setNoDataTextDescription("");
        mChart.setTouchEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setPinchZoom(false);
        mChart.setBackgroundColor(Color.WHITE);


        b.j.a.i activity = this.e();
        StepDao dao = new StepDao(activity);
        List<double[]> data = null;

        // All three charts query with the same start and end millis and the "week" grouping.
        data = dao.getDistanceData(startDate.getTimeInMillis(),endDate.getTimeInMillis(),
                "week");
        // Each chart opens its own StepDao and closes its database right after its single query.
        dao.database.close();


        // Only a two-array result is plotted: the first array gives the x labels and the second
        // the values. Any other size leaves the chart with no entries.
        if (data.size() == 2) {
            // A blank label goes on each side, and entries start at index 1 so the values sit
            // inside that padding. Seven days give nine labels, with entries at 1 to 7.
            xVals.add("");

            for (int i = 0; i < data.get(0).length; i++) {
                // Label values are cast to int, so any fractional part is dropped.
                xVals.add("" + (int) data.get(0)[i]);
            }
            xVals.add("");

            for (int i = 0; i < data.get(1).length; i++) {
                yVals.add(new Entry((float) data.get(1)[i], i + 1));
            }
        }

        // Any unit system other than exactly "Imperial" falls back to the kilometre string.
        if (AppUtils.getUnitSystem().equals("Imperial")) {
            unit = p().getString(
                            R.string.report_x_axis_mi);
        } else {
            unit = p().getString(
                            R.string.report_x_axis_km);
        }

        i set1 = new i(yVals, unit);

        set1.o = c.b.a.a.d.g_2.a_2.LEFT;
        set1.d(c.b.a.a.k.a_2.a());
        set1.b(2.0f);
        set1.c(3f);
        set1.w = 65;
        set1.v = c.b.a.a.k.a_2.a();
        set1.q = Color.rgb(244, 117, 117);
        set1.H = false;
        set1.a(true);

        ArrayList<i> dataSets = new ArrayList<i>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        h data0 = new h(xVals, dataSets);
        data0.a(9f);
        mChart.setData(data0);


        Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);

        c_2 l = mChart.getLegend();
        l.l = c_2.c_3.ABOVE_CHART_LEFT;
        l.n = c_2.b_2.LINE;
        l.d = tf;
        l.f = c.b.a.a.k.a_2.a();

        f_2 xAxis = mChart.getXAxis();
        xAxis.d = tf;
        xAxis.k = false;
        xAxis.y = true;
        xAxis.v = 5;
        xAxis.A = f_2.a_2.BOTTOM;
        xAxis.a= true;

        mChart.a(1000, E.EaseInOutQuart);
        mChart.l();

//      chart2
        LineChart mChart2 = (LineChart) rootView.findViewById(R.id.chart_container2);
        ArrayList<String> xVals2 = new ArrayList<String>();
        ArrayList<Entry> yVals2 = new ArrayList<Entry>();

        mChart2.setDescription("");
        mChart2.setNoDataTextDescription("");
        mChart2.setTouchEnabled(false);
        mChart2.setDragEnabled(false);
        mChart2.setScaleEnabled(false);
        mChart2.setHighlightPerTapEnabled(false);
        mChart2.setDrawGridBackground(false);
        mChart2.setPinchZoom(false);
        mChart2.setBackgroundColor(Color.WHITE);


        b.j.a.i activity1 = this.e();
        StepDao dao1 = new StepDao(activity1);
        List<double[]> data1 = null;
        data1 = dao1.getSpeedData(startDate.getTimeInMillis(),endDate.getTimeInMillis(),
                "week");

        dao1.database.close();

        // Same layout as the distance chart: blank labels at both ends and values from index 1.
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

        // Speed has its own unit strings but uses the same "Imperial" test.
        if (AppUtils.getUnitSystem().equals("Imperial")) {
            unit = p().getString(
                            R.string.report_x_axis_speed_mi);
        } else {
            unit = p().getString(
                            R.string.report_x_axis_speed_km);
        }

        i set2 = new i(yVals2, unit);

        set2.o = c.b.a.a.d.g_2.a_2.LEFT;
        set2.d(Color.rgb(60, 220, 78));
        set2.e(Color.rgb(33, 186, 51));
        set2.b(2.0f);
        set2.c(3f);
        set2.w = 65;
        set2.v = Color.rgb(60, 220, 78);
        set2.q = Color.rgb(244, 117, 117);
        set2.H = false;

        ArrayList<i> dataSets2 = new ArrayList<i>();
        dataSets2.add(set2); // add the datasets

        // create a data object with the datasets
        h data2 = new h(xVals2, dataSets2);
        data2.a(9f);
        mChart2.setData(data2);


        Typeface tf2 = Typeface.defaultFromStyle(Typeface.NORMAL);

        c_2 l2 = mChart2.getLegend();
        l2.l = c_2.c_3.ABOVE_CHART_LEFT;
        l2.n = c_2.b_2.LINE;
        l2.d = tf2;
        l2.f = Color.rgb(60, 220, 78);

        f_2 xAxis2 = mChart2.getXAxis();
        xAxis2.d = tf2;
        xAxis2.k = false;
        xAxis2.y = true;
        xAxis2.v = 5;
        xAxis2.A = f_2.a_2.BOTTOM;
        xAxis2.a= true;

        mChart2.getAxisLeft().a(3, true);
        mChart2.getAxisRight().a(3, true);

        mChart2.a(1000, E.EaseInOutQuart);
        mChart2.l();

//      chart3
        BarChart mChart3 = (BarChart) rootView.findViewById(R.id.chart_container3);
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

        f_2 xAxis3 = mChart3.getXAxis();
        xAxis3.A = f_2.a_2.BOTTOM;
        xAxis3.d = tf3;
        xAxis3.k = false;
        xAxis3.v = 2;

        mChart3.getAxisLeft().a(3, true);
        mChart3.getAxisRight().a(3, true);

        c_2 l3 = mChart3.getLegend();
        l3.l =  c_2.c_3.ABOVE_CHART_LEFT;
        l3.n = c_2.b_2.SQUARE;
        l3.c(9f);
        l3.d(4f);
        l3.f = Color.RED;

        ArrayList<String> xVals3 = new ArrayList<String>();
        ArrayList<BarEntry> yVals3 = new ArrayList<BarEntry>();

        b.j.a.i activity3 = this.e();
        StepDao dao3 = new StepDao(activity3);

        List<double[]> data3 = null;
        data3 = dao3.getStepsData(startDate.getTimeInMillis(),endDate.getTimeInMillis(),
                "week");

        dao3.database.close();

        // Unlike the line charts, the leading blank label is added even when no data comes back,
        // so an empty result still has one x label. The trailing blank is added only with data.
        xVals3.add("");
        if (data3.size() == 2) {
            for (int i = 0; i < data3.get(0).length; i++) {
                xVals3.add("" + (int) data3.get(0)[i]);
            }
            xVals3.add("");

            for (int i = 0; i < data3.get(1).length; i++) {
                // Bars also start at index 1 to line up after the leading blank label.
                yVals3.add(new BarEntry((float) data3.get(1)[i], i + 1));
            }
        }

        String label = a(
                R.string.report_x_axis_steps);
        b_2 set3 = new b_2(yVals3, label);
        set3.b(35f);
        set3.d(Color.RED);

        ArrayList<b_2> dataSets3 = new ArrayList<b_2>();
        dataSets3.add(set3);

        c.b.a.a.e.a_2 data5 = new c.b.a.a.e.a_2(xVals3, dataSets3);
        data5.a(tf3);
        data5.a(data3.size() > 6 ? 7f : 9f);
        data5.a(new StepValueFormatter(this));

        mChart3.setData(data5);

        mChart3.a(1000, E.EaseInOutQuart);
        mChart3.l();

    }

}
