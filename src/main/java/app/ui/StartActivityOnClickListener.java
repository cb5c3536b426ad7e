/*
 * Dialog button handler that starts the intent it was given from the main activity. The same
 * intent is launched whichever button triggered it, since which is ignored.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import tw.com.pridador.imovementwatch.MainActivity;

public class StartActivityOnClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Intent intent;

    public StartActivityOnClickListener(MainActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(intent);
    }
}
