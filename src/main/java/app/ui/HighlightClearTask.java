/*
 * Run after a delay by ChartHighlightListener; passing a null array clears every highlight on the
 * fragment's bar chart.
 */
package app.ui;

public class HighlightClearTask implements Runnable {
    public final ChartHighlightListener owner;

    public HighlightClearTask(ChartHighlightListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.barChart.highlightValues((com.github.mikephil.charting.highlight.Highlight[]) null);
    }
}
