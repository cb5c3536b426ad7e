package tw.com.pridador.imovementwatch;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import java.text.DateFormat;
import java.util.Date;

import app.steps.adapter.ActivityStepsPagerAdapter;
import app.ui.StepsAllDayClickListener;
import app.ui.dialog.DatePickerDialog;

import tw.com.pridador.imovementwatch.model.MyViewPager;

/**
 * Steps of the whole day, the week and the month up to a picked date: three tabs over a pager
 * with ActivityStepsPagerAdapter's pages. Tapping the date opens the picker; the page on show sets
 * the picker's callback.
 */
public class StepsAllDayActivity extends AppCompatActivity {

    /** Local midnight of the selected day, in epoch ms. */
    public long selectedDate;
    public DatePickerDialog datePicker;
    public TextView dateText;
    public DateFormat dateFormat = DateFormat.getDateInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_steps_all_day);

        datePicker = new DatePickerDialog(this);
        dateText = (TextView) findViewById(R.id.tvDate);
        dateText.setOnClickListener(new StepsAllDayClickListener(this));
        setSelectedDate(StepsActivityToday.startOfToday());

        MyViewPager viewPager = (MyViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ActivityStepsPagerAdapter(getSupportFragmentManager(), this));
        // Swiping is turned off, so pages change only through the tabs.
        viewPager.setPagingEnabled(false);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        StepsActivityToday.showActionBar(this, R.string.steps_title);
    }

    public long getSelectedDate() {
        return selectedDate;
    }

    /** Selects the day and shows it; the pages read it on their next refresh. */
    public void setSelectedDate(long date) {
        selectedDate = date;
        dateText.setText(dateFormat.format(new Date(date)));
    }

    public DatePickerDialog getDatePicker() {
        return datePicker;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return StepsActivityToday.homeGoesBack(this, item) || super.onOptionsItemSelected(item);
    }
}
