/*
 * Frees a MediaPlayer when playback finishes by resetting it and then releasing it. The
 * constructor argument is not kept.
 */
package app.ui;

import android.media.MediaPlayer;

public class AlarmCompletionListener implements MediaPlayer.OnCompletionListener {
	public AlarmCompletionListener(BleGattCallback owner) {
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
	    mediaPlayer.reset();
	    mediaPlayer.release();
	}
}
