package app.ui;

import c.b.a.a.k.h;

import com.github.mikephil.charting.data.Entry;

public class BarLabelFormatter implements c.b.a.a.f.f_2 {
    public BarLabelFormatter(StepsPageFragment fragment) {
    }

    @Override
    public String a(float value, Entry entry, int dataSetIndex, h viewPortHandler) {
        return String.valueOf((long) Math.floor(value));
    }
}
