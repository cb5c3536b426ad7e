/*
 * Runnable that releases the given media player when it runs and skips a null player; the service
 * argument is not kept.
 */
package app.ui;

import android.media.MediaPlayer;

import tw.com.pridador.imovementwatch.BluetoothLeService;

public class MediaReleaseTask implements Runnable {
    public final MediaPlayer player;

    public MediaReleaseTask(BluetoothLeService service, MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player != null) {
            player.release();
        }
    }
}
