/*
 * Background task that emails an SOS body to every contact stored in the receipts table under the
 * EMAIL category, as one message through SmtpGmailSender. doInBackground reads the addresses,
 * joins them into a comma list and passes them with the fixed SOS subject string. Because sendMail
 * catches its own exceptions, the catch here mostly sees database and cursor failures.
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
 * Mail sending task for AsyncTask.
 */
public class SmtpGmailTask extends AsyncTask<Void, Void, Void>
{
    public final EmergencyHelper helper;

    public final SmtpGmailSender sender;

    public final String body;

    // constructor has the message body

    public SmtpGmailTask(EmergencyHelper helper, SmtpGmailSender sender, String body)
    {
        super();
        this.helper = helper;
        this.sender = sender;
        this.body = body;
    }


    @Override
    public Void doInBackground(Void... arg0)
    {
        try
        {
            SQLiteDatabase db = DatabaseHelper.getDatabase(helper.context);
            String[] selectionArgs = {"EMAIL"};
            List<String> addresses = new ArrayList<>();

            // get recipient's email addresses
            Cursor cursor = db.query("receipts", new String[] {"contract_data"},
                            "contact_category = ?", selectionArgs, null, null, null, null);

            while (cursor.moveToNext()) {
                addresses.add(cursor.getString(0));
            }

            cursor.close();

            // send email to recipients
            if (!addresses.isEmpty())
            {
                // prepare recipient's email addresses
                String recipient = "";
                // Two rows give "a@x,b@y,"; the trailing comma still sends the list down the
                // sender's parse branch.
                for (String s : addresses)
                    recipient += s + ",";

                // sendMail is synchronized, so tasks running at once send one at a time; success
                // shows only as the sender's notification.
                sender.sendMail(
                        helper.context.getString(R.string.sos_message_subject),
                        body, recipient, true
                );
            }
        }
        catch (Exception e)
        {
            Log.e("SendMail", e.getMessage(), e);
        }

        return null;
    }

}
