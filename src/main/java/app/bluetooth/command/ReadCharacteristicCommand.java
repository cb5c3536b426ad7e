/*
 * Starts a GATT read of one characteristic; if Android refuses to start it, the characteristic is
 * handed to the app's Bluetooth service read queue for a later try.
 */
package app.bluetooth.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import tw.com.pridador.imovementwatch.BluetoothLeService;

public class ReadCharacteristicCommand
        extends BaseCommand
{
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic characteristic;

    public ReadCharacteristicCommand(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        this.gatt = gatt;
        this.characteristic = characteristic;
    }

    @Override
    public void execute() {
        // readCharacteristic returns false when the read could not be started; with no service
        // available the read is simply dropped.
        if (!gatt.readCharacteristic(characteristic)) {

            Log.d("BluetoothCommand", characteristic.getUuid() + "-readCharacteristic failed.");

            BluetoothLeService service = app.bluetoothService;
            if (service != null) {
                service.enqueueRead(characteristic);
            }
        }
    }
}
