/*
 * Background task that emails an SOS body, as one message through a Smtp189Sender, to every
 * contact stored in the receipts table under the EMAIL category. doInBackground reads the
 * addresses, joins them into one comma list and hands it to the sender with the fixed SOS subject
 * string. It returns null and posts no result to the UI thread.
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
public class Smtp189Task extends AsyncTask<Void, Void, Void>
{
    public final EmergencyHelper helper;

    public final Smtp189Sender mailService;

    public final String body;

    // constructor has the message body

    public Smtp189Task(EmergencyHelper helper, Smtp189Sender mailService, String body)
    {
        super();
        this.helper = helper;
        this.mailService = mailService;
        this.body = body;
    }


    @Override
    public Void doInBackground(Void... arg0)
    {
        try
        {
            // The database comes from DatabaseHelper through helper.context, so helper must hold a
            // usable context when the task runs.
            SQLiteDatabase db = DatabaseHelper.getDatabase(helper.context);
            String[] selectionArgs = {"EMAIL"};
            List<String> email = new ArrayList<>();

            // get recipient's email addresses
            Cursor cursor = db.query("receipts", new String[] {"contract_data"},
                            "contact_category = ?", selectionArgs, null, null, null, null);

            while (cursor.moveToNext()) {
                email.add(cursor.getString(0));
            }

            cursor.close();

            // send email to recipients
            if (!email.isEmpty())
            {
                // prepare recipient's email addresses
                String recipient = "";
                // Every address is followed by a comma, so two rows give "a@x,b@y,", and that
                // string goes to the sender unchanged.
                for (String s : email)
                    recipient += s + ",";

                // send email to recipients
                mailService.sendMail(
                        helper.context.getString(R.string.sos_message_subject),
                        body, recipient, true
                );
            }
        }
        catch (Exception e)
        {
            // Query, cursor and sender errors all end here and are only logged.
            Log.e("SendMail", e.getMessage(), e);
        }

        return null;
    }

}
