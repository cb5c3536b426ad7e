package app.ui;

import android.os.Handler;

import com.github.mikephil.charting.data.Entry;

/**
 * Listener on value selection to dismiss the highlights.
 */
public class ChartSelectionListener implements com.github.mikephil.charting.listener.OnChartValueSelectedListener {

    //region members
    public final StepsPeriodFragment fragment;

    public final Handler handler;
    //endregion

    //region initialization
    public ChartSelectionListener(StepsPeriodFragment fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }
    //endregion

    //region overridden methods

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, com.github.mikephil.charting.highlight.Highlight h) {
        // Removes every pending callback and message on this handler, not only an earlier clear.
        // The handler should therefore carry nothing else.
        handler.removeCallbacksAndMessages(null);
        // Each new selection restarts the 4000 ms wait before the clear runs.
        handler.postDelayed(new ChartClearRunnable(this), 4 * 1000);
    }

    @Override
    public void onNothingSelected() {
        //no implementation
    }
    //endregion
}
