/*
 * Exercises StepsCalculator through the steps settings screen and through the stored preferences
 * it reads. The first test opens PreferencesActivity on its "steps" screen, then picks height,
 * weight, gender, unit and birthday by tapping rows and confirming their dialogs, checking the
 * stored text and the stride and calories per step after each pick. The second test writes the
 * preferences directly and checks when the stride falls back to the fixed 0.0007. Each pick idles
 * the main looper so that queued dialog and preference work finishes before anything is asserted.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.pridador.imovementwatch.StepsTestRows.done;
import static tw.com.pridador.imovementwatch.StepsTestRows.fresh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.pridador.imovementwatch.PreferencesActivity;
import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.model.DatePreference;

@RunWith(RobolectricTestRunner.class)
public class StepsCalculatorTest {

    private PreferenceFragment screen;

    @Before
    public void setUp() {
        fresh();
    }

    @After
    public void tearDown() {
        done();
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferencesActivity.class)
                .putExtra("ref_key", "steps");
        PreferencesActivity a = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        // Idles the main looper so that posted fragment work has run before the screen fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        screen = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row and returns the dialog it opens. */
    private AlertDialog tap(String key) {
        Preference pref = screen.findPreference(key);
        ListView list = screen.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares by identity, so only the row that holds this preference is clicked.
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void pickNumber(String key, int value) {
        AlertDialog dialog = tap(key);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickItem(String key, int index) {
        shadowOf(tap(key)).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileFromTheSettingsScreenGivesStrideAndCaloriesInBothUnits() {
        open();
        // No profile has been picked yet, so the fixed stride is expected.
        assertEquals(0.0007, StepsCalculator.getDistancePerStep(), 1e-12);

        pickNumber("ref_key_height", 180);
        pickNumber("ref_key_weight", 80);
        // Index 0 is the gender that the comment below treats as male.
        pickItem("ref_key_gender", 0);
        assertEquals("180", SettingsStore.getString("ref_key_height", null));
        // Male: (int) (180 x 0.415) cm per step; 46.5 + 2 x 7.8 kcal per km.
        assertEquals(0.00074, StepsCalculator.getDistancePerStep(), 1e-12);
        assertEquals(62.1 * 0.00074, StepsCalculator.getCaloriesPerStep(), 1e-12);

        // Index 1 of the unit list stores "Imperial", and from then on the height and weight
        // pickers work in inches and pounds.
        pickItem("ref_key_unit", 1);
        assertEquals("Imperial", SettingsStore.getString("ref_key_unit", null));
        // The stored 180 cm shows in the summary as 180 / 2.54 = 70.87, which appears as 71
        // inches.
        assertEquals("71" + screen.getString(R.string.height_unit_imperial), screen.findPreference("ref_key_height").getSummary().toString());
        pickNumber("ref_key_height", 65);
        pickNumber("ref_key_weight", 200);
        // 65 in = 165 cm, 200 lb = 91 kg.
        assertEquals("165", SettingsStore.getString("ref_key_height", null));
        assertEquals("91", SettingsStore.getString("ref_key_weight", null));
        assertEquals(0.00068, StepsCalculator.getDistancePerStep(), 1e-12);
        assertEquals((46.5 + 3.1 * 7.8) * 0.00068, StepsCalculator.getCaloriesPerStep(), 1e-12);

        // At 165 cm the other gender is expected to give the same stride of 0.00068.
        pickItem("ref_key_gender", 1);
        assertEquals(0.00068, StepsCalculator.getDistancePerStep(), 1e-12);

        AlertDialog birthday = tap("ref_key_birthday");
        ((DatePreference) screen.findPreference("ref_key_birthday")).datePicker.updateDate(1900, 0, 31);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1900.1.31", SettingsStore.getString("ref_key_birthday", null));
        // Older than 120: the fixed stride again.
        assertEquals(0.0007, StepsCalculator.getDistancePerStep(), 1e-12);
    }

    @Test
    public void incompleteOrOutOfRangeProfileUsesTheFixedStride() {
        // Writes the preferences without going through the screen; commit() saves them before the
        // next read.
        SettingsStore.preferences.edit().putString("ref_key_height", "170").putString("ref_key_weight", "70")
                .putString("ref_key_gender", "female").putString("ref_key_birthday", "1990.6.1").commit();
        // A complete profile of 170 cm, 70 kg, female, born 1990 still expects the fixed stride.
        assertEquals(0.0007, StepsCalculator.getDistancePerStep(), 1e-12);
        SettingsStore.preferences.edit().putString("ref_key_height", "160").commit();
        assertEquals(0.00066, StepsCalculator.getDistancePerStep(), 1e-12);

        // 20 kg is under the weight picker's 30 kg minimum, and the fixed stride is expected
        // again.
        SettingsStore.preferences.edit().putString("ref_key_weight", "20").commit();
        assertEquals(0.0007, StepsCalculator.getDistancePerStep(), 1e-12);
        SettingsStore.preferences.edit().putString("ref_key_weight", "70").remove("ref_key_gender").commit();
        assertEquals(0.0007, StepsCalculator.getDistancePerStep(), 1e-12);
        // Without a gender, calories use 54.3 per km times the fixed stride.
        assertEquals(54.3 * 0.0007, StepsCalculator.getCaloriesPerStep(), 1e-12);
        // A birthday in the future is expected to give the fixed stride.
        SettingsStore.preferences.edit().putString("ref_key_gender", "female").putString("ref_key_birthday", "2100.1.1").commit();
        assertEquals(0.0007, StepsCalculator.getDistancePerStep(), 1e-12);
        // A dashed date is not in the dotted form the screen stores, and it also leads to the
        // fixed stride.
        SettingsStore.preferences.edit().putString("ref_key_birthday", "1990-06-01").commit();
        assertEquals(0.0007, StepsCalculator.getDistancePerStep(), 1e-12);
    }
}
