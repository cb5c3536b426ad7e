/*
 * Maps each home shortcut view id to the screen its long press opens from HomeFragment. Most cases
 * start PreferencesActivity or a related preference activity with a ref_key extra that chooses
 * what to show. The two contact shortcuts open ContactsActivity, and the planner opens the device
 * calendar at the current time.
 */
package app.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;

import java.util.Calendar;

import tw.com.pridador.imovementwatch.ContactsActivity;
import tw.com.pridador.imovementwatch.PreferenceAlarmClockActivity;
import tw.com.pridador.imovementwatch.PreferenceBreakReminderActivity;
import tw.com.pridador.imovementwatch.PreferencesActivity;
import tw.com.pridador.imovementwatch.R;

/**
 * A long press on a home shortcut opens its settings or related screen. Every branch returns
 * true, so the long press is consumed and the view's click handler does not run when the finger
 * lifts.
 */
public class ShortcutLongClickListener implements View.OnLongClickListener {
    public final HomeFragment owner;

    public ShortcutLongClickListener(HomeFragment owner) {
        this.owner = owner;
    }


    @Override
    public boolean onLongClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.ctvSMSNotify:
                i = new Intent(owner.getActivity(), ContactsActivity.class);
                // The two contact entries differ only in this data URI: "1" here and "0" for
                // incoming calls.
                i.setData(Uri.parse("1"));
                owner.startActivity(i);
                return true;
            case R.id.ctvIncomingCalls:
                i = new Intent(owner.getActivity(), ContactsActivity.class);
                i.setData(Uri.parse("0"));
                owner.startActivity(i);
                return true;

            case R.id.ivWatch:
                i = new Intent(owner.getActivity(), PreferencesActivity.class);
                // PreferencesActivity receives short values such as watch or steps, while the
                // alarm and break-reminder activities receive full ref_key_ preference keys.
                i.putExtra("ref_key", "watch");
                owner.startActivity(i);
                return true;
            case R.id.ctvAlarmClock1:
                i = new Intent(owner.getActivity(), PreferenceAlarmClockActivity.class);
                // Both alarm shortcuts open the same activity, and only this preference key tells
                // alarm 1 from alarm 2.
                i.putExtra("ref_key", "ref_key_notify_alarm1_clock");
                owner.startActivity(i);
                return true;

            case R.id.ctvAlarmClock2:
                i = new Intent(owner.getActivity(), PreferenceAlarmClockActivity.class);
                i.putExtra("ref_key", "ref_key_notify_alarm2_clock");
                owner.startActivity(i);
                return true;
            case R.id.ctvPlanner:
                Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                builder.appendPath("time");
                ContentUris.appendId(builder, Calendar.getInstance()
                        .getTimeInMillis());
                i = new Intent(Intent.ACTION_VIEW).setData(builder.build());
                // With no app to handle the view intent, startActivity would throw, so the launch
                // is skipped; true is still returned and the press stays consumed.
                ActivityInfo info = i.resolveActivityInfo(owner.getActivity().getPackageManager(), 0);
                if (info != null) {
                    owner.startActivity(i);
                }
                return true;
            case R.id.ctvBreakReminder:
                i = new Intent(owner.getActivity(), PreferenceBreakReminderActivity.class);
                i.putExtra("ref_key", "ref_key_do_not_disturb_period");
                owner.startActivity(i);
                return true;
            case R.id.ctvStartSteps:
                i = new Intent(owner.getActivity(), PreferencesActivity.class);
                i.putExtra("ref_key", "steps");
                owner.startActivity(i);
                return true;
            case R.id.ctvCamera:
                i = new Intent(owner.getActivity(), PreferencesActivity.class);
                i.putExtra("ref_key", "camera");
                owner.startActivity(i);
                return true;
            case R.id.ctvQuickDial:
                i = new Intent(owner.getActivity(), PreferencesActivity.class);
                i.putExtra("ref_key", "quick_dial");
                owner.startActivity(i);
                return true;
            case R.id.ctvEmergency:
                i = new Intent(owner.getActivity(), PreferencesActivity.class);
                i.putExtra("ref_key", "emergency");
                owner.startActivity(i);
                return true;
            // The last case falls through to the shared return true, the same path taken by ids
            // not listed here.
            case R.id.ctvFindPhone:
                i = new Intent(owner.getActivity(), PreferencesActivity.class);
                i.putExtra("ref_key", "find_phone");
                owner.startActivity(i);
        }
        return true;
    }
}
