/*
 * Listens to notifications from four messaging apps and turns chosen ones into mode writes on the
 * watch, through the shared BluetoothLeService. onNotificationPosted runs two independent passes
 * over each notification: a message pass gated by two settings and a call pass gated by two
 * others. Both passes can act on the same notification unless an early return ends the method.
 * Group chats are throttled per group by isCooldownElapsed, which keeps last-seen times as JSON in
 * SettingsStore. Call alerts are paired across successive notifications through per-app flags on
 * MyApplication, and static helpers let screens check, request or reset notification access.
 */
package tw.com.pridador.imovementwatch.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.util.AppUtils;

import app.data.SettingsStore;
import app.tasks.NotificationSettingsListener;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

public class MyNotificationListenerService extends NotificationListenerService {
    public static final String TAG = MyNotificationListenerService.class.getSimpleName();
    /**
     * Read once when the class is initialized, so every instance shares whatever
     * MyApplication.instance held at that moment; the Bluetooth service and the call-pairing flags
     * are reached through it.
     */
    public static MyApplication myApplication = (MyApplication) MyApplication.instance;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if(sbn != null){
            // Both message settings default to false when unset, so nothing in this pass runs
            // until both have been stored as true.
            boolean notifyEnabled = SettingsStore.getBoolean("ref_key_notify_sms_enabled", false);
            boolean appEnabled = SettingsStore.getBoolean("ref_key_app_msg_enabled", false);
            if( notifyEnabled && appEnabled ){
                String pack = sbn.getPackageName();

                // LINE Message
                if (pack.equalsIgnoreCase("jp.naver.line.android")) {
                    Notification notification = sbn.getNotification();
                    // The LINE message path needs Notification.getGroup, which exists from API 20;
                    // on older versions this pass ignores LINE notifications.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        String groupKey = notification.getGroup();
                        // Grouped message notifications are handled first; a group key that is
                        // missing or lacks MESSAGE falls through to the category check below.
                        if( groupKey != null && groupKey.contains("MESSAGE") ) {
                            Log.d(TAG, "LINE MESSAGE");
                            Bundle extras = notification.extras;
                            // Notifications carrying summary text are skipped, so only ones with a
                            // title and no summary key are handled.
                            if(extras.get(NotificationCompat.EXTRA_TITLE) != null && !extras.containsKey(NotificationCompat.EXTRA_SUMMARY_TEXT) ){
                                String title = extras.get(NotificationCompat.EXTRA_TITLE).toString();
                                String value = extras.get(NotificationCompat.EXTRA_TEXT) == null ? "" : extras.get(NotificationCompat.EXTRA_TEXT).toString();
                                Log.d(TAG, "title:"+title);
                                Log.d(TAG, "text: "+value);
                                // Sub text present marks a group chat; that text is the cooldown
                                // key under ref_line_groups, so each group alerts at most once per
                                // 29-minute window.
                                if(extras.get(NotificationCompat.EXTRA_SUB_TEXT) != null){ // group message
                                    String subText = extras.get(NotificationCompat.EXTRA_SUB_TEXT).toString();
                                    if( isCooldownElapsed("ref_line_groups", subText) ){
                                        sendDefaultAlert();
                                    }
                                }else{
                                    // A title of LINE in any case, with text that does not contain
                                    // LINE, is treated as a notification without content, so the
                                    // user gets a local hint instead of a watch alert.
                                    if(title.toUpperCase().equals("LINE") && !value.contains("LINE")){
                                        showReminderNotification("LINE");
                                    }else{
                                        sendDefaultAlert();
                                    }
                                }
                            }
                        }else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && notification.category != null && notification.category.equals("msg")) {
                            Log.d(TAG, "LINE MESSAGE");
                            // Notifications with more than one action are skipped.
                            if( notification.actions == null || notification.actions.length <= 1 ){
                                Bundle extras = notification.extras;
                                // A missing title or text becomes a single space, so the
                                // comparisons below never see null.
                                String title = extras.get(NotificationCompat.EXTRA_TITLE) == null ? " " : extras.get(NotificationCompat.EXTRA_TITLE).toString();
                                String value = extras.get(NotificationCompat.EXTRA_TEXT) == null ? " " : extras.get(NotificationCompat.EXTRA_TEXT).toString();
                                Log.d(TAG, "title:"+title);
                                Log.d(TAG, "text: "+value);
                                if(title.toUpperCase().equals("LINE") && !value.contains("LINE")){
                                    showReminderNotification("LINE");
                                }else{
                                    // Parsing example: ticker Ann - Team : hi splits on the first
                                    // separator to Team : hi, then on the colon separator to Team,
                                    // the cooldown key. If either separator is missing, the
                                    // short-circuit sends the default alert without touching the
                                    // cooldown store.
                                    String tickerMsg = notification.tickerText.toString();
                                    Log.d("Ticker", tickerMsg);
                                    // ticker of a group message: "<sender> - <group> : <text>"
                                    if( !tickerMsg.contains(" - ") || !tickerMsg.contains(" : ") ||
                                            isCooldownElapsed("ref_line_groups", tickerMsg.split(" - ")[1].split(" : ")[0]) ){
                                        sendDefaultAlert();
                                    }
                                }
                            }
                        }
                    }
                }
                // WhatsApp Message
                else if (pack.equalsIgnoreCase("com.whatsapp")){
                    Notification notification = sbn.getNotification();

                    // Returning here ends the whole method, so a WhatsApp notification without
                    // ticker text also skips the call pass below.
                    if(notification.tickerText == null){
                        return;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        String groupKey = notification.getGroup();
                        // Only notifications in a group containing messages count here; any others
                        // pass through this branch without an alert.
                        if(groupKey != null && groupKey.contains("messages") ) {
                            Log.d(TAG, "WhatsApp MESSAGE");
                            Bundle extras = notification.extras;
                            if(extras.get(NotificationCompat.EXTRA_TITLE) != null) {
                                String tile = extras.get(NotificationCompat.EXTRA_TITLE).toString();

                                Log.d(TAG, "Caller:"+tile);

                                String tickerMsg = notification.tickerText.toString();
                                Log.d("Ticker", tickerMsg);

                                // A ' @ ' in the ticker marks a group message; the text after the
                                // first ' @ ', up to any next one, is the cooldown key, so Ann @
                                // Team gives Team. Tickers without it alert every time.
                                if(tickerMsg.contains(" @ ")) {
                                    String key = tickerMsg.split(" @ ")[1];
                                    if( isCooldownElapsed("ref_whatsapp_groups", key) ){
                                        sendDefaultAlert();
                                    }
                                }else {
                                    sendDefaultAlert();
                                }
                            }
                        }
                    }
                }
                // WeChat Message
                else if (pack.equalsIgnoreCase("com.tencent.mm")){
                    String title = null, text = null;
                    Notification notification = sbn.getNotification();
                    // Below API 19 the extras are not read, so title and text stay null and the
                    // text check below stops this pass.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Bundle extras = notification.extras;
                        if(extras.get(NotificationCompat.EXTRA_TITLE) != null)
                            title = extras.get(NotificationCompat.EXTRA_TITLE).toString();
                        if(extras.get(NotificationCompat.EXTRA_TEXT) != null)
                            text = extras.get(NotificationCompat.EXTRA_TEXT).toString();
                    }

                    if (text != null) {
                        Log.d(TAG, "WeChat MESSAGE");
                        Log.d(TAG, "title: "+ title);
                        Log.d(TAG, "text: "+ text);

                        // Notifications containing the voice or video call keyword are left to the
                        // call pass and never alert here.
                        if( !text.contains(getString(R.string.wechat_voice_call_keyword)) &&
                                !text.contains(getString(R.string.wechat_vedio_call_keyword)) ) {
                            // A WECHAT title with text that does not contain WeChat gets the same
                            // local hint as the LINE case.
                            if ( title != null && title.toUpperCase().equals("WECHAT") && !text.contains("WeChat") ){
                                showReminderNotification("WECHAT");
                            }else {
                                if( notification.tickerText != null){
                                    String tickerMsg = notification.tickerText.toString();
                                    Log.d("Ticker", tickerMsg);
                                    // The part before the first colon is taken as the sender. For
                                    // ticker Ann: hi with title Ann the message counts as personal
                                    // and alerts at once; a differing title is treated as a group
                                    // and throttled by title under ref_wechat_groups.
                                    String[] words = tickerMsg.split(":");
                                    String user_name = words[0];
                                    Log.d("user_name", user_name);
                                    boolean isPersonalMsg = title.equals(user_name);
                                    // Because of the short-circuit, the cooldown store is only
                                    // read and updated for messages that are not personal.
                                    if( isPersonalMsg || isCooldownElapsed("ref_wechat_groups", title) ){
                                        sendDefaultAlert();
                                    }
                                } else{
                                    sendDefaultAlert();
                                }
                            }
                        }
                    }
                }
                // Telegram message
                else if (pack.equalsIgnoreCase("org.telegram.messenger")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Log.d(TAG, "Telegram Notification");
                        Notification notification = sbn.getNotification();
                        // Telegram messages need category msg, compared ignoring case, plus ticker
                        // text; a ticker equal to Missed Call is left to the call pass.
                        if(notification.category != null && notification.category.equalsIgnoreCase("msg") && notification.tickerText != null) {
                            Log.d(TAG, "Ticker:" + notification.tickerText);
                            if( !notification.tickerText.equals("Missed Call") ){
                                sendDefaultAlert();
                            }
                        }
                    }
                }

            }

            // The call pass runs after the message pass on the same notification, gated by its own
            // two settings, which also default to false.
            boolean callEnabled = SettingsStore.getBoolean("ref_key_notify_incoming_call_enabled", false);
            boolean lineCallEnabled = SettingsStore.getBoolean("ref_key_line_calls_enabled", false);
            if( callEnabled && lineCallEnabled ){
                String pack = sbn.getPackageName();

                if (pack.equalsIgnoreCase("jp.naver.line.android")) {
                    Log.d(TAG, "LINE Notification");
                    Notification notification = sbn.getNotification();

                    if(notification != null){
                        // These three returns end the method, so only LINE notifications with
                        // ticker text, with at least two actions on API 19 and above, and outside
                        // a MESSAGE group reach the ticker check.
                        if(notification.tickerText == null ){
                            return;
                        }

                        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && (notification.actions == null || notification.actions.length < 2) ){
                            return;
                        }

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && notification.getGroup() != null &&  notification.getGroup().contains("MESSAGE") ){  // API 20
                            return;
                        }

                        String tickerMsg = notification.tickerText.toString().trim();
                        Log.d("Ticker", tickerMsg);

                        // Pairing through the LINE flag: a ticker not of the form LINE ... : ...
                        // alerts with the whole trimmed ticker as sender and sets the flag, and a
                        // later ticker of that form then only clears it. With the flag clear, the
                        // form alerts with the text after the first ' : ', so LINE : Ann gives
                        // Ann.
                        if( tickerMsg.contains(" : ") && tickerMsg.startsWith("LINE") ){
                            if(!myApplication.getLineCallAlerted()) {
                                String[] words = tickerMsg.split(" : ");
                                String target = words[1];

                                sendAlertForSender(target);
                            }
                            myApplication.setLineCallAlerted(false);
                        }else{
                            sendAlertForSender(tickerMsg);
                            myApplication.setLineCallAlerted(true);
                        }

                    }
                }
                else if (pack.equalsIgnoreCase("com.whatsapp")) {
                    Log.d(MyNotificationListenerService.class.getSimpleName(), "WhatsApp Notification");
                    Notification notification = sbn.getNotification();
                    Log.d(MyNotificationListenerService.class.getSimpleName(), notification.toString());
                    // Below API 20 this branch does nothing, since both of its paths depend on the
                    // group key.
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ) {  // API 20
                        String groupKey = notification.getGroup();
                        System.out.println("groupKey:" + groupKey);

                        Bundle extras = notification.extras;

                        // With a group key, only groups containing call but not messages, having
                        // at least two actions and ticker text, alert with the title as sender and
                        // then set the WhatsApp flag.
                        if(groupKey != null) {
                            if(groupKey.contains("messages"))
                                return;

                            if(!groupKey.contains("call"))
                                return;

                            if( notification.actions.length < 2 || notification.tickerText == null){
                                return;
                            }

                            String textValue = null;
                            if( extras.get(NotificationCompat.EXTRA_TITLE) != null)
                                textValue = extras.get(NotificationCompat.EXTRA_TITLE).toString();
                            sendAlertForSender(textValue);
                            myApplication.setWhatsAppCallAlerted(true);
                        }else{
                            // Without a group key, a call-category notification with at least two
                            // actions alerts with the text as sender unless the grouped path set
                            // the flag. The flag is cleared either way, so each set flag
                            // suppresses exactly one such alert.
                            if( notification.category == null || !notification.category.equals("call") || notification.actions.length < 2 ){
                                return;
                            }

                            if(!myApplication.getWhatsAppCallAlerted()) {
                                String textValue = null;
                                if (extras.get(NotificationCompat.EXTRA_TEXT) != null)
                                    textValue = extras.get(NotificationCompat.EXTRA_TEXT).toString();
                                sendAlertForSender(textValue);
                            }
                            myApplication.setWhatsAppCallAlerted(false);
                        }
                    }
                }
                else if (pack.equalsIgnoreCase("com.tencent.mm")) {
                    Log.d(TAG, "WeChat Notification");
                    Notification notification = sbn.getNotification();
                    String title = null, text = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Bundle extras = notification.extras;
                        if(extras.get(NotificationCompat.EXTRA_TITLE) != null)
                            title = extras.get(NotificationCompat.EXTRA_TITLE).toString();
                        if(extras.get(NotificationCompat.EXTRA_TEXT) != null)
                            text = extras.get(NotificationCompat.EXTRA_TEXT).toString();
                    }

                    // No text, which includes every case below API 19, ends the method.
                    if (text == null) {
                        return;
                    }

                    Log.d(TAG,"textValue:"+text);
                    // Only texts containing the voice or video call keyword count. With the WeChat
                    // flag clear, the title is sent as sender; with it set, this notification is
                    // skipped and the flag cleared. This file only ever clears that flag.
                    if( text.contains(getString(R.string.wechat_voice_call_keyword)) || text.contains(getString(R.string.wechat_vedio_call_keyword)) ){
                        if( myApplication.getWeChatCallAlerted() == false ){
                            Log.d(TAG,  "WeChat MissedCall caller:"+title);
                            sendAlertForSender(title);
                        }else{
                            myApplication.setWeChatCallAlerted(false);
                        }
                    }
                }
                else if (pack.equalsIgnoreCase("org.telegram.messenger")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Notification notification = sbn.getNotification();
                        String category = notification.category;
                        Bundle extras = notification.extras;
                        String title = null;
                        if(extras.get(NotificationCompat.EXTRA_TITLE) != null)
                            title = extras.get(NotificationCompat.EXTRA_TITLE).toString();

                        if (category != null) {
                            // A call-category notification alerts with the title and sets the
                            // Telegram flag. A later message-category notification whose ticker
                            // equals Missed Call alerts only if the flag is clear, and clears it
                            // either way, so a call and its missed-call notice give one alert.
                            if (category.equalsIgnoreCase(NotificationCompat.CATEGORY_CALL)) {
                                Log.d(TAG, "Telegram Call");
                                sendAlertForSender(title);
                                myApplication.setTelegramCallAlerted(true);
                            }else if (category.equalsIgnoreCase(NotificationCompat.CATEGORY_MESSAGE)) {
                                if( notification.tickerText != null && notification.tickerText.equals("Missed Call") ){
                                    Log.d(TAG, "Telegram Missed Call");
                                    if(!myApplication.getTelegramCallAlerted()) {
                                        sendAlertForSender(title);
                                    }
                                    myApplication.setTelegramCallAlerted(false);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Posts a local hint notification for the given app name; unknown names keep ID 501 and the
     * LINE text set as defaults before the switch.
     */
    private void showReminderNotification(String appName) {
        int notifyID = 501;
        String hintText = getResources().getString(R.string.line_no_content_msg);

        // Each app has its own ID, so hints for different apps can show side by side while the
        // check below keeps at most one per app.
        switch(appName){
            case "LINE":
                notifyID = 501;
                hintText = getResources().getString(R.string.line_no_content_msg);
                break;
            case "WECHAT":
                notifyID = 502;
                hintText = getResources().getString(R.string.wechat_no_content_msg);
                break;
            case "WHATSAPP":
                notifyID = 503;
                hintText = getResources().getString(R.string.whatsapp_no_content_msg);
                break;
            case "LINE_NEW":
                notifyID = 5011;
                hintText = getResources().getString(R.string.line_new_content_msg);
                break;
            default:
        }

        // The check matches this app's active notifications on ID. If one is found, nothing is
        // posted, so repeated hints never stack.
        boolean exists = false;
        StatusBarNotification[] statusBarNotifications = this.getActiveNotifications();
        for (StatusBarNotification statusBarNotification : statusBarNotifications) {
            if( statusBarNotification.getId() == notifyID && getPackageName().equals(statusBarNotification.getPackageName())){
                exists = true;
                break;
            }
        }

        if(!exists) {
            // Built on channel my_notification_channel with only a content text and no title;
            // auto-cancel removes it when tapped.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), "my_notification_channel");
            int notificationIcon = AppUtils.getNotificationIcon();
            notificationBuilder.setSmallIcon(notificationIcon);
            notificationBuilder.setColor(Color.BLACK);
            notificationBuilder.setWhen(System.currentTimeMillis());

            notificationBuilder.setContentText(hintText);
            notificationBuilder.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notifyID, notificationBuilder.build());
        }
    }

    /**
     * Shows a dialog asking for notification access. OK hands the activity to
     * NotificationSettingsListener, and Cancel, having a null listener, only dismisses the dialog.
     */
    public static void showPermissionDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.line_permission_title)
                .setMessage(R.string.line_permission_message);

        builder.setPositiveButton(android.R.string.ok, new NotificationSettingsListener(activity));

        builder.setNegativeButton(android.R.string.cancel, null);

        builder.show();
    }

    /**
     * True when this app's package is among those the user has allowed to read notifications.
     */
    public static boolean isListenerEnabled(Context context){
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * Disables and then re-enables this service's component, both with DONT_KILL_APP so the
     * running process is kept; the second call decides the final state, which is enabled.
     */
    public static void resetListenerComponent(Context context){
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context.getApplicationContext(), MyNotificationListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context.getApplicationContext(), MyNotificationListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }


    /**
     * Writes mode 0 only when the Bluetooth service exists and its connectionState is 2; otherwise
     * the alert is dropped without retry.
     */
    private void sendDefaultAlert() {
        BluetoothLeService bleservice = myApplication.bluetoothService;
        if( bleservice != null && bleservice.connectionState == 2){
            bleservice.writeWatchMode(0);
        }
    }

    /**
     * Looks up the sender's category by name with 0 as the default; a null sender or a result of 9
     * both send mode 0. The same connection check as sendDefaultAlert applies.
     */
    private void sendAlertForSender(String sender) {
        int mode = 0;
        if(sender != null) {
            mode = AppUtils.getCategoryByName(this, sender, 0);
            if (mode == 9) {
                mode = 0;
            }
        }

        BluetoothLeService bleservice = myApplication.bluetoothService;
        if( bleservice != null && bleservice.connectionState == 2){
            bleservice.writeWatchMode(mode);
        }
    }

    /**
     * Returns true when key was never seen under prefKey or was last seen 29 or more minutes ago.
     * Example: seen at minute 0, a call at minute 20 returns false, and one at minute 29 returns
     * true.
     */
    private boolean isCooldownElapsed(String prefKey, String key) {
        boolean isOutBound = true;
        String inputs = null;
        inputs = SettingsStore.getString(prefKey, null);

        Log.d(TAG, prefKey+":"+inputs);

        try {
            JSONObject json = new JSONObject();
            // A missing preference starts an empty map, so the first message for any key returns
            // true.
            if( inputs != null ){
                json = new JSONObject(inputs);
            }

            if( json.has(key) ){
                long lastTimestamp = json.getLong(key);
                long currTimestamp = System.currentTimeMillis();
                if(currTimestamp < lastTimestamp + TimeUnit.MINUTES.toMillis(29)){
                    isOutBound = false;
                }
            }
            // The time is stored on every call, even when false is returned, so the window counts
            // from the latest message for that key rather than from the last alert.
            json.put(key, System.currentTimeMillis());

            // Any parse or write exception is printed, and the method then returns true unless the
            // timestamp check had already set false.
            SettingsStore.putString2(prefKey, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOutBound;
    }

    /**
     * Removals are ignored; all handling happens when a notification is posted.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

}
