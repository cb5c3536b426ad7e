/*
 * Turns notifications for one characteristic on or off, both in the local GATT client and on the
 * device through its client configuration descriptor; a failed descriptor write is handed back to
 * the Bluetooth service queue with the same enable flag.
 */
package app.bluetooth.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import app.ui.GattUuids;

import tw.com.pridador.imovementwatch.BluetoothLeService;

public class SetNotificationCommand
        extends BaseCommand
{
    public BluetoothGatt gatt;
    public boolean enable;
    public BluetoothGattCharacteristic characteristic;

    public SetNotificationCommand(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable)
    {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.enable = enable;
    }

    @Override
    public void execute() {
        final int charaProp = characteristic.getProperties();

        // Only characteristics with the notify bit are handled; any other characteristic is left
        // untouched, with nothing logged.
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            gatt.setCharacteristicNotification(characteristic, enable);

            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(GattUuids.clientConfigDescriptor);

            // Without the descriptor only the local flag changes and the device is never told.
            if (clientConfig != null) {
                // The descriptor value must be set before writeDescriptor, which sends whatever
                // value the descriptor holds.
                clientConfig.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

                if (!gatt.writeDescriptor(clientConfig)) {

                    Log.d("BluetoothCommand", characteristic.getUuid() + "-writeDescriptor failed.");

                    BluetoothLeService service = app.bluetoothService;
                    if (service != null) {
                        service.enqueueNotify(characteristic, enable);
                    }
                }
            }
        }
    }
}
