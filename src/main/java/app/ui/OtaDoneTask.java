package app.ui;

import app.data.RepeatingToast;
import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.R;

public class OtaDoneTask implements Runnable {
	public OtaDoneTask(BluetoothLeService service) {
		this.service = service;
	}
	
	public final BluetoothLeService service;
	
	@Override
	public void run() {
        // Uses the OTA-done slot, replacing any earlier instance. Its time argument is 30,000 ms
        // (30 s).
        BluetoothLeService.setOtaDoneToast(this.service, new RepeatingToast(this.service.getApplicationContext(), this.service.getString(R.string.ota_done), 30*1000L));
        BluetoothLeService.getOtaDoneToast(this.service).show();
    }
}
