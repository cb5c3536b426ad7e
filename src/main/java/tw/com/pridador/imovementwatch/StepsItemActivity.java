/*
 * Shows one stored pedometer record in detail. The row id from the launching intent selects a row
 * of the steps table through StepDao's database, and the row is read into a PedometerRecord. Its
 * date, time, weekday, steps, minutes, calories and distance then fill the layout's text views.
 * Distance is shown in miles or kilometres, following the app's unit system.
 */
package tw.com.pridador.imovementwatch;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.data.StepDao;
import app.data.PedometerRecord;
import app.util.AppUtils;

/**
 * One row of the steps table, picked in the record list: the extra "id" is its _id.
 */
public class StepsItemActivity extends AppCompatActivity {

    public PedometerRecord record;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_steps_item);

        // A missing extra gives -1, which is queried like any other id.
        long id = getIntent().getLongExtra("id", -1L);
        StepDao dao = new StepDao(this);
        Cursor cursor = dao.database.query("steps", null, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        // Only the first matching row is read; with no match, record stays null.
        if (cursor.moveToFirst()) {
            record = dao.readRecord(cursor);
        }
        cursor.close();

        // Set before the null check, so the title shows even when no record was found.
        StepsActivityToday.showActionBar(this, R.string.steps_title);

        // An unknown id leaves the fields empty.
        if (record == null) {
            return;
        }
        ((TextView) findViewById(R.id.txtDate)).setText(record.getDateString());
        ((TextView) findViewById(R.id.txtTime)).setText(record.getTimeString());
        ((TextView) findViewById(R.id.txtWeek)).setText(record.getWeekdayName());
        ((TextView) findViewById(R.id.txtSteps)).setText(String.format(Locale.getDefault(), "%d", record.steps));
        ((TextView) findViewById(R.id.tvElapseMinute)).setText(
                String.format(Locale.getDefault(), "%.0f", record.elapseTime / 60.0));
        ((TextView) findViewById(R.id.tvCalories)).setText(String.format(Locale.getDefault(), "%.0f", record.calories));
        TextView distances = (TextView) findViewById(R.id.txtDistances);
        TextView unit = (TextView) findViewById(R.id.txtDistancesUnit);
        // Any unit setting other than "Imperial" falls back to kilometres, with record.distance
        // shown unconverted.
        if (AppUtils.getUnitSystem().equals("Imperial")) {
            distances.setText(String.format(Locale.getDefault(), "%.2f", record.getDistanceMiles()));
            unit.setText(R.string.steps_distance_unit_mi);
        } else {
            distances.setText(String.format(Locale.getDefault(), "%.2f", record.distance));
            unit.setText(R.string.steps_distance_unit_km);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return StepsActivityToday.homeGoesBack(this, item) || super.onOptionsItemSelected(item);
    }
}
