/*
 * Asks the Bluetooth input-device (HID) profile to connect the service's device. connectProfile
 * needs a device address and an input helper on the service. It skips devices that are already
 * connected, and otherwise calls the profile proxy's connect method by reflection on the service's
 * connected device. Outcomes are reported through the helper's callback, which is cast to
 * HidConnector, so that callback must be one. Failures are only logged, and nothing is retried
 * here.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import app.data.BluetoothInputDeviceHelper;
import tw.com.pridador.imovementwatch.BluetoothLeService;

public class HidConnector implements BluetoothInputDeviceHelper.StatusCallback {
   	/**
   	 * Source of the device address, the input helper and the connected device.
   	 */
   	public final BluetoothLeService service;
   	
   	/**
   	 * Returns silently when the address or the helper is missing, and logs when the proxy is not
   	 * ready yet.
   	 */
   	public void connectProfile() {
        if (BluetoothLeService.getDeviceAddress(this.service) != null) {
        	if (BluetoothLeService.getInputDeviceHelper(this.service) != null) {
                 // The check uses the stored address, while the connect call below uses
                 // getConnectedDevice().
                 if (BluetoothLeService.getInputDeviceHelper(this.service).isDeviceConnected(BluetoothLeService.getDeviceAddress(this.service))) {
                     Log.d(BluetoothLeService.logTag, "HID device is already connected");
                     return;
                 }
                 BluetoothInputDeviceHelper inputHelper = BluetoothLeService.getInputDeviceHelper(this.service);
                 BluetoothDevice device = this.service.getConnectedDevice();
                 BluetoothProfile proxy = inputHelper.inputDeviceProxy;
                 if (proxy != null) {
                     // The device is stored on the helper before the null check, so a null device
                     // clears the helper's earlier device and connects nothing.
                     inputHelper.device = device;
                     try {
                         if (inputHelper.device == null) {
                             return;
                         }
                         // Connect the device through the input device proxy by reflection
                         proxy.getClass().getMethod("connect", BluetoothDevice.class).invoke(inputHelper.inputDeviceProxy, inputHelper.device);
                         ((HidConnector) inputHelper.callback).onProxyConnected();
                     } catch (Exception e) {
                         ((HidConnector) inputHelper.callback).logMessage("connect to proxy failed.");
                         // Any reflection or connect failure ends up here after the log message,
                         // and nothing is retried.
                         e.printStackTrace();
                     }
                 } else {
                     ((HidConnector) inputHelper.callback).logMessage("BluetoothInputDevice proxy not connected yet");
                 }
             }
        }
   	}
   	
    /**
     * Logs under the service's tag so that HID messages appear with the service's own logs.
     */
    public void logMessage(String message) {
        Log.d(BluetoothLeService.logTag, message);
    }
    
    /**
     * Called after a successful connect request. It has no effect.
     */
    public void onProxyConnected() {
       	// do nothing
    }
    
    /**
     * Keeps the service so that connectProfile can read its current device state on each call.
     */
    public HidConnector(BluetoothLeService service) {
    	this.service = service;
    }
}
