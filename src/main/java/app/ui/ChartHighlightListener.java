package app.ui;

import android.os.Handler;

import com.github.mikephil.charting.data.Entry;

/**
 * new Handler() binds to the constructing thread's looper, so this must be built on a thread that
 * has one.
 */
public class ChartHighlightListener implements c.b.a.a.i.d_2 {
    public final StepsPageFragment owner;
    public final Handler handler;

    public ChartHighlightListener(StepsPageFragment owner) {
        this.owner = owner;
        handler = new Handler();
    }

    @Override
    public void a(Entry entry, int dataSetIndex, c.b.a.a.g.c_2 highlight) {
        // Drops any pending clear, so each new selection restarts the 4000 ms countdown.
        handler.removeCallbacksAndMessages(null);
        Runnable r = new HighlightClearTask(this);
        handler.postDelayed(r, 4000);
    }

    @Override
    public void a() {
    }
}
