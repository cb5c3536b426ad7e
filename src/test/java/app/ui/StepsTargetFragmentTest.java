/*
 * Robolectric test of the steps-target screen of PreferencesActivity. It fills steps_all_day with
 * rows for today and yesterday and checks that the screen starts at 10000. It then picks a value
 * in the number-picker dialog and checks that the new target is stored in SettingsStore and shown
 * with the hour unit. Only today's row takes the new target. The row and database helpers come
 * from the static import of StepsTestRows.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.pridador.imovementwatch.StepsTestRows.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.SettingsStore;
import tw.com.pridador.imovementwatch.PreferencesActivity;
import tw.com.pridador.imovementwatch.R;

@RunWith(RobolectricTestRunner.class)
public class StepsTargetFragmentTest {

    /**
     * Each test starts from StepsTestRows' fresh() and ends with done().
     */
    @Before
    public void setUp() {
        fresh();
    }

    @After
    public void tearDown() {
        done();
    }

    @Test
    public void pickedTargetIsSavedShownAndWrittenToTodaysRow() {
        // The value allDay returns is used as the row's _id in the queries below; the third
        // argument is null for both rows.
        long today = allDay(midnight(0), 4000, null);
        long yesterday = allDay(midnight(-1), 9000, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferencesActivity.class)
                .putExtra("ref_key", "steps_target_setting");
        PreferencesActivity a = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView target = a.findViewById(R.id.tvTarget);
        String unit = a.getString(R.string.activity_steps_hour_unit);
        // With no target stored, 10000 is shown.
        assertEquals("10000" + unit, target.getText().toString());

        a.findViewById(R.id.relativeLayout2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = dialog.findViewById(R.id.numberPicker);
        // 10000 sits at picker index 14 and index 18 gives 12000, so on this picker four positions
        // add 2000, or 500 steps each.
        assertEquals(14, picker.getValue());
        picker.setValue(18);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(12000, SettingsStore.getInt("ref_key_steps_target", 0));
        assertEquals("12000" + unit, target.getText().toString());
        assertEquals(12000, DatabaseUtils.longForQuery(db(), "SELECT _target FROM steps_all_day WHERE _id = ?", new String[]{"" + today}));
        // Yesterday's row still holds 10000 after the change, so only today's row is rewritten.
        assertEquals(10000, DatabaseUtils.longForQuery(db(), "SELECT _target FROM steps_all_day WHERE _id = ?", new String[]{"" + yesterday}));
    }
}
