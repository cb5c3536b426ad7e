/*
 * Lets the user pick a date in a dialog and keeps it in the preferences as a "yyyy.M.d" string.
 * The current value lives in dateValue, which is loaded when the preference is set up and parsed
 * to preset the dialog's DatePicker. When the dialog closes with a positive result and the change
 * listener accepts the pick, dateValue is replaced and persisted. SavedState carries dateValue
 * across recreation, while the summary always reads the persisted string.
 */
package tw.com.pridador.imovementwatch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.data.SavedStateCreator;

/**
 * Date preference (the birthday) stored as text in the "yyyy.M.d" form, for example "1998.1.1".
 */
public class DatePreference extends DialogPreference {
    /**
     * The fallback when nothing is persisted, no XML default is given, or dateValue is null.
     */
    public static final String DEFAULT_DATE = "1998.1.1";

    public String dateValue;
    public DatePicker datePicker;

    public DatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The form the date is stored in. */
    public static SimpleDateFormat getDateFormat() {
        // Builds a new instance on each call; the unpadded M and d parse both "1998.1.1" and
        // "2020.12.31".
        return new SimpleDateFormat("yyyy.M.d", Locale.US);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // This only loads dateValue; nothing is persisted here.
        dateValue = restorePersistedValue ? getPersistedString(DEFAULT_DATE)
                : (defaultValue != null ? (String) defaultValue : DEFAULT_DATE);
    }

    @Override
    public CharSequence getSummary() {
        // Reads storage rather than dateValue, so a pick shows here only after it was persisted.
        return getPersistedString(DEFAULT_DATE);
    }

    @Override
    protected View onCreateDialogView() {
        datePicker = new DatePicker(getContext());
        Calendar calendar = Calendar.getInstance();
        // If parsing fails, the calendar keeps the current time, so the picker opens on today.
        try {
            calendar.setTime(getDateFormat().parse(dateValue != null ? dateValue : DEFAULT_DATE));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar.MONTH and DatePicker months are both 0-based, so no adjustment is needed.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        return datePicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // DatePicker months are 0-based, so 1 is added: 5 January 2000 gives "2000.1.5".
            String value = datePicker.getYear() + "." + (datePicker.getMonth() + 1) + "." + datePicker.getDayOfMonth();
            // A listener returning false leaves both dateValue and storage unchanged.
            if (callChangeListener(value)) {
                dateValue = value;
                persistString(value);
            }
        }
        // Runs whether the dialog was confirmed or cancelled.
        setSummary(getSummary());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.dateValue = dateValue;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State not built by this class's onSaveInstanceState goes to the superclass as is.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        dateValue = saved.dateValue;
    }

    /** Keeps the date over a configuration change. */
    public static class SavedState extends BaseSavedState {
        /**
         * Parcelable classes expose a static CREATOR field, which the framework uses to rebuild
         * the state from a Parcel.
         */
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        public String dateValue;

        public SavedState(Parcel source) {
            super(source);
            // Must read in the order writeToParcel writes: the super state first, then the date
            // string.
            dateValue = source.readString();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(dateValue);
        }
    }
}
