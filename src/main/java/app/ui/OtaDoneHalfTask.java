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
        // Uses the find-phone task slot, replacing any earlier instance. Its time argument is
        // 30,000 ms (30 s).
        BluetoothLeService.setFindPhoneTask(this.service, new RepeatingToast(this.service.getApplicationContext(), this.service.getString(R.string.ota_done_half), 30*1000L));
        BluetoothLeService.getFindPhoneTask(this.service).show();
    }
}
