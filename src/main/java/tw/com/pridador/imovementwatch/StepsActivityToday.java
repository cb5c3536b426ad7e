package tw.com.pridador.imovementwatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.data.DailyStepRecord;
import app.data.StepDao;
import app.data.StepsStore;
import app.steps.adapter.StepsDayAdapter;
import app.ui.StepsDateSelectListener;
import app.ui.StepsTodayClickListener;
import app.ui.dialog.DatePickerDialog;
import app.util.AppUtils;

/**
 * Steps of one day while the watch counts in the background: the day's totals from steps_all_day
 * and the day's step records. Tapping the date opens the picker; tapping the steps opens
 * StepsAllDayActivity.
 */
public class StepsActivityToday extends AppCompatActivity {

    /** Local midnight of the selected day, in epoch ms. */
    public long selectedDate;
    public TextView dateText;
    public DateFormat dateFormat = DateFormat.getDateInstance();
    public DatePickerDialog datePicker;

    public TextView stepsText;
    public TextView distanceText;
    public TextView distanceUnitText;
    public TextView caloriesText;
    public ListView recordList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_steps_today);

        selectedDate = startOfToday();

        dateText = (TextView) findViewById(R.id.tvDate);
        stepsText = (TextView) findViewById(R.id.tvSteps);
        distanceText = (TextView) findViewById(R.id.tvDistances);
        distanceUnitText = (TextView) findViewById(R.id.tvDistanceUnit);
        caloriesText = (TextView) findViewById(R.id.tvCalories);
        recordList = (ListView) findViewById(R.id.item_list);

        datePicker = new DatePickerDialog(this);
        datePicker.dateSetCallback = new StepsDateSelectListener(this);
        dateText.setText(dateFormat.format(new Date(selectedDate)));
        dateText.setOnClickListener(new StepsTodayClickListener(this));
        // The day's total leads to the day, week and month pages.
        stepsText.setOnClickListener(v -> startActivity(new Intent(this, StepsAllDayActivity.class)));

        showActionBar(this, R.string.steps_title);

        updateSummary();
        loadRecords();
    }

    public DatePickerDialog getDatePicker() {
        return datePicker;
    }

    /** Shows the selected day's steps, distance and calories; zeros when the day has no record. */
    public void updateSummary() {
        DailyStepRecord record = new StepsStore(this).getRecordByDate(selectedDate);
        long steps = 0;
        double distance = 0;
        double calories = 0;
        if (record != null) {
            steps = record.steps;
            distance = record.distance;
            calories = record.calories;
        }
        int unit = R.string.steps_distance_unit_km;
        if (AppUtils.getUnitSystem().equals("Imperial")) {
            distance *= 0.621371192;
            unit = R.string.steps_distance_unit_mi;
        }
        stepsText.setText(String.format(Locale.getDefault(), "%,d", steps));
        distanceText.setText(String.format(Locale.getDefault(), "%.2f", distance));
        distanceUnitText.setText(unit);
        caloriesText.setText(String.format(Locale.getDefault(), "%.0f", calories));
    }

    /** Lists the step records of the selected day, newest first. */
    public void loadRecords() {
        StepDao dao = new StepDao(this);
        recordList.setAdapter(new StepsDayAdapter(this, R.layout.steps_item_new,
                dao.getRecordsForDay(selectedDate)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return homeGoesBack(this, item) || super.onOptionsItemSelected(item);
    }

    /** Local midnight of today, in epoch ms. */
    public static long startOfToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    /** The custom action bar with the given title and a home button. */
    public static void showActionBar(AppCompatActivity activity, int title) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayHomeAsUpEnabled(true);
            ((TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title)).setText(title);
        }
    }

    /** The home button goes back; true when the item was home. */
    public static boolean homeGoesBack(AppCompatActivity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            activity.onBackPressed();
        return item.getItemId() == android.R.id.home;
    }
}
