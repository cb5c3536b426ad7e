package app.ui;

// Axis formatter which hides the zero labels.
public class ZeroHidingAxisFormatter implements c.b.a.a.f.g_2 {
    public ZeroHidingAxisFormatter(StepsPageFragment fragment) {
    }

    @Override
    public String a(float v, c.b.a.a.d.g_2 axis) {
        // The long cast truncates, so 220.9 shows as "220".
        return v == 0.0f ? "" : c.a.a.a.a_2.a("").append((long) v).toString();
    }
}
