/*
 * Base for the SPOTA firmware transfer state machine. Subclasses implement processStep, which
 * receives steps from broadcasts or directly from sendStep. readPatch loads the image into memory,
 * sendPatchLength writes the size of the block about to go, and sendNextChunk writes one chunk per
 * call while tracking block and chunk positions in shared fields. Progress and log lines reach
 * DeviceActivity through runOnUiThread. showError reports a device error once, disconnects, closes
 * the image stream and marks the transfer aborted.
 */
package app.ota;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.suota.DeviceActivity;

public abstract class SpotaManager {

    public static MyApplication app = (MyApplication) MyApplication.instance;

    public int mode;
    public int imageBank;
    public int misoGpio;
    
    /**
     * Maps device error codes to messages and is filled in the constructor; keys are boxed
     * Integers.
     */
    public HashMap errorMessages;

    public int memoryType;
    /**
     * Set after the last chunk of the last block; later sendNextChunk calls send nothing.
     */
    public boolean blockDone = false;
    /**
     * -1 means no chunk of the current block has been sent yet.
     */
    public int chunkNumber = -1;
    public int mosiGpio;
    public int sckGpio;

    public FirmwareImage firmware;
    public int csGpio;

    public int blockNumber = 0;
    public boolean finished = false;

    public Context context;
    public String firmwareName;
    public BluetoothDevice device;
    public DeviceActivity activity;
    public int progressBar;
    public int selectedBank;

    /**
     * Set once blockNumber reaches the final block; sendPatchLength then sends the shorter
     * remainder.
     */
    public boolean lastBlock = false;
    public boolean patchLast = false;
    /**
     * DisconnectReceiver reads this together with aborted to decide whether to finish the
     * activity.
     */
    public boolean userExit = false;
    public boolean aborted = false;
    

    public void showError(int value) {
        // Only the first error is reported; aborted is set at the end, so later calls do nothing.
        if (!aborted) {
            // An unmapped code gives a null message, which is logged as "Error: null".
            String errorMessage = (String) this.errorMessages.get(value);
            this.activity.appendLog("Error: " + errorMessage);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle("An error occurred.").setMessage(errorMessage);
            builder.setPositiveButton(android.R.string.yes, new FinishOnClickListener(this));
            builder.setOnDismissListener(new FinishOnDismissListener(this));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
            try {
                // A failed disconnect is logged and does not stop the stream from being closed.
                app.bluetoothService.disconnect2();
                this.activity.appendLog("Disconnect from device");
            }
            catch (Exception exception2) {
                exception2.printStackTrace();
                this.activity.appendLog("Error disconnecting from device");
            }
            try {
                if (this.firmware != null && this.firmware.stream != null) {
                    try {
                        this.firmware.stream.close();
                    }
                    catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }
            catch (Exception ex) {}
            this.aborted = true;
        }
    }
    
    public static void setProgress(SpotaManager manager, int progress) {
        // Touches a view, so sendNextChunk reaches it through ProgressUpdater on the UI thread.
        manager.activity.progressBar.setProgress(progress);
    }

    public float sendNextChunk() {
        // Progress is computed from the block about to be sent, before any counter moves: with 4
        // blocks and blockNumber 1 it is 2 / 4 * 100 = 50.
        float progress = (this.blockNumber + 1) / (float) this.firmware.numberOfBlocks * 100.0f;
        if (!this.blockDone) {
            try {
                this.activity.runOnUiThread(new ProgressUpdater(this, progress));
                Log.d("BluetoothManager", "Sending block " + (this.blockNumber + 1) + " of " + this.firmware.numberOfBlocks);
                byte[][] chunks = this.firmware.blocks[this.blockNumber];
                int currentChunk = this.chunkNumber + 1;
                this.chunkNumber = currentChunk;
                boolean endOfBlock = false;
                // Reaching the block's last chunk resets the counter for the next block. With two
                // chunks per block, the first call sends chunk 0, and the second sends chunk 1 and
                // marks the end of the block.
                if (this.chunkNumber == chunks.length - 1) {
                    this.chunkNumber = -1;
                    endOfBlock = true;
                }
                byte[] chunk = chunks[currentChunk];
                String message = "Sending chunk " + (this.blockNumber * this.firmware.chunksPerBlock + currentChunk + 1) + " of " + this.firmware.numberOfChunks + " (with " + chunk.length + " bytes)";
                this.activity.runOnUiThread(new LogUpdater(this, message));
                Log.d("BluetoothManager", "Sending block " + (this.blockNumber + 1) + ", chunk " + (currentChunk + 1) + ", blocksize: " + chunks.length + ", chunksize " + chunk.length);
                // If the service or characteristic is missing, the exception is logged after
                // chunkNumber has already advanced.
                BluetoothGattService service = app.bluetoothService.findService(SpotaUuids.SPOTA_SERVICE_UUID);
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(SpotaUuids.PATCH_DATA_CHAR_UUID);
                characteristic.setValue(chunk);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                Log.d("BluetoothManager", "writeCharacteristic: " + app.bluetoothService.enqueueWrite(characteristic));
                // Trace with 3 blocks: finishing block 0 moves to block 1. Finishing block 1 moves
                // to block 2 and, since 2 + 1 == 3, sets lastBlock. Finishing block 2 then sets
                // blockDone instead of advancing.
                if (endOfBlock) {
                    if (!this.lastBlock) {
                        this.blockNumber++;
                    }
                    else if (this.lastBlock) {
                        this.blockDone = true;
                    }
                    if (this.blockNumber + 1 == this.firmware.numberOfBlocks) {
                        this.lastBlock = true;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return progress;
    }

    public void sendPatchLength() {
        // Every block except the last uses blockSize.
        int patchLength = this.firmware.blockSize;
        if (this.lastBlock) {
            // The last block gets what remains: 1000 data bytes, blockSize 240 and 5 blocks give
            // 1000 - 4 * 240 = 40. In mode 1, data includes the appended checksum byte.
            patchLength = this.firmware.data.length - (this.firmware.numberOfBlocks - 1) * patchLength;
            this.patchLast = true;
        }
        Log.d("BluetoothManager", "setPatchLength: " + patchLength + " - " + String.format("%#4x", patchLength));
        this.activity.appendLog("Set SPOTA_PATCH_LENGTH: " + patchLength);
        try {
            BluetoothGattCharacteristic characteristic = app.bluetoothService.findService(SpotaUuids.SPOTA_SERVICE_UUID).getCharacteristic(SpotaUuids.PATCH_LEN_CHAR_UUID);
            // Written as an unsigned 16-bit value at offset 0, so only lengths up to 65535 fit.
            characteristic.setValue(patchLength, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            app.bluetoothService.enqueueWrite(characteristic);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void readPatch(FirmwareImage image) throws IOException {
        this.firmware = image;
        // mode sets the layout: 1 appends a checksum byte, and any other value keeps the bytes as
        // they are.
        this.firmware.imageType = this.mode;
        if (this.firmware.imageType == 1) {
            // One extra slot after the image bytes holds the checksum.
            this.firmware.data = new byte[this.firmware.streamSize + 1];
            this.firmware.stream.read(this.firmware.data); // Read patch image
            byte checksum = 0;
            int i = 0;
            // XOR of every image byte, excluding the extra slot: bytes 0x12 and 0x34 give 0x26.
            while (i < this.firmware.streamSize) {
                checksum ^= this.firmware.data[i];
                ++i;
            }
            Log.d("crc", "crc: " + String.format("%#10x", checksum));
            this.firmware.checksum = checksum;
            this.firmware.data[this.firmware.streamSize] = this.firmware.checksum;
        }
        else {
            this.firmware.data = new byte[this.firmware.streamSize];
            this.firmware.stream.read(this.firmware.data); // Read patch image
        }
    }

    /**
     * Subclasses advance the transfer according to the step carried in the intent.
     */
    public abstract void processStep(Intent intent);

    public void sendStep(int stepCode) {
        // Steps issued in code use the same "step" extra as broadcast steps and run synchronously
        // on the caller's thread.
        Intent intent = new Intent();
        intent.putExtra("step", stepCode);
        this.processStep(intent);
    }

    /**
     * Keeps the context used to build error dialogs and fills the error message table.
     */
    public SpotaManager(Context c) {
        this.context = c;
        this.errorMessages = new HashMap();
        this.errorMessages.put(3, "Forced exit of SPOTA service. See Table 1");
        this.errorMessages.put(4, "Patch Data CRC mismatch.");
        this.errorMessages.put(5, "Received patch Length not equal to PATCH_LEN characteristic value.");
        this.errorMessages.put(6, "External Memory Error. Writing to external device failed.");
        this.errorMessages.put(7, "Internal Memory Error. Not enough internal memory space for patch.");
        this.errorMessages.put(8, "Invalid memory device.");
        this.errorMessages.put(9, "Application error.");
        this.errorMessages.put(11, "Invalid image bank");
        this.errorMessages.put(12, "Invalid image header");
        this.errorMessages.put(13, "Invalid image size");
        this.errorMessages.put(14, "Invalid product header");
        this.errorMessages.put(15, "Same Image Error");
        this.errorMessages.put(16, " Failed to read from external memory device");
    }
}
