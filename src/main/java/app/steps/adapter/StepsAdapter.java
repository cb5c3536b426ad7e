/*
 * Lists pedometer records and gives a row a month header when its month differs from the row
 * above; other rows use a plain layout. getFilter returns a StepsFilter, which keeps a full copy
 * in allItems and replaces visibleItems and the adapter's contents with each result. Each row
 * shows the day, time, weekday, step count and distance in miles or kilometres, following the app
 * unit system.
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

import app.util.AppUtils;

import app.data.PedometerRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tw.com.pridador.imovementwatch.R;

public class StepsAdapter extends ArrayAdapter<PedometerRecord> implements Filterable {
    public List<PedometerRecord> allItems;
    public List<PedometerRecord> visibleItems;

    public StepsAdapter(Context context, int textViewResourceId, List<PedometerRecord> Items) {
        super(context, textViewResourceId, Items);
        // allItems stays null until the first filtering pass copies this list into it.
        this.visibleItems = Items;
    }

    @Override
    public Filter getFilter() {
        return new StepsFilter(this);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 (header) is used for the first row or when the month string changes from the
        // previous row. getView makes the same choice, so a recycled view always has the matching
        // layout.
        return (position != 0 && getItem(position).getMonthString().equals(getItem(position - 1).getMonthString())) ? 1 : 0;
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
        // A layout is inflated only for a fresh view. A recycled convertView is reused as is,
        // because the list passes back only views of the same type.
        if (convertView == null) {
            itemView = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (position == 0) {
                viewType = 0;
            } else {
                viewType = getItem(position).getMonthString().equals(getItem(position - 1).getMonthString()) ? 1 : 0;
            }
            switch (viewType) {
                case 0:
                    inflater.inflate(R.layout.steps_item_with_header, itemView, true);
                    itemView.findViewById(R.id.item_with_header).setOnClickListener(new EmptyClickListener(this));
                    break;
                case 1:
                    inflater.inflate(R.layout.steps_item, itemView, true);
                    break;
            }
        } else {
            itemView = (LinearLayout) convertView;
        }
        // Only the header layout contains this id, so the null check sets the month text on header
        // rows only.
        TextView textView = (TextView) itemView.findViewById(R.id.item_with_header);
        if (textView != null) {
            textView.setText(item.getMonthString());
        }
        TextView txtDate = (TextView) itemView.findViewById(R.id.txtDate);
        TextView txtTime = (TextView) itemView.findViewById(R.id.txtTime);
        TextView txtWeek = (TextView) itemView.findViewById(R.id.txtWeek);
        TextView txtSteps = (TextView) itemView.findViewById(R.id.txtSteps);
        TextView txtDistances = (TextView) itemView.findViewById(R.id.txtDistances);
        txtDate.setText(item.getDayString());
        // item.date is used as epoch milliseconds and formatted in the default time zone. "EEEE"
        // gives the full weekday name in the default locale.
        txtTime.setText(new SimpleDateFormat("HH:mm").format(new Date(item.date)));
        txtWeek.setText(new SimpleDateFormat("EEEE").format(new Date(item.date)));
        txtSteps.setText(String.format("%d", item.steps));
        TextView txtDistancesUnit = (TextView) itemView.findViewById(R.id.txtDistancesUnit);
        int unitResId;
        // Any unit system other than "Imperial" shows item.distance as kilometres.
        if (AppUtils.getUnitSystem().equals("Imperial")) {
            txtDistances.setText(String.format("%.2f", item.getDistanceMiles()));
            unitResId = R.string.steps_distance_unit_mi;
        } else {
            txtDistances.setText(String.format("%.2f", item.distance));
            unitResId = R.string.steps_distance_unit_km;
        }
        txtDistancesUnit.setText(unitResId);
        return itemView;
    }
}
