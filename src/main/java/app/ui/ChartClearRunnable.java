/*
 * Clears every highlight on the owner fragment's bar chart; ChartSelectionListener posts it 4 s
 * after a selection.
 */
package app.ui;

public class ChartClearRunnable implements Runnable {
    public final ChartSelectionListener owner;

    public ChartClearRunnable(ChartSelectionListener chartSelectionListener) {
        this.owner = chartSelectionListener;
    }

    @Override
    public void run() {
        owner.fragment.barChart.highlightValues((com.github.mikephil.charting.highlight.Highlight[]) null);
    }
}
