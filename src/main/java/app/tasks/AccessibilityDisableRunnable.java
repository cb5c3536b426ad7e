/*
 * Clears the application's notifying flag, reached through the accessibility service this runnable
 * was built with.
 */
package app.tasks;

import tw.com.pridador.imovementwatch.receiver.MyAccessibilityService;

public class AccessibilityDisableRunnable implements Runnable {
    public final MyAccessibilityService service;

    public AccessibilityDisableRunnable(MyAccessibilityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        MyAccessibilityService.getMyApplication(this.service)
            .setNotifying(false);
    }
}
