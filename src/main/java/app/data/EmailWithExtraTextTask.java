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
 * Works like EmailSendTask, but extraText is appended to the recipient string. The subject field
 * is passed in the body position, after the fixed SOS subject.
 */
public class EmailWithExtraTextTask extends AsyncTask<Void, Void, Void> {
    public final EmergencyHelper helper;
    public final String extraText;
    public final Smtp163Sender mailSender;
    public final String subject;

    public EmailWithExtraTextTask(EmergencyHelper helper, String extraText, Smtp163Sender mailSender, String subject) {
        this.helper = helper;
        this.extraText = extraText;
        this.mailSender = mailSender;
        this.subject = subject;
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

            cursor.close();

            // extraText is used only when at least one EMAIL contact exists.
            if (!recipients.isEmpty())
            {
                String emailTo = "";

                for (String recipient : recipients) {
                    emailTo += recipient + ",";
                }

                // extraText follows the trailing comma, e.g. "a@x,b@y," plus extraText.
                emailTo += extraText;

                mailSender.sendMail(helper.context.getString(R.string.sos_message_subject),
                        subject, emailTo, true);
            }
        } catch (Exception e) {
            // Failures are only logged, and the task always returns null.
            Log.e("SendMail", e.getMessage(), e);
        }

        return null;
    }
}
