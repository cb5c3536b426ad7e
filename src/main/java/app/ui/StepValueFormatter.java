package app.ui;

import c.b.a.a.f.f_2;
import c.b.a.a.k.h;

import com.github.mikephil.charting.data.Entry;

public class StepValueFormatter implements f_2 {
    public StepValueFormatter(WeekReportFragment weekReportFragment) {

    }

    @Override
    public String a(float v, Entry entry, int i, h viewPortHandler) {
        // Chart values show as whole steps; the fraction is cut off, not rounded.
        return "" + (long)v;
    }
}
