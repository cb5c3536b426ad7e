package tw.com.pridador.imovementwatch.model;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.telephony.SmsManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.data.AccountPrefs;
import app.data.EmergencyCheckTask;
import app.data.FusedLocationListener;
import app.data.LocationConnectionCallbacks;
import app.data.LocationConnectionFailedListener;
import app.data.LocationPollRunnable;
import app.data.LocationUpdateListener;
import app.data.NetworkLocationTask;
import app.data.SettingsStore;
import app.data.ShortLinkTask;
import app.data.ShortLocationLinkTask;
import app.data.SmsSendTask;
import app.data.Smtp163Sender;
import app.data.Smtp163Task;
import app.data.Smtp189Sender;
import app.data.Smtp189Task;
import app.data.SmtpGmailSender;
import app.data.SmtpGmailTask;
import app.data.SmtpQqSender;
import app.data.SmtpQqTask;
import app.data.SmtpSinaSender;
import app.data.SmtpSinaTask;
import app.util.AppUtils;
import tw.com.pridador.imovementwatch.R;

/**
 * The SOS engine. Started by the service when the watch raises SOS: it locates the phone (Play
 * services when available, otherwise the platform GPS and then network provider), sends the SOS
 * message with a short map link and the address by SMS and mail to the stored receipts, then keeps
 * sending location updates every 10 minutes for the configured track count.
 * The screens use it for the account, the location check and the message preview.
 */
public class EmergencyHelper {
    public static final String TAG = "EmergencyHelper";

    /** Scope of the Gmail token that SmtpGmailSender logs in with. */
    public static final String MAIL_SCOPE = "oauth2:https://mail.google.com/";

    /** Request code of the account permission screen; EmergencyPreferenceFragment handles it. */
    public static final int REQUEST_ACCOUNT_PERMISSION = 2016;

    /** Key of the link-shortening service. */
    public static final String SHORT_LINK_API_KEY = "";

    public final Context context;
    public final AccountPrefs accountPrefs;

    public boolean playServicesAvailable;
    public boolean requestingLocation;
    public LocationManager locationManager;
    public android.location.LocationListener locationListener;
    public LocationRequest locationRequest;
    public GoogleApiClient apiClient;
    public com.google.android.gms.location.LocationListener locationCallback;
    public Handler handler;
    public Runnable retryTask;
    public Runnable fallbackTask;

    public boolean shouldSendEmail;
    public boolean shouldSendSms;
    public SmtpGmailSender mailSender;

    private boolean sending;
    private boolean awaitingAddress;
    private String message = "";
    private String locationMessage = "";
    private int attempts;
    private ArrayList<Location> locations = new ArrayList<>();
    private String provider = LocationManager.GPS_PROVIDER;
    private Location lastLocation;
    private AddressResultReceiver addressReceiver;

    /**
     * @param forService true when the helper is to send SOS (the service); the screens pass false
     *                   and get no location machinery.
     */
    public EmergencyHelper(Context context, boolean forService) {
        this.context = context;
        this.accountPrefs = new AccountPrefs(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shouldSendEmail = SettingsStore.getBoolean("ref_key_sos_email_enabled", false);
        shouldSendSms = SettingsStore.getBoolean("ref_key_sos_sms_enabled", false);
        mailSender = new SmtpGmailSender(accountPrefs.getGoogleAccount(), accountPrefs.getToken());

        if (forService) {
            handler = new Handler(Looper.getMainLooper());
            locationListener = new LocationUpdateListener(this);
            locationCallback = new FusedLocationListener(this);
            retryTask = new EmergencyCheckTask(this);
            fallbackTask = new LocationPollRunnable(this);
            playServicesAvailable = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
            if (playServicesAvailable) {
                // Updates every 3 s while the first fix is awaited.
                locationRequest = LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setInterval(3000L)
                        .setFastestInterval(1000L);
                apiClient = new GoogleApiClient.Builder(context)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(new LocationConnectionCallbacks(this))
                        .addOnConnectionFailedListener(new LocationConnectionFailedListener(this))
                        .build();
            }
        }
    }

    /**
     * Starts an SOS: the message head is built from the stored text, then the phone is located.
     * With no location provider on, the message goes out at once saying no location was found.
     */
    public void startLocating() {
        sending = true;
        awaitingAddress = true;
        message = buildSosMessage(SettingsStore.getString("ref_key_sos_message",
                context.getString(R.string.sos_message_default)));

        if (playServicesAvailable) {
            // LocationConnectionCallbacks takes over once connected.
            apiClient.connect();
        } else if (isLocationProviderEnabled()) {
            requestingLocation = true;
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, 3000L, 0.0F, locationListener, Looper.getMainLooper());
            }
            // After 15 s NetworkLocationTask judges the fix and falls back to the network provider.
            handler.postDelayed(new NetworkLocationTask(this), 15000L);
        } else {
            message = message + context.getString(R.string.service_no_location_found);
            if (isSmsEnabled())
                forwardSms(message);
            if (isEmailEnabled())
                forwardEmail(message);
        }
    }

    /**
     * The SOS message as sent, up to the place where the location link follows.
     */
    public String buildSosMessage(Object text) {
        return text + "\r\n" + context.getString(R.string.sos_message_location);
    }

    public String previewMessage(CharSequence text) {
        return buildSosMessage(text);
    }

    public boolean isLocationProviderEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Asks for the permissions the SOS needs (SMS and location) that are not granted yet, since the
     * service skips an SOS without them.
     */
    public void activate() {
        if (!(context instanceof Activity))
            return;
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION}) {
            if (!AppUtils.hasPermission(context, permission))
                missing.add(permission);
        }
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), 3);
    }

    // ---- location ----

    /** A fix while the first location is awaited: the latest one is kept. */
    public void forwardLocationUpdate(Location location) {
        lastLocation = location;
    }

    /** A fix while tracking: it joins the history sent every 10 minutes. */
    public void forwardLocation(Location location) {
        lastLocation = location;
        locations.add(location);
    }

    /**
     * Ends the first stage: with a fix, its map link is shortened and appended (ShortLinkTask), then
     * the address follows and the message is sent; without one, the message is sent saying so.
     */
    public void buildLocationMessage() {
        if (lastLocation == null) {
            awaitingAddress = false;
            message = message + context.getString(R.string.service_no_location_found);
            if (isSmsEnabled())
                forwardSms(message);
            if (isEmailEnabled())
                forwardEmail(message);
            return;
        }
        new ShortLinkTask(this, mapLink(lastLocation)).execute();
    }

    /**
     * Sends the latest tracked fix as a location update (ShortLocationLinkTask, then the address),
     * and starts a new history.
     */
    public void buildLocationHistory() {
        Location latest = locations.isEmpty() ? lastLocation : locations.get(locations.size() - 1);
        if (latest == null)
            return;
        locations = new ArrayList<>();
        locationMessage = context.getString(R.string.sos_location_update);
        new ShortLocationLinkTask(this, mapLink(latest), latest).execute();
    }

    public String mapLink(Location location) {
        return "https://maps.google.com/maps?q=" + location.getLatitude() + "," + location.getLongitude();
    }

    public void stopLocationUpdates() {
        if (apiClient != null && apiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationCallback);
    }

    public void disconnectClient() {
        if (apiClient != null)
            apiClient.disconnect();
    }

    /**
     * Looks the address of the location up off the main thread and hands it to the address
     * receiver (result 0 with "address", or 1 when none is found).
     */
    public void startFetchAddress(final Location location) {
        final AddressResultReceiver receiver = addressReceiver;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle data = new Bundle();
                int result = 1;
                try {
                    if (location != null && Geocoder.isPresent()) {
                        List<Address> addresses = new Geocoder(context, Locale.getDefault())
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            Address address = addresses.get(0);
                            StringBuilder lines = new StringBuilder();
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                if (i > 0)
                                    lines.append(", ");
                                lines.append(address.getAddressLine(i));
                            }
                            data.putString("address", lines.toString());
                            result = 0;
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "address lookup failed", e);
                }
                receiver.send(result, data);
            }
        }).start();
    }

    public void setAddressReceiver(AddressResultReceiver receiver) {
        addressReceiver = receiver;
    }

    /**
     * Gets the looked-up address: it completes the SOS message, or the location update while
     * tracking, and the text goes out on every enabled channel.
     */
    public class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            String address = resultCode == 0 ? resultData.getString("address") : "";
            String text;
            if (awaitingAddress) {
                awaitingAddress = false;
                message = message + address;
                text = message;
            } else {
                locationMessage = locationMessage + "\r\n" + address;
                text = locationMessage;
            }
            if (isSmsEnabled())
                forwardSms(text);
            if (isEmailEnabled())
                forwardEmail(text);
        }
    }

    /**
     * Shortens url through the link service at api and returns the short link (without scheme).
     */
    public String shortenUrl(String api, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(api).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("apikey", SHORT_LINK_API_KEY);
            JSONObject body = new JSONObject();
            body.put("destination", url);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("short link request failed: " + code);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1)
                bytes.write(buffer, 0, n);
            in.close();
            return new JSONObject(bytes.toString("UTF-8")).getString("shortUrl");
        } finally {
            connection.disconnect();
        }
    }

    // ---- sending ----

    public boolean isSmsEnabled() {
        return shouldSendSms;
    }

    public boolean isEmailEnabled() {
        return shouldSendEmail && mailSender.username != null;
    }

    /** Sends text by SMS to every SMS receipt; delivery reports come back as "SMS_DELIVERED". */
    public void forwardSms(String text) {
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(text);
        PendingIntent deliveredIntent = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED"), 0);
        new SmsSendTask(this, parts, deliveredIntent, smsManager).execute();
    }

    /**
     * Mails text to every EMAIL receipt from the chosen account, through the sender of its provider:
     * Gmail with its token, the others with the password the user typed.
     */
    public void forwardEmail(String text) {
        String account = mailSender.username;
        String password = accountPrefs.getToken();
        String lower = account.toLowerCase();
        if (lower.contains("gmail.com")) {
            new SmtpGmailTask(this, mailSender, text).execute();
        } else if (lower.contains("qq.com")) {
            new SmtpQqTask(this, new SmtpQqSender(account, password), text).execute();
        } else if (lower.contains("163.com") || lower.contains("126.com")) {
            // The sender's own address joins the recipients.
            new Smtp163Task(this, account, new Smtp163Sender(account, password), text).execute();
        } else if (lower.contains("sina.com") || lower.contains("sina.cn")) {
            new SmtpSinaTask(this, new SmtpSinaSender(account, password), text).execute();
        } else if (lower.contains("189.com") || lower.contains("189.cn")) {
            new Smtp189Task(this, new Smtp189Sender(account, password), text).execute();
        }
    }

    // ---- account ----

    /** A new account was chosen: the token of the previous one no longer applies. */
    public void onAccountChanged() {
        accountPrefs.setToken(null);
        mailSender = new SmtpGmailSender(accountPrefs.getGoogleAccount(), null);
    }

    /** Drops the stored token, also from the account manager's cache. */
    public void clearAccount() {
        String token = accountPrefs.getToken();
        String accountType = accountPrefs.getAccountType();
        if (token != null && accountType != null)
            AccountManager.get(context).invalidateAuthToken(accountType, token);
        accountPrefs.setToken(null);
        mailSender = new SmtpGmailSender(accountPrefs.getGoogleAccount(), null);
    }

    /**
     * Gets a mail token for the account without prompting; when the user must first allow it, the
     * permission screen opens from the fragment for result REQUEST_ACCOUNT_PERMISSION, which checks
     * again.
     */
    public void checkAccount(Fragment fragment) {
        Account account = getAccount();
        if (account == null)
            return;
        AccountManager.get(context).getAuthToken(account, MAIL_SCOPE, null, false, new TokenCallback(fragment), null);
    }

    /** Gets a mail token for the account, letting the account manager prompt the user. */
    public void requestAuthToken(Activity activity) {
        Account account = getAccount();
        if (account == null)
            return;
        // With the activity given, the account manager opens the prompt itself and returns no screen.
        AccountManager.get(context).getAuthToken(account, MAIL_SCOPE, null, activity, new TokenCallback(null), null);
    }

    public Account getAccount() {
        String name = accountPrefs.getGoogleAccount();
        String type = accountPrefs.getAccountType();
        if (name == null || type == null)
            return null;
        return new Account(name, type);
    }

    /** Stores the token it gets, or opens the screen the account manager asks for. */
    public class TokenCallback implements AccountManagerCallback<Bundle> {
        public final Fragment fragment;

        public TokenCallback(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                Bundle result = future.getResult();
                Intent intent = (Intent) result.getParcelable(AccountManager.KEY_INTENT);
                if (intent != null) {
                    fragment.startActivityForResult(intent, REQUEST_ACCOUNT_PERMISSION);
                    return;
                }
                String token = result.getString(AccountManager.KEY_AUTHTOKEN);
                accountPrefs.setToken(token);
                mailSender = new SmtpGmailSender(accountPrefs.getGoogleAccount(), token);
            } catch (Exception e) {
                Log.e(TAG, "getting the mail token failed", e);
            }
        }
    }

    // ---- state ----

    public boolean isPlayServicesAvailable() {
        return playServicesAvailable;
    }

    public boolean isRequestingLocation() {
        return requestingLocation;
    }

    public boolean isSending() {
        return sending;
    }

    public boolean isAwaitingAddress() {
        return awaitingAddress;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public android.location.LocationListener getLocationListener() {
        return locationListener;
    }

    public Handler getHandler() {
        return handler;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public LocationRequest getLocationRequest() {
        return locationRequest;
    }

    public com.google.android.gms.location.LocationListener getLocationCallback() {
        return locationCallback;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLocationMessage() {
        return locationMessage;
    }

    public void setLocationMessage(String locationMessage) {
        this.locationMessage = locationMessage;
    }

    public int getAttempts() {
        return attempts;
    }

    public void decrementAttempts() {
        attempts--;
    }

    // The static forms EmergencyCheckTask and NetworkLocationTask call.

    public static boolean isPlayServicesAvailable(EmergencyHelper helper) { return helper.playServicesAvailable; }

    public static void stopLocationUpdates(EmergencyHelper helper) { helper.stopLocationUpdates(); }

    public static boolean isRequestingLocation(EmergencyHelper helper) { return helper.requestingLocation; }

    public static LocationManager getLocationManager(EmergencyHelper helper) { return helper.locationManager; }

    public static android.location.LocationListener getLocationListener(EmergencyHelper helper) { return helper.locationListener; }

    public static Handler getHandler(EmergencyHelper helper) { return helper.handler; }

    public static Location getLastLocation(EmergencyHelper helper) { return helper.lastLocation; }

    public static boolean isSending(EmergencyHelper helper) { return helper.sending; }

    public static void buildLocationMessage(EmergencyHelper helper) { helper.buildLocationMessage(); }

    public static int getAttempts(EmergencyHelper helper) { return helper.attempts; }

    public static void setAttempts(EmergencyHelper helper, int attempts) { helper.attempts = attempts; }

    public static ArrayList<Location> getLocations(EmergencyHelper helper) { return helper.locations; }

    public static void setLocations(EmergencyHelper helper, ArrayList<Location> locations) { helper.locations = locations; }

    public static String getProvider(EmergencyHelper helper) { return helper.provider; }

    public static void setProvider(EmergencyHelper helper, String provider) { helper.provider = provider; }
}
