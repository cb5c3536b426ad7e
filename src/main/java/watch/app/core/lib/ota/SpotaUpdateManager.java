/*
 * Drives the SUOTA firmware upload as a state machine. Each broadcast intent carries a step
 * number, and processStep answers it with the next write on the SPOTA service. The write helpers
 * look up the characteristic, set a 32-bit value and queue it on app.bluetoothService, so the
 * following step comes in a later broadcast. In step 5, flags inherited from SpotaManager
 * (lastBlock, patchLast, blockDone, finished, aborted) choose, in that order, whether to send more
 * blocks, the last patch length, the remaining chunks, the end signal or the reboot signal.
 */
package watch.app.core.lib.ota;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.util.Log;

import app.ota.SpotaManager;
import app.ota.SpotaUuids;

import tw.com.pridador.imovementwatch.suota.DeviceActivity;

/**
 * Runs the SUOTA steps reported by "BluetoothGattUpdate" broadcasts: step 1 comes from
 * DeviceActivity.selectBank, the others from BleGattCallback (2 status notifications enabled,
 * 3 image started, 4 memory device written, 5 patch length written or block received).
 */
public class SpotaUpdateManager extends SpotaManager {

    public SpotaUpdateManager(DeviceActivity activity) {
        super(activity);
        this.activity = activity;
        // blocks of 240 bytes with an XOR checksum byte appended to the image
        this.mode = 1;
    }

    @Override
    public void processStep(Intent intent) {
        // Missing extras read as -1, which marks an error or memory status as absent. An intent
        // with no step reaches the default branch and does nothing.
        int step = intent.getIntExtra("step", -1);
        int error = intent.getIntExtra("error", -1);
        int memDevValue = intent.getIntExtra("memDevValue", -1);
        // An error or memory status is reported first, and the switch still runs for the same
        // intent.
        if (error != -1) {
            showError(error);
        }
        else if (memDevValue != -1) {
            this.activity.appendLog("SPOTA_MEM_DEV status: " + String.format("%#4x", memDevValue));
        }
        Log.d("BluetoothManager", "step " + step);
        switch (step) {
            case 1:
                enableStatusNotification();
                break;
            case 2:
                // memory type in the high byte, image bank in the low byte
                writeMemDev((this.memoryType << 24) | this.selectedBank);
                break;
            case 3:
                writeGpioMap();
                break;
            case 4:
                // the end and reboot signals are memory device writes as well
                if (!this.finished) {
                    sendPatchLength();
                }
                break;
            case 5:
                // The order of the branches sets the order of the upload: full blocks, then the
                // length of the final patch, then its chunks, then the end signal, and on the next
                // step the reboot.
                if (!this.lastBlock) {
                    sendNextChunk();
                }
                else if (!this.patchLast) {
                    sendPatchLength();
                }
                else if (!this.blockDone) {
                    sendNextChunk();
                }
                else if (!this.finished) {
                    // finished is set before the write, so the step that answers the end signal
                    // takes the reboot branch instead of sending it again.
                    this.finished = true;
                    this.activity.appendLog("Send SPOTA end signal");
                    writeMemDev(0xfe000000);
                }
                else if (!this.aborted) {
                    this.activity.appendLog("Send SPOTA reboot signal");
                    writeMemDev(0xfd000000);
                    // When aborted is set, this branch is skipped and step 5 sends nothing more.
                    this.activity.resetUpdate();
                }
                break;
            default:
                break;
        }
    }

    public void enableStatusNotification() {
        this.activity.appendLog("Enable SPOTA_SERV_STATUS notifications");
        try {
            // Any exception, e.g. from a null service or characteristic, is printed and swallowed,
            // so no write is queued and the step sequence goes no further.
            BluetoothGattCharacteristic characteristic = app.bluetoothService.findService(SpotaUuids.SPOTA_SERVICE_UUID).getCharacteristic(SpotaUuids.SERV_STATUS_CHAR_UUID);
            app.bluetoothService.enqueueNotify(characteristic, true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void writeMemDev(int memDev) {
        // "%#10x" pads to a width of 10 including the 0x prefix, so every value prints as eight
        // hex digits.
        Log.d("BluetoothManager", "setMemDev: " + String.format("%#10x", memDev));
        this.activity.appendLog("Set SPOTA_MEM_DEV: " + String.format("%#10x", memDev));
        try {
            BluetoothGattCharacteristic characteristic = app.bluetoothService.findService(SpotaUuids.SPOTA_SERVICE_UUID).getCharacteristic(SpotaUuids.MEM_DEV_CHAR_UUID);
            // FORMAT_UINT32 writes the value little-endian at offset 0, so 0xfe000000 is sent as
            // the bytes 00 00 00 fe.
            characteristic.setValue(memDev, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            app.bluetoothService.enqueueWrite(characteristic);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * SPI pins as DeviceActivity.selectBank sets them: MISO, MOSI, CS and SCK, one byte each.
     */
    public void writeGpioMap() {
        // With MISO 5, MOSI 6, CS 3 and SCK 0, this gives 0x05060300.
        int gpioMap = (this.misoGpio << 24) | (this.mosiGpio << 16) | (this.csGpio << 8) | this.sckGpio;
        Log.d("BluetoothManager", "setGpioMap: " + String.format("%#10x", gpioMap));
        this.activity.appendLog("Set SPOTA_GPIO_MAP: " + String.format("%#10x", gpioMap));
        try {
            BluetoothGattCharacteristic characteristic = app.bluetoothService.findService(SpotaUuids.SPOTA_SERVICE_UUID).getCharacteristic(SpotaUuids.GPIO_MAP_CHAR_UUID);
            characteristic.setValue(gpioMap, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            app.bluetoothService.enqueueWrite(characteristic);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
