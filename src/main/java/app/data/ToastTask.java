/*
 * Timer tick for RepeatingToast, showing its toast only while the app is in the foreground.
 */
package app.data;

import android.util.Log;

import java.util.TimerTask;

public class ToastTask extends TimerTask
{
    public final RepeatingToast toast;

    public ToastTask(RepeatingToast toast)
    {
        super();
        this.toast = toast;
    }

    @Override
    public void run()
    {
        Log.d("MyToast", "seconds elapsed: " + (this.toast.elapsedMs / 1000));

        toast.elapsedMs = toast.elapsedMs + RepeatingToast.period;

        // Elapsed time is counted before the check: duration 5000 with period 1000 shows the toast
        // at ticks reaching 1000 through 4000 and cancels at 5000.
        if (toast.elapsedMs >= toast.durationMs)
        {
            cancel();
        }
        else
        {
            if (toast.app.isInForeground())
                toast.toastView.show();
        }
    }

}
