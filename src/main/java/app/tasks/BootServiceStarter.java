/*
 * Starts BluetoothLeService with the context it was given, each time it runs; the receiver
 * argument is not kept.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;

import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.receiver.BootUpReceiver;

public class BootServiceStarter implements Runnable {
    public final Context context;

    public BootServiceStarter(BootUpReceiver receiver, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Intent serviceIntent = new Intent(this.context, BluetoothLeService.class);
        this.context.startService(serviceIntent);
    }
}
