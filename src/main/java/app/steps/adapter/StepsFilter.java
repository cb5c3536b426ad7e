/*
 * Filters a StepsAdapter by matching the query as a substring of each record's date string. On
 * first use it copies visibleItems into allItems, so every later query searches the full set
 * rather than the last result. A null or empty query restores all items.
 */
package app.steps.adapter;

import android.widget.Filter;

import app.data.PedometerRecord;

import java.util.ArrayList;
import java.util.List;

public class StepsFilter extends Filter {
    public final StepsAdapter adapter;

    public StepsFilter(StepsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence charSequence) {
        FilterResults filterResults = new FilterResults();
        List matches = new ArrayList();
        if (this.adapter.allItems == null) {
            // The copy is made only once; later results replace visibleItems but never shrink this
            // search base.
            this.adapter.allItems = new ArrayList(this.adapter.visibleItems);
        }
        if (charSequence == null || charSequence.length() == 0) {
            filterResults.count = this.adapter.allItems.size();
            filterResults.values = this.adapter.allItems;
        } else {
            // The query is lowercased but getDateString() is compared as returned, so matching
            // ignores case only if that text is lowercase too.
            String query = charSequence.toString().toLowerCase();
            for (int i = 0; i < this.adapter.allItems.size(); i++) {
                PedometerRecord record = this.adapter.allItems.get(i);
                if (record.getDateString().contains(query)) {
                    matches.add(record);
                }
            }
            filterResults.count = matches.size();
            filterResults.values = matches;
        }
        return filterResults;
    }

    @Override
    public void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // The adapter's own list is emptied and refilled from the result, while allItems, a
        // separate list, is left intact for the next query.
        this.adapter.clear();
        this.adapter.visibleItems = (List) filterResults.values;
        this.adapter.addAll(this.adapter.visibleItems);
        this.adapter.notifyDataSetChanged();
    }
}
