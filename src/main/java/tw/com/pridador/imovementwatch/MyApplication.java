/*
 * Holds process-wide state shared by the app's activities and services: the BluetoothLeService
 * reference, a main-thread Handler, flags used while handling calls and notifications, a
 * started-activity count, a LongTermCamera session and a shutdown flag. The constructor builds the
 * reset runnables and stores the static instance; onCreate then creates the Handler and registers
 * ActivityCountCallbacks. The timed setters pair each call-alert flag with a reset runnable posted
 * 60 s later. The static update helpers write their field without touching the Handler.
 */
package tw.com.pridador.imovementwatch;

import android.app.Application;
import android.os.Handler;

import app.data.LongTermCamera;
import app.ui.ActivityCountCallbacks;
import app.ui.WeChatCallResetRunnable;
import app.ui.SkypeCallResetRunnable;
import app.ui.QqCallResetRunnable;
import app.ui.JustUnlockedResetRunnable;
import app.ui.LineCallResetRunnable;
import app.ui.WhatsAppCallResetRunnable;
import app.ui.TelegramCallResetRunnable;
import app.ui.AppStopTask;

public class MyApplication extends Application {
    
    /**
     * Set at boot and at each unlock; an unlock clears it again 1.1 s later (BootUpRunnable).
     */
    public boolean justUnlocked = false;
    public boolean notifying = false;
    /**
     * Changed by the static increment and decrement helpers, each of which returns the value held
     * before the change.
     */
    public int startedActivityCount;
    /**
     * Null until something assigns it. MainActivity starts the service only while this is null,
     * and both activities check it before use.
     */
    public BluetoothLeService bluetoothService;
    /**
     * Created in onCreate rather than the constructor, so anything that posts to it (the timed
     * setters, the schedule methods, setShuttingDown) must run after onCreate.
     */
    public Handler handler;
    public Runnable weChatCallResetTask;
    public Runnable skypeCallResetTask;
    public Runnable qqCallResetTask;
    /**
     * The firmware download was started by the background check, so the update starts without
     * asking once the download completes.
     */
    public boolean autoFirmwareUpdate;
    /**
     * The *CallAlerted flags: a call alert of that messenger went to the watch, so the next post
     * of the same call skips its alert. The timed setters clear them 60 s later.
     */
    public boolean weChatCallAlerted;
    /**
     * At least one activity is started (ActivityCountCallbacks).
     */
    public boolean inForeground;
    public boolean lineCallAlerted;
    public Runnable lineCallResetTask;
    public Runnable whatsAppCallResetTask;
    public boolean whatsAppCallAlerted;
    public boolean telegramCallAlerted;
    public Runnable telegramCallResetTask;
    /**
     * Set when MainActivity is opened after a hang-up on HUAWEI; the home screen then goes back.
     */
    public boolean leaveAfterHangUp;
    public LongTermCamera session;
    /**
     * The app placed the current call (quick dial), so the speaker may be turned on.
     */
    public boolean appDialedCall;
    public boolean shuttingDown;
    /**
     * Set in the constructor; getAppString reads strings through it.
     */
    public static Application instance;

    @Override
    public  void onCreate() {
        super.onCreate();
        this.handler = new Handler();
        this.registerActivityLifecycleCallbacks(new ActivityCountCallbacks(this));
    }

    /**
     * Works once the constructor has run, and resolves the id against the application's resources.
     */
    public static String getAppString(int id) {
        return instance.getString(id);
    }

    /**
     * Runs before onCreate, so handler is still null here; the runnables are only built, not
     * posted.
     */
    public MyApplication() {
        this.appDialedCall = false;
        this.weChatCallResetTask = new WeChatCallResetRunnable(this);
        this.skypeCallResetTask = new SkypeCallResetRunnable(this);
        this.qqCallResetTask = new QqCallResetRunnable(this);
        this.justUnlocked = false;
        this.notifying = false;
        this.weChatCallAlerted = false;
        this.lineCallAlerted = false;
        new JustUnlockedResetRunnable(this);
        this.lineCallResetTask = new LineCallResetRunnable(this);
        this.whatsAppCallAlerted = false;
        this.whatsAppCallResetTask = new WhatsAppCallResetRunnable(this);
        this.telegramCallAlerted = false;
        this.telegramCallResetTask = new TelegramCallResetRunnable(this);
        this.shuttingDown = false;
        instance = this;
    }

    /**
     * Writes the field only; telegramCallResetTask is neither cancelled nor posted.
     */
    public static boolean updateTelegramCallAlerted(MyApplication app, boolean enabled) {
        app.telegramCallAlerted = enabled;
        return enabled;
    }

    /**
     * Returns value as given; app is neither read nor written.
     */
    public static boolean echoSkypeCallAlerted(MyApplication app, boolean value) {
        return value;
    }

    /**
     * Post-increment: with a count of 0, it returns 0 and leaves 1.
     */
    public static int incrementStartedActivityCount(MyApplication app) {
        return app.startedActivityCount++;
    }

    /**
     * Writes the field only; whatsAppCallResetTask is neither cancelled nor posted.
     */
    public static boolean updateWhatsAppCallAlerted(MyApplication app, boolean alerted) {
        app.whatsAppCallAlerted = alerted;
        return alerted;
    }


    /**
     * Writes inForeground and returns the value written.
     */
    public static boolean updateInForeground(MyApplication app, boolean inForeground) {
        app.inForeground = inForeground;
        return inForeground;
    }

    /**
     * Returns enabled as given, without reading or writing app.
     */
    public static boolean echoQqCallAlerted(MyApplication app, boolean enabled) {
        return enabled;
    }

    public static boolean echoJustUnlocked(MyApplication app, boolean enabled) {
        return enabled;
    }

    /**
     * Post-decrement: with a count of 1, it returns 1 and leaves 0.
     */
    public static int decrementStartedActivityCount(MyApplication app) {
        return app.startedActivityCount--;
    }

    public static int getStartedActivityCount(MyApplication app) {
        return app.startedActivityCount;
    }

    public void setJustUnlocked(boolean justUnlocked) {
        this.justUnlocked = justUnlocked;
    }

    public boolean getAutoFirmwareUpdate() {
        return this.autoFirmwareUpdate;
    }

    public boolean getWeChatCallAlerted() {
        return this.weChatCallAlerted;
    }

    public boolean getNotifying() {
        return this.notifying;
    }

    public void setNotifying(boolean notifying) {
        this.notifying = notifying;
    }

    public void setAutoFirmwareUpdate(boolean available) {
        this.autoFirmwareUpdate = available;
    }

    public boolean getJustUnlocked() {
        return this.justUnlocked;
    }

    /**
     * Removing the reset first makes each alert restart the 60 s window. Example: alerted at 0 s
     * and again at 40 s, the flag clears at 100 s, not 60 s. Passing false clears the flag and
     * cancels the pending reset.
     */
    public void setLineCallAlerted(boolean alerted) {
        this.lineCallAlerted = alerted;
        this.handler.removeCallbacks(this.lineCallResetTask);
        if (alerted) {
            this.handler.postDelayed(this.lineCallResetTask, 1000 * 60);
        }
    }

    public boolean getLeaveAfterHangUp() {
        return this.leaveAfterHangUp;
    }

    public void setLeaveAfterHangUp(boolean enabled) {
        this.leaveAfterHangUp = enabled;
    }

    /**
     * Same restart rule as setLineCallAlerted: a repeat alert moves the reset to 60 s after the
     * latest call.
     */
    public void setWhatsAppCallAlerted(boolean alerted) {
        this.whatsAppCallAlerted = alerted;
        this.handler.removeCallbacks(this.whatsAppCallResetTask);
        if (alerted) {
            this.handler.postDelayed(this.whatsAppCallResetTask, 1000 * 60);
        }
    }

    public boolean getTelegramCallAlerted() {
        return this.telegramCallAlerted;
    }

    public boolean getLineCallAlerted() {
        return this.lineCallAlerted;
    }

    public boolean getWhatsAppCallAlerted() {
        return this.whatsAppCallAlerted;
    }

    /**
     * Same restart rule as setLineCallAlerted, using weChatCallResetTask.
     */
    public void setWeChatCallAlerted(boolean alerted) {
        this.weChatCallAlerted = alerted;
        this.handler.removeCallbacks(this.weChatCallResetTask);
        if (alerted) {
            this.handler.postDelayed(this.weChatCallResetTask, 1000 * 60);
        }
    }

    public boolean isInForeground() {
        return this.inForeground;
    }

    /**
     * Same restart rule as setLineCallAlerted, using telegramCallResetTask.
     */
    public void setTelegramCallAlerted(boolean enabled) {
        this.telegramCallAlerted = enabled;
        this.handler.removeCallbacks(this.telegramCallResetTask);
        if (enabled) {
            this.handler.postDelayed(this.telegramCallResetTask, 1000 * 60);
        }
    }

    /**
     * Only reschedules qqCallResetTask and writes no field. true restarts the 60 s delay; false
     * just cancels it.
     */
    public void scheduleQqCallReset(boolean schedule) {
        this.handler.removeCallbacks(this.qqCallResetTask);
        if (schedule) {
            this.handler.postDelayed(this.qqCallResetTask, 1000 * 60);
        }
    }

    /**
     * Works like scheduleQqCallReset, but for skypeCallResetTask.
     */
    public void scheduleSkypeCallReset(boolean schedule) {
        this.handler.removeCallbacks(this.skypeCallResetTask);
        if (schedule) {
            this.handler.postDelayed(this.skypeCallResetTask, 1000 * 60);
        }
    }

    /**
     * Does nothing when no session was ever started. The reference is kept after stop.
     */
    public void stopSession() {
        if (this.session != null) {
            this.session.stop();
        }
    }

    /**
     * Builds a LongTermCamera with the given time, keeps it in session and starts it at once.
     */
    public void startSession(int time) {
        this.session = new LongTermCamera(time);
        this.session.start();
    }

    /**
     * Only true posts AppStopTask, 600 ms later. false writes the flag and does not cancel a task
     * posted earlier.
     */
    public void setShuttingDown(boolean shuttingDown) {
        this.shuttingDown = shuttingDown;
        if (shuttingDown) {
            this.handler.postDelayed(new AppStopTask(this), 600);
        }
    }

    public static boolean getShuttingDown(MyApplication app) {
        return app.shuttingDown;
    }

    /**
     * Writes the field only. Unlike setWeChatCallAlerted, it neither cancels nor posts
     * weChatCallResetTask.
     */
    public static boolean updateWeChatCallAlerted(MyApplication app, boolean enabled) {
        app.weChatCallAlerted = enabled;
        return enabled;
    }

    /**
     * Writes the field only; lineCallResetTask is left as it is.
     */
    public static boolean updateLineCallAlerted(MyApplication app, boolean enabled) {
        app.lineCallAlerted = enabled;
        return enabled;
    }

}
