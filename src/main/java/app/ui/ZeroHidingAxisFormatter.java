/*
 * Y-axis label formatter that leaves zero blank and prints other values truncated toward zero.
 */
package app.ui;

// Axis formatter which hides the zero labels.
public class ZeroHidingAxisFormatter implements com.github.mikephil.charting.formatter.YAxisValueFormatter {
    public ZeroHidingAxisFormatter(StepsDayFragment fragment) {
    }

    @Override
    public String getFormattedValue(float v, com.github.mikephil.charting.components.YAxis axis) {
        // For example 440.7 shows as "440" and 0 shows nothing.
        return v == 0.0f ? "" : "" + (long) v;
    }
}
