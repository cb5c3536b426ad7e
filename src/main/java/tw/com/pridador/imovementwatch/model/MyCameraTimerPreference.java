package tw.com.pridador.imovementwatch.model;

import android.content.Context;
import android.util.AttributeSet;

import tw.com.pridador.imovementwatch.R;

/**
 * The camera self-timer, stored as an int in the range 1 to 10 seconds, default 3 (what
 * CameraActivity4 reads when unset), shown with a seconds label.
 */
public class MyCameraTimerPreference extends MyCameraTimeoutPreference {

    public MyCameraTimerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultTimeout = 3;
        timeout = 3;
        minTimeout = 1;
        maxTimeout = 10;
        setDialogTitle(R.string.camera_pref_timer);
        unitLabel = context.getString(R.string.camera_timer_seconds);
    }
}
