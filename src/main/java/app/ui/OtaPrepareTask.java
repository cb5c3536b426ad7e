package app.ui;

import app.data.RepeatingToast;
import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.R;

public class OtaPrepareTask implements Runnable {
	public OtaPrepareTask(BluetoothLeService service) {
		this.service = service;
	}
	
	public final BluetoothLeService service;
	
	@Override
	public void run() {
        // Stores the new toast in the OTA-prepare slot before showing it, replacing any earlier
        // instance. Its time argument is 60,000 ms (60 s).
        BluetoothLeService.setOtaPrepareToast(this.service, new RepeatingToast(this.service.getApplicationContext(), this.service.getString(R.string.ota_prepare_ing), 60*1000L));
        BluetoothLeService.getOtaPrepareToast(this.service).show();
    }
}
