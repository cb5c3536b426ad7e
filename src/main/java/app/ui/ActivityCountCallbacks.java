/*
 * Keeps a count of started activities on the application object and turns its foreground flag on
 * or off only when that count moves between zero and one. Only the started and stopped callbacks
 * do work; the other lifecycle callbacks are empty.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import tw.com.pridador.imovementwatch.MyApplication;

/**
 * Counts started activities. The app is marked in the foreground from the first start until the
 * last stop.
 */
public class ActivityCountCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * The count and the foreground flag live on this object, and they are read and changed only
     * through MyApplication's static helpers.
     */
    public final MyApplication application;

    public ActivityCountCallbacks(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("ActivityLifecycle", activity.getClass().getSimpleName() + "onActivityStarted");
        // The zero check comes before the increment, so only the first start sets the flag. For
        // example, count 0 sets the flag to true and becomes 1, while a second start finds 1 and
        // leaves the flag alone.
        if (MyApplication.getStartedActivityCount(application) == 0)
            MyApplication.updateInForeground(application, true);
        MyApplication.incrementStartedActivityCount(application);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("ActivityLifecycle", activity.getClass().getSimpleName() + "onActivityStopped");
        MyApplication.decrementStartedActivityCount(application);
        // Decrementing before the test lets the last stop take the count from 1 to 0 and clear the
        // flag; unpaired starts and stops would keep it from reaching zero.
        if (MyApplication.getStartedActivityCount(application) == 0)
            MyApplication.updateInForeground(application, false);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
