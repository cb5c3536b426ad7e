package app.ui;

import app.data.RepeatingToast;
import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.R;

public class OtaDoneHalfTask implements Runnable {
	public OtaDoneHalfTask(BluetoothLeService service) {
		this.service = service;
	}
	
	public final BluetoothLeService service;
	
	@Override
	public void run() {
        // Uses the half-done toast slot, replacing any earlier instance. Its time argument is
        // 30,000 ms (30 s).
        BluetoothLeService.setOtaDoneHalfToast(this.service, new RepeatingToast(this.service.getApplicationContext(), this.service.getString(R.string.ota_done_half), 30*1000L));
        BluetoothLeService.getOtaDoneHalfToast(this.service).show();
    }
}
