package app.data;

import android.app.PendingIntent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import tw.com.pridador.imovementwatch.model.EmergencyHelper;

/**
 * Sends the prepared message parts to every stored SMS contact.
 */
public class SmsSendTask extends AsyncTask<Void, Void, Void> {
    public final EmergencyHelper helper;
    public final ArrayList messageParts;
    public final PendingIntent deliveredIntent;
    public final SmsManager smsManager;

    public SmsSendTask(EmergencyHelper helper, ArrayList messageParts, PendingIntent deliveredIntent, SmsManager smsManager) {
        this.helper = helper;
        this.messageParts = messageParts;
        this.deliveredIntent = deliveredIntent;
        this.smsManager = smsManager;
    }

    @Override
    public Void doInBackground(Void... p_params) {
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(helper.context);
            String[] selectionArgs = {"SMS"};
            List<String> recipients = new ArrayList<>();

            // Numbers come from "contract_data" in rows whose category is "SMS".
            Cursor cursor = db.query("receipts", new String[]{"contract_data"}, "contact_category = ?", selectionArgs, null, null, null, null);

            while(cursor.moveToNext())
                recipients.add(cursor.getString(0));

            // The cursor is closed before any sending starts; the shared database stays open.
            cursor.close();

            // With no SMS contacts, nothing is sent and the delivered flag stays unchanged.
            if (!recipients.isEmpty())
            {
                // The flag is set before sending so the delivered receiver can notify once.
                SettingsStore.putBoolean2("ref_key_sos_sms_delivered_enabled", true);

                ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();

                // The list needs one delivery intent per part, and the same intent is reused. For
                // example, 3 parts give 3 identical entries.
                for (int i = 0; i < messageParts.size(); i++)
                {
                    deliveryIntents.add(deliveredIntent);
                }

                // SMS delivery notifications
                SmsDeliveredReceiver deliveredReceiver = new SmsDeliveredReceiver(this);
                // A new receiver is registered on every run that has recipients. It unregisters
                // itself at the first report that went through.
                helper.context.registerReceiver(deliveredReceiver, new IntentFilter("SMS_DELIVERED"));

                for (String number : recipients)
                {
                    smsManager.sendMultipartTextMessage(number, null, messageParts, null, deliveryIntents);
                }
            }
        } catch (Exception e) {
            // Any failure is only printed. There is no retry.
            e.printStackTrace();
        }

        return null;
    }
}
