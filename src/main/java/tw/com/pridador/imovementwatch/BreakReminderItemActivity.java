/*
 * Shows one day's break-reminder record as a list of hourly rows. The day is picked by the "id"
 * extra, which serves both as the record key and as the millisecond timestamp printed as the date.
 * The record's hourLevels array is read from BreakReminderDao, and each hour becomes a
 * "level;label" string. Reward rows are added for runs of level-0 hours, and the whole list is
 * handed to ReminderAdapter.
 */
package tw.com.pridador.imovementwatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.steps.adapter.ReminderAdapter;
import app.data.BreakReminderDao;
import app.data.BreakReminder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BreakReminderItemActivity extends AppCompatActivity {
    private static final String TAG = BreakReminderItemActivity.class.getSimpleName();
    public long reminderId;
    public ListView listBreakReminder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_break_reminder_item);

        Intent intent = getIntent();
        // A missing extra gives 0, so the date label shows the epoch's date and the lookup uses
        // key 0.
        reminderId = intent.getLongExtra("id", 0);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // custom action bar view
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayHomeAsUpEnabled(true); // show home button

            TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
            tvTitle.setText(R.string.br_detail_title);
        }

        TextView tvDate = (TextView)findViewById(R.id.tvDate);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        tvDate.setText(fmt.format(new Date(reminderId)));

        listBreakReminder = (ListView)findViewById(R.id.listBreakReminderItem);

        BreakReminderDao dao = new BreakReminderDao(this);
        BreakReminder breakReminder = dao.findReminder(reminderId);
        // The DAO is only needed for this single lookup, so its database is closed right away.
        dao.database.close();

        if(breakReminder != null) {
            List<String> items = new ArrayList<>();
            // The array is indexed by hour of day. The loop below reads indexes 0 up to hour-1, so
            // at most index 23.
            int[] hourLevels = breakReminder.hourLevels;

            Calendar now = Calendar.getInstance();

            int hour = now.get(Calendar.HOUR_OF_DAY);

            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            long recordDate = now.getTimeInMillis();

            // A record from before today's midnight shows all 24 hours. For today, the current
            // hour is shown only when its level is 1. For example, at 14:30 with
            // hourLevels[14]==0, rows 00 to 13 are shown (14 rows); with hourLevels[14]==1, 15
            // rows are shown.
            if(reminderId < recordDate) {
                hour = 24;
            } else if(hourLevels[hour] == 1) {
                hour = hour + 1;
            }

            int continuousStandCount = 0;
            int continuousSleepCount = 0;

            for(int i=0; i < hour; i++) {
                String label = String.format("%02d", i) + ":00~" + String.format("%02d", i + 1) + ":00";

                // 9 marks an hour without data
                if (hourLevels[i] == 9) {
                    StringBuilder sb = new StringBuilder(label);
                    sb.append(" ");
                    sb.append(getString(R.string.br_no_data));
                    label = sb.toString();
                }

                items.add(hourLevels[i] + ";" + label);

                // Only level 0 extends both runs. Level 9 (no data) or any other nonzero level
                // resets both counters.
                if(hourLevels[i] == 0) {
                    continuousStandCount++;

                    continuousSleepCount++;
                    // The stand counter resets after each reward, so 6 level-0 hours in a row add
                    // two rewards, one after the 3rd hour's row and one after the 6th.
                    if(continuousStandCount >= 3) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("3;");
                        sb.append(getString(R.string.br_reward_3hours));
                        items.add(sb.toString());

                        continuousStandCount = 0;
                    }

                    // The sleep counter is never reset here, and it only equals 8 once per run. A
                    // run of 12 hours therefore adds a single reward, and it is placed at the top
                    // of the list, not beside the hour.
                    if(continuousSleepCount == 8) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("8;");
                        sb.append(getString(R.string.br_reward_8hours));
                        items.add(0, sb.toString());
                    }
                } else {
                    continuousStandCount = 0;
                    continuousSleepCount = 0;
                }
            }

            ReminderAdapter adapter = new ReminderAdapter(this, R.layout.break_reminder_item_detail, items);
            listBreakReminder.setAdapter(adapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
