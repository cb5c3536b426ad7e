/*
 * Thread that turns the speakerphone on after a short wait and records on the receiver that it
 * forced it on.
 */
package app.tasks;

import android.media.AudioManager;
import android.os.Build;

import tw.com.pridador.imovementwatch.receiver.PhoneCallReceiver;

public class SpeakerphoneDelayThread extends Thread {
    public final AudioManager audioManager;
    public final PhoneCallReceiver receiver;
    
    public SpeakerphoneDelayThread(PhoneCallReceiver receiver, AudioManager audioManager) {
        super();
        this.receiver = receiver;
        this.audioManager = audioManager;
    }

    @Override
    public void run() {
        try {
            // The wait is 1200 ms when the manufacturer string, compared in upper case, contains
            // the checked text, and 650 ms otherwise.
            if (Build.MANUFACTURER.toUpperCase().contains("HTC")) {
                Thread.sleep(1200);
            }
            else {
                Thread.sleep(650);
            }
            this.receiver.speakerForced = true;
            this.audioManager.setSpeakerphoneOn(true);
        }
        catch (InterruptedException exception2) {
            exception2.printStackTrace();
        }
    }
}
