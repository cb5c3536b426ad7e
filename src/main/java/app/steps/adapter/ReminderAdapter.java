/*
 * Turns strings of the form "code;text" into rows. Each row shows a status image chosen by the
 * code, with the text beside it. Rows wrap the constructor's layout in a LinearLayout and are
 * bound again in full when recycled.
 */
package app.steps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tw.com.pridador.imovementwatch.R;

public class ReminderAdapter extends ArrayAdapter<String> {

    public int layoutResId;

    public ReminderAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        this.layoutResId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Every item is taken to be non-null, since it is split without a check.
        String item = getItem(position);

        if (view == null) {
            LinearLayout itemView = new LinearLayout(getContext());
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(layoutResId, itemView, true);
            view = itemView;
        }

        ImageView ivBoard = (ImageView) view.findViewById(R.id.ivReminders);
        TextView txtView = (TextView) view.findViewById(R.id.txtPeriod);

        // Items need a non-empty second field. For example, "1;08:00" gives code "1" and text
        // "08:00", while "1;" splits to a single element and values[1] then throws.
        String[] values = item.split(";");
        String period = values[0];

        // A switch on a String compares with equals, so the code must match exactly, with no
        // spaces.
        switch (period) {
            case "9":
                ivBoard.setImageResource(R.drawable.ic_no_data);
                break;
            case "0":
                ivBoard.setImageResource(R.drawable.reminders_green);
                break;
            case "2":
                ivBoard.setImageResource(R.drawable.reminders_off);
                break;
            case "3":
                ivBoard.setImageResource(R.drawable.reward_3hours);
                break;
            case "8":
                ivBoard.setImageResource(R.drawable.reward_8hours);
                break;
            case "1":
                ivBoard.setImageResource(R.drawable.reminders_red);
                break;
            default:
                // Any unlisted code shows the same no-data image as "9".
                ivBoard.setImageResource(R.drawable.ic_no_data);
                break;
        }

        // Only the second field is shown; anything after a second ';' is ignored.
        txtView.setText(values[1]);
        return view;
    }
}
