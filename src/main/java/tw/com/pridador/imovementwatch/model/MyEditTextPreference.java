/*
 * Text preference whose summary is the entered text, with a unit string appended for the height
 * and weight keys. The SOS message preview key keeps the summary of EditTextPreference. Summaries
 * may wrap up to 30 lines, and the summary is refreshed each time the dialog closes.
 */
package tw.com.pridador.imovementwatch.model;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

public class MyEditTextPreference extends EditTextPreference {

    public MyEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary() {
        if ("ref_key_height".equals(getKey())) {
            // For example an entry of "170" shows as "170" followed by the height unit string.
            return getText() + MyApplication.getAppString(R.string.height_unit);
        } else if ("ref_key_weight".equals(getKey())) {
            return getText() + MyApplication.getAppString(R.string.weight_unit);
        } else if ("ref_key_sos_message_preview".equals(getKey())) {
            return super.getSummary();
        } else {
            return getText();
        }
    }


    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        TextView textView = (TextView) view.findViewById(android.R.id.summary);
        // Raises the summary's line limit to 30 so longer texts, such as a message preview, are
        // not cut to the default.
        textView.setMaxLines(30);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Resetting the summary after the dialog closes makes the row show the text just saved.
        setSummary(getSummary());
    }
}
