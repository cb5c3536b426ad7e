/*
 * Sends the SOS email in the background through the given 163 sender. Recipients are the
 * contract_data values from the receipts table whose contact_category is EMAIL, joined with
 * commas, with senderAddress added at the end. The subject is the sos_message_subject string. With
 * no EMAIL contacts nothing is sent, and any exception is logged under SendMail.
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

/**
 * Works like SmtpQqTask, but senderAddress is appended to the recipient string.
 */
public class Smtp163Task extends AsyncTask<Void, Void, Void> {
    public final EmergencyHelper helper;
    /**
     * Appended as the final entry of the comma-joined recipient string.
     */
    public final String senderAddress;
    public final Smtp163Sender mailSender;
    public final String body;

    public Smtp163Task(EmergencyHelper helper, String senderAddress, Smtp163Sender mailSender, String body) {
        this.helper = helper;
        this.senderAddress = senderAddress;
        this.mailSender = mailSender;
        this.body = body;
    }

    @Override
    public Void doInBackground(Void... p_params) {
        try {
            // The database comes from DatabaseHelper and is not closed here; only the cursor is.
            SQLiteDatabase db = DatabaseHelper.getDatabase(helper.context);
            String[] selectionArgs = {"EMAIL"};
            List<String> recipients = new ArrayList<>();

            Cursor cursor = db.query("receipts", new String[]{"contract_data"}, "contact_category = ?", selectionArgs, null, null, null, null);

            while(cursor.moveToNext())
                recipients.add(cursor.getString(0));

            cursor.close();

            // senderAddress is used only when at least one EMAIL contact exists.
            if (!recipients.isEmpty())
            {
                String emailTo = "";

                // Addresses are concatenated in cursor order, which the query leaves unsorted
                // since it passes no orderBy.
                for (String recipient : recipients) {
                    emailTo += recipient + ",";
                }

                // senderAddress follows the trailing comma, e.g. "a@x,b@y," plus senderAddress.
                emailTo += senderAddress;

                mailSender.sendMail(helper.context.getString(R.string.sos_message_subject),
                        body, emailTo, true);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so the task always finishes normally and no
            // caller sees the error.
            Log.e("SendMail", e.getMessage(), e);
        }

        return null;
    }
}
