/*
 * Carries one log line to DeviceActivity; SpotaManager posts it with runOnUiThread.
 */
package app.ota;

public class LogUpdater implements Runnable {
    public final String message;
    public final SpotaManager manager;
    
    public LogUpdater(SpotaManager manager, String message) {
        this.manager = manager;
        this.message = message;
    }
    
    @Override
    public void run() {
        this.manager.activity.appendLog(this.message);
    }
}
