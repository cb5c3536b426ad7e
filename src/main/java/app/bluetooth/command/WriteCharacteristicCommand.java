/*
 * Writes one characteristic's value to the device, retrying through the Bluetooth service's write
 * queue when the write cannot be started.
 */
package app.bluetooth.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.Arrays;

import tw.com.pridador.imovementwatch.BluetoothLeService;

public class WriteCharacteristicCommand
        extends BaseCommand
{
    public byte[] value;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic characteristic;


    public WriteCharacteristicCommand(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        this.gatt = gatt;
        this.characteristic = characteristic;
        // Snapshot taken now, because the characteristic object may be shared and its value
        // changed before execute runs.
        this.value = this.characteristic.getValue();
    }


    @Override
    public void execute() {
        // Restores the snapshot, so both this write and any queued retry carry this command's
        // value.
        if (!Arrays.equals(characteristic.getValue(), value)) {
            characteristic.setValue(value);
        }

        if (!gatt.writeCharacteristic(characteristic)) {

            Log.d("BluetoothCommand", characteristic.getUuid() + "-writeCharacteristic failed.");

            BluetoothLeService service = app.bluetoothService;
            if (service != null) {
                service.enqueueWrite(characteristic);
            }
        }
    }
}
