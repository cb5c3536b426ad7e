/*
 * Posted to the UI thread by sendNextChunk to set the progress bar.
 */
package app.ota;

public class ProgressUpdater implements Runnable {
    public final SpotaManager manager;
    public final float progress;
    
    public ProgressUpdater(SpotaManager manager, float progress) {
        this.manager = manager;
        this.progress = progress;
    }
    
    @Override
    public void run() {
        // The float percentage is truncated, so 33.3 shows as 33.
        SpotaManager.setProgress(this.manager, (int)this.progress);
    }
}
