package app.ui;

/**
 * Posted runnable that calls refreshTertiary on the owner's target each time it runs.
 */
public class RefreshTaskC implements Runnable {
    public final AlarmSoundOwner owner;

    public RefreshTaskC(AlarmSoundOwner o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.target.refreshTertiary();
    }
}
