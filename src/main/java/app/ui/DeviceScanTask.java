/*
 * Restarts device scanning by calling startOrStopScan(true) on the activity held by the
 * scan-restart listener.
 */
package app.ui;

import tw.com.pridador.imovementwatch.DeviceScanActivity;

public class DeviceScanTask implements Runnable {
	public DeviceScanTask(ScanRestartClickListener host) {
		this.host = host;
	}
	
	public final ScanRestartClickListener host;
	
	@Override
	public void run() {
		this.host.activity.startOrStopScan(true);
	}
}
