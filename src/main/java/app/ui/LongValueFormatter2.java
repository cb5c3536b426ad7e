package app.ui;

import c.b.a.a.k.h;

import com.github.mikephil.charting.data.Entry;

public class LongValueFormatter2 implements c.b.a.a.f.f_2 {
    public LongValueFormatter2(MonthChartFragment owner) {
    }

    @Override
    public String a(float value, Entry entry, int i, h h) {
        // Truncates toward zero, so 1234.9 is shown as "1234".
        return "" + (long) value;
    }
}
