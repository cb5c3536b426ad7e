/*
 * Clears the step fragment's bar-chart highlight four seconds after the user selects a value.
 */
package app.ui;

import android.os.Handler;

import com.github.mikephil.charting.data.Entry;

public class ChartHighlightListener implements com.github.mikephil.charting.listener.OnChartValueSelectedListener {
    public final StepsDayFragment owner;
    public final Handler handler;

    public ChartHighlightListener(StepsDayFragment owner) {
        this.owner = owner;
        handler = new Handler();
    }

    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, com.github.mikephil.charting.highlight.Highlight highlight) {
        // Removing every pending callback first restarts the 4000 ms wait on each new selection,
        // so only the newest clear task runs.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new HighlightClearTask(this), 4000);
    }

    @Override
    public void onNothingSelected() {
    }
}
