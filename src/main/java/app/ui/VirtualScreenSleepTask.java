/*
 * Runnable that sets the virtual screen's text view to a fixed string and then clears any
 * animation running on it.
 */
package app.ui;

import tw.com.pridador.imovementwatch.VirtualScreenActivity;

public class VirtualScreenSleepTask implements Runnable {
    public final VirtualScreenActivity activity;

    public VirtualScreenSleepTask(VirtualScreenActivity virtualScreenActivity) {
        activity = virtualScreenActivity;
    }

    @Override
    public void run() {
        VirtualScreenActivity.getScreenText(activity).setText("\u4f11\u7720");
        // Clearing the animation after the text is set leaves the new text static instead of still
        // moving under the previous animation.
        VirtualScreenActivity.getScreenText(activity).clearAnimation();
    }
}
