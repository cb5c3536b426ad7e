package app.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.data.BreakReminder;
import app.data.BreakReminderDao;
import app.steps.adapter.BreakReminderAdapter;
import tw.com.pridador.imovementwatch.R;

/**
 * First page of the break-reminder record screen: one row per stored day, newest first. A row
 * opens that day's hours in BreakReminderItemActivity.
 */
public class BreakReminderFragment extends Fragment {

    public ListView listView;
    public BreakReminderAdapter adapter;
    /**
     * Kept in the adapter's order, since the click listener indexes it by list position.
     */
    public List<BreakReminder> records;

    /**
     * Argument key for the page number.
     */
    private static final String ARG_PAGE = "ARG_PAGE";

    public static BreakReminderFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        BreakReminderFragment fragment = new BreakReminderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_break_reminder, container, false);

        listView = (ListView) rootView.findViewById(R.id.listBreakReminder);
        listView.setOnItemClickListener(new BreakReminderItemClickListener(this));

        loadRecords();
        return rootView;
    }

    /**
     * Reads every break_reminder row, newest day first, and shows them through a new adapter.
     */
    public final void loadRecords() {
        records = new ArrayList<BreakReminder>();
        BreakReminderDao dao = new BreakReminderDao(getActivity());
        Cursor cursor = dao.database.query("break_reminder",
                null, null, null, null, null, "_date desc", null);
        while (cursor.moveToNext()) {
            records.add(dao.readReminder(cursor));
        }
        cursor.close();
        dao.database.close();

        adapter = new BreakReminderAdapter(getActivity(), R.layout.break_reminder_item, records);
        listView.setAdapter(adapter);
    }
}
