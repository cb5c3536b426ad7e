package app.ui;

import tw.com.pridador.imovementwatch.MyApplication;

public class TelegramCallResetRunnable implements Runnable {
	public TelegramCallResetRunnable(MyApplication app) {
		this.app = app;
	}
	
	public final MyApplication app;
	
	@Override
	public void run() {
		// Passes false to updateTelegramCallAlerted every time it runs.
		MyApplication.updateTelegramCallAlerted(this.app, false);
	}
}
