/*
 * Lists BreakReminder records as rows showing the day, the weekday name and a count of marked
 * hours. A month header is added above the first row of each month. One of two layouts is chosen
 * by comparing each item's month string with that of the item before it. getItemViewType repeats
 * the same comparison, so the list only recycles a convertView into a row of the same layout.
 * Filtering goes to BreakReminderFilter, which reads and replaces items and filteredItems through
 * the static accessors.
 */
package app.steps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

import app.data.BreakReminder;
import app.data.BreakReminderAlarm;

public class BreakReminderAdapter extends ArrayAdapter<BreakReminder> implements Filterable {
    /**
     * The list most recently shown; publishResults points it at each filter result.
     */
    public List<BreakReminder> items;
    /**
     * Null until the first filter pass, which copies items into it as the unfiltered source for
     * every later pass.
     */
    public List<BreakReminder> filteredItems;

    public BreakReminderAdapter(Context ctx, int txtViewResourceId, List<BreakReminder> objects) {
        super(ctx, txtViewResourceId, objects);
        items = objects;
    }

    /**
     * Static accessors let BreakReminderFilter read and replace items and filteredItems.
     */
    public static List getItems(BreakReminderAdapter adapter)
    {
        return adapter.items;
    }

    public static List setItems(BreakReminderAdapter adapter, List items)
    {
        // Returns the value just assigned, which is the list passed in.
        return adapter.items = items;
    }

    public static List getFilteredItems(BreakReminderAdapter adapter)
    {
        return adapter.filteredItems;
    }

    public static List setFilteredItems(BreakReminderAdapter adapter, List filteredItems)
    {
        return adapter.filteredItems = filteredItems;
    }

    @Override
    public Filter getFilter() {
        return new BreakReminderFilter(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BreakReminder breakReminder = getItem(position);
        LinearLayout itemLayout = null;

        if (convertView == null) {
            itemLayout = new LinearLayout(getContext());
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Position 0 always gets a header. A later row gets one only when its month string
            // differs from the row above, e.g. the first row of a new month after the last row of
            // the previous month.
            boolean displayHeader = true;
            if (position != 0) {
                BreakReminder b0 = getItem(position);
                BreakReminder b1 = getItem(position - 1);
                String m0 = b0.getMonthString();
                String m1 = b1.getMonthString();
                displayHeader = !m0.equals(m1);
            }
            int type = displayHeader ? 0 : 1;
            switch (type) {
                case 0: // item with header
                    // Inflated into itemLayout with attachToRoot true, so the row is the
                    // LinearLayout wrapper; this is why the else branch can cast convertView back
                    // to LinearLayout.
                    vi.inflate(R.layout.break_reminder_item_with_header, itemLayout, true);
                    break;
                case 1: // item
                    vi.inflate(R.layout.break_reminder_item, itemLayout, true);
                    break;
            }
        } else {
            // The reused view is taken to have this position's layout, because getItemViewType and
            // getViewTypeCount let the list recycle only within one type.
            itemLayout = (LinearLayout) convertView;
        }

        TextView headerTxtView = (TextView) itemLayout.findViewById(R.id.item_with_header);
        // Only the header layout contains this view; in plain rows the lookup returns null and the
        // header step is skipped.
        if (headerTxtView != null) {
            headerTxtView.setText(breakReminder.getMonthString());
            headerTxtView.setOnClickListener(new HeaderClickListener(this));
        }

        TextView txtDate = (TextView) itemLayout.findViewById(R.id.txtDate);
        TextView txtWeek = (TextView) itemLayout.findViewById(R.id.txtWeek);
        TextView txtRecord = (TextView) itemLayout.findViewById(R.id.txtRecord);

        txtDate.setText(breakReminder.getDayString());
        // Weekday name in the default locale, with the item's date read as epoch milliseconds.
        txtWeek.setText(new SimpleDateFormat("EEEE").format(new Date(breakReminder.date)));
        // A localized label followed by the number of hours that
        // BreakReminderAlarm.countMarkedHours counts in hourLevels.
        txtRecord.setText(MyApplication.getAppString(R.string.br_record_summary) + BreakReminderAlarm.countMarkedHours(breakReminder.hourLevels));

        return itemLayout;
    }

    @Override
    public int getItemViewType(int position) {
        boolean displayHeader = true;
        if (position != 0) {
            BreakReminder b0 = getItem(position);
            BreakReminder b1 = getItem(position - 1);
            String m0 = b0.getMonthString();
            String m1 = b1.getMonthString();
            displayHeader = !m0.equals(m1);
        }
        // Type 0 is a row with a header and type 1 a plain row, matching the switch in getView.
        if (displayHeader) return 0;
        else return 1;
    }

    @Override
    public int getViewTypeCount() {
        // One type for each of the two layouts; getItemViewType returns only 0 or 1.
        return 2;
    }
}
