/*
 * Filters the break reminder list by checking whether each item's date string contains the
 * lowercased constraint. Filter runs performFiltering off the UI thread, and that method always
 * searches the adapter's filteredItems snapshot. Successive constraints therefore narrow from the
 * full list, not from the previous result. publishResults then replaces the adapter's contents
 * with the matches.
 */
package app.steps.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import app.data.BreakReminder;

public class BreakReminderFilter extends Filter
{
    public final BreakReminderAdapter adapter;

    public BreakReminderFilter(BreakReminderAdapter adapter)
    {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint)
    {
        FilterResults filterResults = new FilterResults();
        final ArrayList<BreakReminder> results = new ArrayList<BreakReminder>();

        // The snapshot is taken only once, on the first pass, from whatever items holds at that
        // moment.
        if (BreakReminderAdapter.getFilteredItems(this.adapter) == null) {
            BreakReminderAdapter.setFilteredItems(this.adapter, new ArrayList<BreakReminder>(BreakReminderAdapter.getItems(this.adapter)));
        }

        if (constraint != null && constraint.length() != 0) {
            // Only the constraint is lowercased; date strings are compared as they are.
            constraint = constraint.toString().toLowerCase();
            for (int i = 0; i < BreakReminderAdapter.getFilteredItems(this.adapter).size(); i++)
            {
                final BreakReminder item = (BreakReminder) BreakReminderAdapter.getFilteredItems(this.adapter).get(i);

                String dateString = item.getDateString();
                // perform filtration
                if (dateString.contains(constraint))
                {
                    results.add(item);
                }
            }
            filterResults.count = results.size();
            filterResults.values = results;
        }
        else
        {
            // A null or empty constraint returns the snapshot list object itself, so the adapter's
            // items field then refers to that same list.
            filterResults.count = BreakReminderAdapter.getFilteredItems(this.adapter).size();
            filterResults.values = BreakReminderAdapter.getFilteredItems(this.adapter);
        }
        return filterResults;
    }

    /**
     * Notify about filtered list to ui
     * @param constraint text
     * @param results filtered result
     */
    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // update listview by filtered data list
        adapter.clear();
        // items is pointed at the result list, and addAll then loads those entries into the
        // adapter that clear just emptied.
        BreakReminderAdapter.setItems(adapter, (List<BreakReminder>) results.values);
        adapter.addAll(BreakReminderAdapter.getItems(adapter));

        // notify data changed
        adapter.notifyDataSetChanged();
    }
}
