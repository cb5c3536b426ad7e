/*
 * One tick: counts minutes, stopping the camera at the limit.
 */
package app.data;

import android.util.Log;

import java.util.TimerTask;

public class LongTermCameraTask extends TimerTask
{
    public final LongTermCamera camera;

    public LongTermCameraTask(LongTermCamera camera)
    {
        super();
        this.camera = camera;
    }

    @Override
    public void run()
    {
        Log.d("MyLongTermCamera", "minutes elapsed: " + camera.elapsedMinutes);

        // stop when long-term camera limit is touched.
        if (camera.elapsedMinutes >= camera.limitMinutes)
        {
            camera.stop();
        }
        else
        {
            camera.elapsedMinutes += LongTermCamera.intervalMinutes;
            app.util.AppUtils.updateState(2, true);
        }
    }
}
