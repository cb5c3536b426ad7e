package app.ui;

import tw.com.pridador.imovementwatch.MyApplication;

public class LowPowerModeResetRunnable implements Runnable {
	public LowPowerModeResetRunnable(MyApplication app) {
		this.app = app;
	}
	
	public final MyApplication app;
	
	@Override
	public void run() {
		// Passes false to updateTelegramCallAlerted every time it runs.
		MyApplication.updateTelegramCallAlerted(this.app, false);
	}
}
