/*
 * Sends one SOS email in the background through the given SmtpQqSender. It reads contract_data
 * from the receipts table where contact_category is EMAIL and joins the values with commas. It
 * then sends a single mail whose subject is the sos_message_subject string. No contacts means no
 * mail, and exceptions are logged under SendMail.
 */
package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.model.EmergencyHelper;

public class SmtpQqTask extends AsyncTask<Void, Void, Void> {
    public final EmergencyHelper helper;
    public final SmtpQqSender mailSender;
    public final String body;

    public SmtpQqTask(EmergencyHelper helper, SmtpQqSender mailSender, String body) {
        this.helper=helper;
        this.mailSender = mailSender;
        this.body=body;
    }

    @Override
    public Void doInBackground(Void... p_params) {
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(helper.context);
            String[] selectionArgs = {"EMAIL"};
            List<String> recipients = new ArrayList<>();

            Cursor cursor = db.query("receipts", new String[]{"contract_data"}, "contact_category = ?", selectionArgs, null, null, null, null);

            while(cursor.moveToNext())
                recipients.add(cursor.getString(0));

            // The cursor is closed before the send, so it is not held open during the network
            // call.
            cursor.close();

            if (!recipients.isEmpty())
            {
                String emailTo = "";

                // Every address gets a trailing comma, so two contacts give "a@x,b@y,", and that
                // final comma reaches the sender as is.
                for (String recipient : recipients) {
                    emailTo += recipient + ",";
                }
                mailSender.sendMail(helper.context.getString(R.string.sos_message_subject),
                        body, emailTo, true);
            }
        } catch (Exception e) {
            // The exception is swallowed, so the task ends normally whether or not the mail went
            // out.
            Log.e("SendMail", e.getMessage(), e);
        }

        return null;
    }
}
