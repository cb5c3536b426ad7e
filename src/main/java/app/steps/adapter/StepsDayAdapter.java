/*
 * Renders a day's pedometer records one per row, with a header layout for the first row and a
 * plain layout for the rest. Each row shows a start–end time range, steps, elapsed hours and
 * minutes, calories and distance. Distance is shown in miles, kilometres or metres, depending on
 * the unit system and the size of the value.
 */
package app.steps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import app.data.PedometerRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tw.com.pridador.imovementwatch.R;

public class StepsDayAdapter extends ArrayAdapter<PedometerRecord> {
    public StepsDayAdapter(Context context, int textViewResourceId, List<PedometerRecord> Items) {
        super(context, textViewResourceId, Items);
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on position, and getView repeats the same test, so only the first
        // row is ever inflated with the header layout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout itemView;
        int viewType = -1;
        PedometerRecord item = getItem(position);
        if (convertView == null) {
            itemView = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (position == 0) {
                viewType = 0;
            } else {
                viewType = 1;
            }
            switch (viewType) {
                case 0:
                    inflater.inflate(R.layout.steps_item_with_header_new, itemView, true);
                    break;
                case 1:
                    inflater.inflate(R.layout.steps_item_new, itemView, true);
                    break;
            }
        } else {
            itemView = (LinearLayout) convertView;
        }
        TextView tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        TextView tvSteps = (TextView) itemView.findViewById(R.id.tvSteps);
        TextView tvElapseHour = (TextView) itemView.findViewById(R.id.tvElapseHour);
        TextView tvHourUnit = (TextView) itemView.findViewById(R.id.tvHourUnit);
        TextView tvElapseMinute = (TextView) itemView.findViewById(R.id.tvElapseMinute);
        TextView tvDistances = (TextView) itemView.findViewById(R.id.tvDistances);
        TextView tvDistanceUnit = (TextView) itemView.findViewById(R.id.tvDistanceUnit);
        TextView tvCalories = (TextView) itemView.findViewById(R.id.tvCalories);

        String startTime = item.getTimeString();
        // The end time is the start plus elapseTime seconds converted to milliseconds; the 1000L
        // keeps the multiplication in long.
        String endTime = new SimpleDateFormat("HH:mm").format(new Date(item.date + (item.elapseTime * 1000L)));
        tvTime.setText(startTime + " - " + endTime);

        tvSteps.setText(String.format(Locale.getDefault(), "%d", item.steps));
        // Whole minutes, rounded before the hours are split off. Example: 5400 s is 90 min, which
        // becomes 1 hour and 30 minutes, and 3599 s rounds to 60 min, which becomes 1 hour.
        double elapsedTime = Math.round(item.elapseTime / 60.0);
        long elapsedHour = 0;
        if (elapsedTime >= 60) {
            elapsedHour = ((long) (elapsedTime / 60));
            elapsedTime = elapsedTime % 60;
        }
        // Hours and minutes are joined as "h:m" and split back, so streams[0] is the hour text and
        // streams[1] the minute text.
        String timeStr = elapsedHour + ":" + String.format(Locale.getDefault(), "%.0f", elapsedTime);
        String[] streams = timeStr.split(":");
        if (streams[0].equals("0")) {
            tvElapseHour.setVisibility(View.GONE);
            tvHourUnit.setVisibility(View.GONE);
            // With hours hidden, the minutes are left-padded with spaces to width five. Example:
            // "45" becomes "   45".
            tvElapseMinute.setText(String.format(Locale.getDefault(), "%5s", streams[1]));
        } else {
            // Visibility is set back explicitly because a recycled row may have had the hour
            // fields hidden.
            tvElapseHour.setVisibility(View.VISIBLE);
            tvHourUnit.setVisibility(View.VISIBLE);
            tvElapseHour.setText(streams[0]);
            tvElapseMinute.setText(String.format(Locale.getDefault(), "%s", streams[1]));
        }
        // Calories are rounded to whole units for display.
        tvCalories.setText(String.format(Locale.getDefault(), "%.0f", item.calories));
        int unit;
        if (AppUtils.getUnitSystem().equals("Imperial")) {
            tvDistances.setText(String.format(Locale.getDefault(), "%.2f", item.getDistanceMiles()));
            unit = R.string.steps_distance_unit_mi;
        } else {
            double d = item.distance;
            // In metric, distances of 1 km or more show one decimal, and shorter ones show whole
            // metres. Example: 2.46 shows "2.5" km, and 0.35 shows "350" m.
            if (d >= 1) {
                tvDistances.setText(String.format(Locale.getDefault(), "%.1f", item.distance));
                unit = R.string.steps_distance_unit_km;
            } else {
                tvDistances.setText(String.format(Locale.getDefault(), "%.0f", item.distance*1000));
                unit = R.string.activity_steps_distance_unit_m;
            }
        }
        tvDistanceUnit.setText(unit);
        return itemView;
    }
}
