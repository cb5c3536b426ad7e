package app.ui;

import c.b.a.a.k.h;

import com.github.mikephil.charting.data.Entry;

public class LongValueFormatter implements c.b.a.a.f.f_2 {

    public LongValueFormatter(BreakReportFragment breakReportFragment) {
    }

    /**
     * The cast truncates toward zero, so a bar value of 12.9 is labelled "12".
     */
    @Override
    public String a(float value, Entry entry, int i, h viewPortHandler) {
        return "" + (long) value;
    }

}
