package app.ui;

import tw.com.pridador.imovementwatch.DeviceScanActivity;

public class DeviceScanTask implements Runnable {
	public DeviceScanTask(DeviceScanHost host) {
		this.host = host;
	}
	
	public final DeviceScanHost host;
	
	@Override
	public void run() {
		// Passes true on every run, for the host's activity.
		DeviceScanActivity.startOrStopScanFor(this.host.activity, true);
	}
}
