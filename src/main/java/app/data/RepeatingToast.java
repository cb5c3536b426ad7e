/*
 * Re-shows a centered short toast on a timer until the duration has passed, so the message stays
 * visible longer than one toast allows. ToastTask adds the period to elapsedMs on each tick and
 * stops ticking at the duration; cancel stops the timer and hides the toast.
 */
package app.data;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Timer;

import tw.com.pridador.imovementwatch.MyApplication;

public class RepeatingToast
{
    /** Interval between repeated toasts in ms. */
    public static int period = 1000;

    public Context context;

    public Toast toastView;

    public String message;

    public Timer timer;

    public long durationMs;

    public long elapsedMs;

    public MyApplication app;

    public RepeatingToast(Context context, String message, long durationMs)
    {
        this.context = context;
        this.message = message;
        this.durationMs = durationMs;
        this.elapsedMs = 0L;
        this.app = (MyApplication)MyApplication.instance;
        // period is static, so each new instance resets it for all instances: 2100 ms on API 25
        // and above, else 1000.
        period = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) ? 2100 : 1000;
    }

    public void cancel()
    {
        if (timer != null) timer.cancel();
        if (toastView != null) toastView.cancel();
    }

    public void show()
    {
        // new a toast instance
        toastView = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toastView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);

        // schedule the timer
        timer = new Timer();
        ToastTask toastTask = new ToastTask(this);
        timer.scheduleAtFixedRate(toastTask, 0, period);
    }
}
