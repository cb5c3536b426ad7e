/*
 * Creates a RepeatingToast with the connecting message and a value of 60000 ms. It stores the
 * toast on the BLE service as its connecting toast, then shows it.
 */
package app.ui;

import app.data.RepeatingToast;
import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.R;

public class ConnectingToastTask implements Runnable {
    public final BleGattCallback owner;

    public ConnectingToastTask(BleGattCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        BluetoothLeService.setConnectingToast(owner.service, new RepeatingToast(owner.service.getApplicationContext(), owner.service.getString(R.string.desc_connecting), 60000L));
        // Reads the toast back from the service, so the toast shown is the one just stored.
        BluetoothLeService.getConnectingToast(owner.service).show();
    }
}
