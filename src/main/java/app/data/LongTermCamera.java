/*
 * Runs a one-minute timer that counts elapsed minutes and, once the limit is reached, turns off
 * the long-term camera setting, updates app state and broadcasts that it stopped.
 * LongTermCameraTask does the counting and calls stop.
 */
package app.data;

import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

import tw.com.pridador.imovementwatch.MyApplication;

public class LongTermCamera
{
    public static int intervalMinutes = 1; // 1 minute

    public long limitMinutes;

    public long elapsedMinutes;

    public Timer timer;

    public LongTermCamera(long limitMinutes)
    {
        this.limitMinutes = limitMinutes;
        elapsedMinutes = 0L;
    }

    public void start()
    {
        timer = new Timer();
        TimerTask task = new LongTermCameraTask(this);
        long millisPerMinute = 60 * 1000; // 60000ms == 1 minute
        long intervalMillis = LongTermCamera.intervalMinutes * millisPerMinute;
        // Zero delay, so the first tick runs immediately.
        timer.scheduleAtFixedRate(task, 0L, intervalMillis);
    }

    public void stop()
    {
        if (timer != null) timer.cancel();
        // When called from the task this runs on the timer thread.
        SettingsStore.putBoolean("ref_key_long_term_camera_enabled", false);
        app.util.AppUtils.updateState(0, false);

        // Broadcast that the long-term camera has stopped.
        Context context = MyApplication.instance;
        String action = "ACTION_LONG_TERM_CAMERA_STOPPED";
        Intent bleIntent = new Intent();
        bleIntent.setAction(action);
        context.sendBroadcast(bleIntent);
    }
}
