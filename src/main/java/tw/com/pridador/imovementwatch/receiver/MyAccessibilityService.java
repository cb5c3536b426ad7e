/*
 * Watches accessibility window events for two uses. When an app that handles ACTION_IMAGE_CAPTURE
 * comes to the foreground, it posts an AccessibilityPollTask once on its handler, and it cancels
 * that task when another app takes over. When one messaging package opens a known call activity
 * and both incoming-call settings are on, it reads caller text from fixed child positions of the
 * active window and passes it to notifyIncomingCall, which sets an alerted flag and writes a watch
 * mode. Static helpers check whether the service is enabled and show the dialogs that lead to
 * settings.
 */
package tw.com.pridador.imovementwatch.receiver;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.util.AppUtils;

import app.data.SettingsStore;
import app.tasks.AccessibilityDisableRunnable;
import app.tasks.AccessibilitySettingsListener;
import app.tasks.AccessibilityOpenListener;
import app.tasks.AccessibilityPollTask;

import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

public class MyAccessibilityService extends AccessibilityService {

    /**
     * Static, so the foreground state and the posted-task guard are shared by every instance and
     * readable from other classes.
     */
    public static boolean callbackScheduled;
    public static boolean isTargetAppForeground;
    /**
     * Set from the service info when connected or rebound and cleared to null on unbind, so null
     * means no binding is active.
     */
    public static String serviceId;

    public MyApplication application;
    public Handler handler;
    public Runnable checkTopAppTask;

    public MyAccessibilityService() {
        application = (MyApplication) MyApplication.instance;
        // Handler() binds to the looper of the thread running the constructor; checkTopAppTask is
        // posted and removed only through this handler.
        handler = new Handler();
        checkTopAppTask = new AccessibilityPollTask(this);
    }

    /**
     * Static accessors hand another class this instance's application and handler.
     */
    public static MyApplication getMyApplication(MyAccessibilityService service) {
        return service.application;
    }

    public static Handler handlerOf(MyAccessibilityService service) {
        return service.handler;
    }

    @Override
    public void onServiceConnected() {
        serviceId = getServiceInfo().getId();
        Log.d("AccessibilityService", "onServiceConnected id:" + serviceId);
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onRebind(Intent intent) {
        Log.d("AccessibilityService", "onRebind");
        serviceId = getServiceInfo().getId();
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("AccessibilityService", "onUnbind");
        serviceId = null;
        return super.onUnbind(intent);
    }

    /**
     * Splits the colon-separated ENABLED_ACCESSIBILITY_SERVICES secure setting and compares each
     * unflattened entry with this class's component. For example, "a.b/a.b.X:<this package>/<this
     * class>" yields two entries and matches on the second. A null setting or no match gives
     * false; entries that cannot be unflattened are skipped.
     */
    public static boolean isServiceEnabled(Context context) {
        ComponentName name = new ComponentName(context, MyAccessibilityService.class);
        String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null)
            return false;
        Log.d("enabledServicesSetting", enabledServicesSetting);
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);
        while (colonSplitter.hasNext()) {
            String componentNameString = colonSplitter.next();
            Log.d("componentNameString", componentNameString);
            ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
            if (enabledService != null && enabledService.equals(name))
                return true;
        }
        return false;
    }

    /**
     * Both dialogs format a message with the app name and differ only in the string resource and
     * the listener bound to OK; cancel just dismisses.
     */
    public static void showPermissionDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(
                        String.format(
                                activity.getString(R.string.accessibility_service_permission_message),
                                activity.getString(R.string.app_name)
                        )
                )
                .setPositiveButton(android.R.string.ok, new AccessibilitySettingsListener(activity))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showSecondPermissionDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(
                        String.format(
                                activity.getString(R.string.accessibility_service_permission_message2),
                                activity.getString(R.string.app_name)
                        )
                )
                .setPositiveButton(android.R.string.ok, new AccessibilityOpenListener(activity))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * A leaf with non-null text is returned itself; any other node is returned as passed in. For a
     * parent, it walks each non-null child recursively, logging each leaf, and then returns the
     * node it was given.
     */
    public AccessibilityNodeInfo findTextNode(AccessibilityNodeInfo node) {

        if (node.getChildCount() == 0) {

            Log.d("recycle", "child widget----------------------------" + node.getClassName());

            Log.d("recycle", "node:" + node.toString());
            Log.d("recycle", "Text:" + node.getText());
            if (node.getText() != null)
                return node;

        } else {
            for (int i = 0; i < node.getChildCount(); i++) {
                if (node.getChild(i) != null) {
                    Log.d("node.getChild(i):", " " + i);
                    findTextNode(node.getChild(i));
                }
            }
        }


        return node;
    }

    /**
     * Sets the Telegram call flag, then runs the disable runnable on the main thread 1000 ms later.
     */
    public final void handleIncomingCallTimeout() {
        application.setTelegramCallAlerted(true);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new AccessibilityDisableRunnable(this), 1000);
    }

    /**
     * Sets the alerted flag for callName (an unknown name sets none) and maps the caller text to a
     * mode with AppUtils.getCategoryByName, defaulting to 0. The mode is written only when the
     * service exists and connectionState is 2; otherwise nothing is sent.
     */
    public final void notifyIncomingCall(String extra, String callName) {
        if (callName.equals("WeChat")) {
            application.setWeChatCallAlerted(true);
        } else if (callName.equals("Skype")) {
            MyApplication.echoSkypeCallAlerted(application, true);
        } else if (callName.equals("QQ")) {
            application.scheduleQqCallReset(true);
        }
        int modeId = 0;
        // A null caller text skips the lookup and leaves mode 0.
        if (extra != null) {
            modeId = AppUtils.getCategoryByName(this, extra, 0);
            // mode 9 is never sent for an incoming call
            if (modeId == 9) {
                modeId = 0;
            }
        }
        BluetoothLeService bluetoothLeService = application.bluetoothService;
        if (bluetoothLeService != null &&
                bluetoothLeService.connectionState == 2) {
            bluetoothLeService.writeWatchMode(modeId);
        }
    }

    /**
     * Queries the package manager for activities resolving ACTION_IMAGE_CAPTURE on every call and
     * stops at the first whose package equals packageName.
     */
    public final boolean isCameraHandlerPackage(String packageName) {
        PackageManager packageManager = getPackageManager();
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        boolean isCameraHandlerPackage = false;
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intentCamera, 0)) {
            if (packageName.equals(resolveInfo.activityInfo.packageName)) {
                isCameraHandlerPackage = true;
                break;
            }
        }
        return isCameraHandlerPackage;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        String name, className, packageName;
        ComponentName componentName;
        boolean isNotifyIncomingCallEnabled, isLineCallsEnabled;

        // Both settings are read again on every event, so a change applies from the next event
        // without restarting the service.
        isNotifyIncomingCallEnabled = SettingsStore.getBoolean("ref_key_notify_incoming_call_enabled", false);
        isLineCallsEnabled = SettingsStore.getBoolean("ref_key_line_calls_enabled", false);

        switch (event.getEventType()) {
            // Content changes only update foreground tracking; call detection below runs for
            // window state changes alone.
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                if (event.getPackageName() == null || event.getClassName() == null) {
                    break;
                }
                packageName = event.getPackageName().toString();
                if (isCameraHandlerPackage(packageName)) {
                    Log.e("WindowContentChanged", "top app = " + packageName);
                    isTargetAppForeground = true;
                    // The guard keeps a single poll task posted while a camera app stays in front,
                    // however many events arrive.
                    if (callbackScheduled == false) {
                        callbackScheduled = true;
                        handler.post(checkTopAppTask);
                    }
                    break;
                }
                // Any other package clears both flags and removes a pending poll task, so the next
                // camera event posts it again.
                isTargetAppForeground = false;
                callbackScheduled = false;
                handler.removeCallbacks(checkTopAppTask);
                break;
            default:
                break;
        }

        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                if (event.getPackageName() == null || event.getClassName() == null) {
                    break;
                }
                packageName = event.getPackageName().toString();
                if (isCameraHandlerPackage(packageName)) {
                    Log.e("MyAccessibilityService", "top app = " + packageName);
                    isTargetAppForeground = true;
                    if (callbackScheduled == false) {
                        callbackScheduled = true;
                        handler.post(checkTopAppTask);
                    }
                    break;
                }
                isTargetAppForeground = false;
                callbackScheduled = false;
                handler.removeCallbacks(checkTopAppTask);
                // From here only one package continues, and only when both settings read above are
                // true.
                name = event.getPackageName().toString();
                if (!name.equals("com.tencent.mm")) {
                    break;
                }
                if (!isNotifyIncomingCallEnabled || !isLineCallsEnabled) {
                    break;
                }
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                // While the keyguard shows, or right after an unlock, the window text is not read
                // and the call is reported with a null caller, so mode 0.
                boolean isDeviceLocked = keyguardManager.inKeyguardRestrictedInputMode();
                Log.d("MyAccessibilityService", "isDeviceLocked: " + isDeviceLocked);
                className = event.getClassName().toString();
                componentName = new ComponentName(name, className);
                Log.d("ComponentName", componentName.toString());
                try {
                    // getActivityInfo throws NameNotFoundException for an unknown component; that
                    // and any other exception below is caught, printed and ends handling of this
                    // event.
                    ActivityInfo activityInfo = getPackageManager().getActivityInfo(componentName, 0);
                    if (activityInfo != null) {
                        Log.d("CurrentActivity", activityInfo.toString());
                    } else {
                        break;
                    }

                    if ("com.tencent.mm.plugin.voip.ui.VideoActivity".equals(activityInfo.name)) {
                        if (isDeviceLocked || application.getJustUnlocked()) {
                            notifyIncomingCall(null, "WeChat");
                            break;
                        }
                        // The root window is read only here; findTextNode just logs the tree
                        // before the fixed child position is used.
                        AccessibilityNodeInfo node = getRootInActiveWindow();
                        if (node != null) {
                            findTextNode(node);
                            // the caller name is read from the seventh child of the call window
                            node = node.getChild(6);
                            if (node != null && node.getText() != null) {
                                String text = node.getText().toString();
                                // Text equal to "..." ends handling without notifying.
                                if (text.equals("...")) {
                                    break;
                                }
                                Log.d("MyAccessibilityService", "WeChat Incoming Call");
                                Log.d("MyAccessibilityService", "caller name: " + text);
                                notifyIncomingCall(text, "WeChat");
                            } else {
                                // Without readable text or a root window, it falls back to
                                // handleIncomingCallTimeout, which writes no mode itself.
                                handleIncomingCallTimeout();
                            }
                        } else {
                            handleIncomingCallTimeout();
                        }
                    }
                    // tencent qq
                    else if ("com.tencent.av.ui.VideoInviteFull".equals(activityInfo.name) ||
                            "com.tencent.av.ui.VideoInviteLock".equals(activityInfo.name)) {
                        // For the two invite activities, the root's first child is used as the
                        // caller only when it is a TextView with text; otherwise caller stays null
                        // and mode 0 is used. A null root sends nothing.
                        AccessibilityNodeInfo node = getRootInActiveWindow();
                        if (node != null) {
                            node = node.getChild(0);
                            String caller = null;
                            if (node != null &&
                                    node.getClassName().equals("android.widget.TextView")) {
                                if (node.getText() != null) {
                                    caller = node.getText().toString();
                                }
                                Log.d("MyAccessibilityService", "caller:" + caller);
                            }
                            notifyIncomingCall(caller, "QQ");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
