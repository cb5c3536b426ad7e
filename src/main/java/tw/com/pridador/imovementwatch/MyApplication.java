package tw.com.pridador.imovementwatch;

import android.app.Application;
import android.os.Handler;

import app.data.LongTermCamera;
import app.ui.ActivityCountCallbacks;
import app.ui.SendPendingResetRunnable;
import app.ui.SkypeCallResetRunnable;
import app.ui.QqCallResetRunnable;
import app.ui.EchoScanningResetRunnable;
import app.ui.RetryPendingResetRunnable;
import app.ui.WatchdogArmedResetRunnable;
import app.ui.LowPowerModeResetRunnable;
import app.ui.AppStopTask;

public class MyApplication extends Application {
    
    public boolean scanning = false;
    public boolean notifying = false;
    public int connectionCount;
    public BluetoothLeService bluetoothService;
    public Handler handler;
    public Runnable ackTimeoutTask ;
    public Runnable heartbeatTask;
    public Runnable reconnectTask;
    public boolean dataAvailable;
    public boolean sendPending;
    public boolean connected;
    public boolean retryPending;
    public Runnable scanTimeoutTask;
    public Runnable watchdogTask;
    public boolean watchdogArmed;
    public boolean lowPowerMode;
    public Runnable lowPowerTask;
    public boolean recordingEnabled;
    public LongTermCamera session;
    public boolean pendingReset;
    public boolean shuttingDown;
    /**
     * Set in the constructor, so it is non-null once any component runs. getAppString depends on
     * this.
     */
    public static Application instance;

    @Override
    public  void onCreate() {
        super.onCreate();
        // Tasks are built in the constructor, but the handler exists only from here on. The
        // posting setters must not run before onCreate.
        this.handler = new Handler();
        this.registerActivityLifecycleCallbacks(new ActivityCountCallbacks(this));
    }

    public static String getAppString(int id) {
        return instance.getString(id);
    }

    public MyApplication() {
        this.pendingReset = false;
        this.ackTimeoutTask = new SendPendingResetRunnable(this);
        this.heartbeatTask = new SkypeCallResetRunnable(this);
        this.reconnectTask = new QqCallResetRunnable(this);
        this.scanning = false;
        this.notifying = false;
        this.sendPending = false;
        this.retryPending = false;
        new EchoScanningResetRunnable(this);
        this.scanTimeoutTask = new RetryPendingResetRunnable(this);
        this.watchdogArmed = false;
        this.watchdogTask = new WatchdogArmedResetRunnable(this);
        this.lowPowerMode = false;
        this.lowPowerTask = new LowPowerModeResetRunnable(this);
        this.shuttingDown = false;
        instance = this;
    }

    /**
     * Writes the field only; lowPowerTask is neither cancelled nor posted.
     */
    public static boolean updateLowPowerMode(MyApplication app, boolean enabled) {
        app.lowPowerMode = enabled;
        return enabled;
    }

    public static boolean echoLowPowerMode(MyApplication app, boolean value) {
        return value;
    }

    public static int incrementConnectionCount(MyApplication app) {
        // Post-increment returns the count before the change: with 2 it returns 2 and leaves 3.
        return app.connectionCount++;
    }

    /**
     * Writes the field only; watchdogTask is neither cancelled nor posted.
     */
    public static boolean updateWatchdogArmed(MyApplication app, boolean armed) {
        app.watchdogArmed = armed;
        return armed;
    }


    public static boolean updateConnected(MyApplication app, boolean connected) {
        app.connected = connected;
        return connected;
    }

    public static boolean echoRecording(MyApplication app, boolean enabled) {
        return enabled;
    }

    public static boolean echoScanning(MyApplication app, boolean enabled) {
        return enabled;
    }

    public static int decrementConnectionCount(MyApplication app) {
        // Returns the count before decrementing: with 3 it returns 3 and leaves 2.
        return app.connectionCount--;
    }

    public static int getConnectionCount(MyApplication app) {
        return app.connectionCount;
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    public boolean getDataAvailable() {
        return this.dataAvailable;
    }

    public boolean getSendPending() {
        return this.sendPending;
    }

    public boolean getNotifying() {
        return this.notifying;
    }

    public void setNotifying(boolean notifying) {
        this.notifying = notifying;
    }

    public void setDataAvailable(boolean available) {
        this.dataAvailable = available;
    }

    public boolean getScanning() {
        return this.scanning;
    }

    /**
     * Each timed setter removes its task before posting, so at most one copy is pending. Setting
     * true again restarts the 60 s (1000*60 ms) countdown; false cancels it.
     */
    public void setRetryPending(boolean pending) {
        this.retryPending = pending;
        this.handler.removeCallbacks(this.scanTimeoutTask);
        if (pending) {
            this.handler.postDelayed(this.scanTimeoutTask, 1000 * 60);
        }
    }

    public boolean getRecordingEnabled() {
        return this.recordingEnabled;
    }

    public void setRecordingEnabled(boolean enabled) {
        this.recordingEnabled = enabled;
    }

    public void setWatchdogArmed(boolean armed) {
        this.watchdogArmed = armed;
        this.handler.removeCallbacks(this.watchdogTask);
        if (armed) {
            this.handler.postDelayed(this.watchdogTask, 1000 * 60);
        }
    }

    public boolean getLowPowerMode() {
        return this.lowPowerMode;
    }

    public boolean getRetryPending() {
        return this.retryPending;
    }

    public boolean getWatchdogArmed() {
        return this.watchdogArmed;
    }

    public void setSendPending(boolean pending) {
        this.sendPending = pending;
        this.handler.removeCallbacks(this.ackTimeoutTask);
        if (pending) {
            this.handler.postDelayed(this.ackTimeoutTask, 1000 * 60);
        }
    }

    public boolean getConnected() {
        return this.connected;
    }

    public void setLowPowerMode(boolean enabled) {
        this.lowPowerMode = enabled;
        this.handler.removeCallbacks(this.lowPowerTask);
        if (enabled) {
            this.handler.postDelayed(this.lowPowerTask, 1000 * 60);
        }
    }

    /**
     * Same pattern without a flag: true restarts the one-minute delay, false cancels it.
     */
    public void scheduleReconnect(boolean schedule) {
        this.handler.removeCallbacks(this.reconnectTask);
        if (schedule) {
            this.handler.postDelayed(this.reconnectTask, 1000 * 60);
        }
    }

    public void scheduleHeartbeat(boolean schedule) {
        this.handler.removeCallbacks(this.heartbeatTask);
        if (schedule) {
            this.handler.postDelayed(this.heartbeatTask, 1000 * 60);
        }
    }

    public void stopSession() {
        // Does nothing when no session has been started.
        if (this.session != null) {
            this.session.stop();
        }
    }

    public void startSession(int time) {
        this.session = new LongTermCamera(time);
        this.session.start();
    }

    /**
     * Only true schedules anything; false only clears the flag.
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
     * Writes the field only. Unlike setSendPending, it neither cancels nor posts ackTimeoutTask.
     */
    public static boolean updateSendPending(MyApplication app, boolean enabled) {
        app.sendPending = enabled;
        return enabled;
    }

    /**
     * Writes the field only; scanTimeoutTask is left as it is.
     */
    public static boolean updateRetryPending(MyApplication app, boolean enabled) {
        app.retryPending = enabled;
        return enabled;
    }

}
