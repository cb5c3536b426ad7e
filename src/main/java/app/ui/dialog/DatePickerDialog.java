package app.ui.dialog;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker of the steps screens. It opens on its current date and hands the picked date to
 * dateSetCallback as a year and a 1-based two-digit month and day ("03", "07"); the picked date
 * then becomes its current date.
 */
public class DatePickerDialog {

    /** Receives the picked date. */
    public interface DateSetCallback {
        void onDateSet(int year, String month, String day);
    }

    public final Context context;
    public final Calendar calendar = Calendar.getInstance();
    public DateSetCallback dateSetCallback;

    public DatePickerDialog(Context context) {
        this.context = context;
    }

    /** Sets the date the picker opens on, in epoch ms. */
    public void setDate(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public void show() {
        new android.app.DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            if (dateSetCallback != null) {
                dateSetCallback.onDateSet(year,
                        String.format(Locale.US, "%02d", month + 1),
                        String.format(Locale.US, "%02d", dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
