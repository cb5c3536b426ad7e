/*
 * Repeating check that runs while the target app is in the foreground. It updates the state and
 * reschedules itself on the service's handler every 59 seconds. Once the app leaves the
 * foreground, it stops and clears callbackScheduled so the loop can be started again.
 */
package app.tasks;

import android.util.Log;

import app.util.AppUtils;

import tw.com.pridador.imovementwatch.receiver.MyAccessibilityService;

public class AccessibilityPollTask implements Runnable {
    public final MyAccessibilityService service;
    
    public AccessibilityPollTask(MyAccessibilityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (MyAccessibilityService.isTargetAppForeground) {
            Log.d("Runnable", "in");
            MyAccessibilityService.callbackScheduled = true;
            AppUtils.updateState(2, true);
            MyAccessibilityService.handlerOf(this.service).postDelayed(this, 59000);
            return;
        }
        Log.d("Runnable", "out");
        // Removes any queued copy of this runnable, so no further run is pending.
        MyAccessibilityService.handlerOf(this.service).removeCallbacks(this);
        MyAccessibilityService.callbackScheduled = false;
    }

}
