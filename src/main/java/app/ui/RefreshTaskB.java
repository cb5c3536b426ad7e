package app.ui;

/**
 * Posted runnable that calls refreshSecondary on the owner's target each time it runs.
 */
public class RefreshTaskB implements Runnable {
    public final AlarmSoundOwner owner;

    public RefreshTaskB(AlarmSoundOwner o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.target.refreshSecondary();
    }
}
