package app.ui;

/**
 * Posted runnable that calls refreshPrimary on the owner's target each time it runs.
 */
public class RefreshTask implements Runnable {
    public final AlarmSoundOwner owner;

    public RefreshTask(AlarmSoundOwner o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.target.refreshPrimary();
    }
}
