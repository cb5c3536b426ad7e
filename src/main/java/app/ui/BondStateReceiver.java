/*
 * Listens for bond state broadcasts and ignores every device whose address differs from the
 * service's current device address. For the matching device, losing the bond while the service is
 * busy and in connection state 2 triggers a new bond request. The bonded case is handled as
 * described in the existing comment on that branch. Every branch logs the state it saw.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tw.com.pridador.imovementwatch.BluetoothLeService;

public class BondStateReceiver extends BroadcastReceiver {
    public final BluetoothLeService service;

    public BondStateReceiver(BluetoothLeService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(intent.getAction())) {
            BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // getDeviceAddress is null-checked first so equals is never called on null.
            if (BluetoothLeService.getDeviceAddress(service) != null && BluetoothLeService.getDeviceAddress(service).equals(device.getAddress())) {
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        Log.d(BluetoothLeService.logTag, "BluetoothDevice.BOND_NONE");
                        // Both conditions must hold; otherwise BOND_NONE is only logged.
                        if (BluetoothLeService.isBusy(service) && service.connectionState == 2) {
                            service.createBond(device);
                            return;
                        }
                        return;
                    case BluetoothDevice.BOND_BONDING:
                        Log.d(BluetoothLeService.logTag, "BluetoothDevice.BOND_BONDING");
                        return;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d(BluetoothLeService.logTag, "BluetoothDevice.BOND_BONDED");
                        if (app.util.AppUtils.hasLongTermCamera()) {
                            // When app.util.AppUtils.hasLongTermCamera() is true, waits 2 s before creating the helper.
                            // Otherwise it clears busy and unpairs the device.
                            service.mainHandler.postDelayed(new BondConnectRunnable(this), 2000);
                            return;
                        } else {
                            // Busy is cleared before unpairing, so a BOND_NONE event that the
                            // unpair may produce fails the isBusy check and does not trigger
                            // createBond again.
                            BluetoothLeService.setBusyFor(service, false);
                            service.unpairDevice(device.getAddress());
                            return;
                        }
                    default:
                        return;
                }
            }
        }
    }
}
