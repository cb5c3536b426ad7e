package app.steps.adapter;

import android.content.Context;

import b.j.a.w;

import app.ui.BreakReminderFragment;
import app.ui.MonthBrowseFragment;
import app.ui.WeekBrowseFragment;

import tw.com.pridador.imovementwatch.R;

/**
 * Three pages: break record, weekly report and monthly report. The title order must match the case
 * order in c.
 */
public class RecordPagerAdapter extends w {

    public String[] titles = new String[3];

    public RecordPagerAdapter(b.j.a.m fm, Context context) {
        super(fm);
        this.titles[0] = context.getResources().getString(R.string.br_record_title);
        this.titles[1] = context.getResources().getString(R.string.br_report_week);
        this.titles[2] = context.getResources().getString(R.string.br_report_month);
    }

    /**
     * Positions outside 0..2 throw ArrayIndexOutOfBoundsException.
     */
    @Override public CharSequence a(int position) {
        return this.titles[position];
    }

    @Override public int a() { return this.titles.length; }

    @Override public b.j.a.g_2 c(int position) {
        b.j.a.g_2 fragment = null;
        switch (position) {
            // Fragments receive a one-based page number. Unknown positions fall back to the record
            // page.
            case 0:
                fragment = BreakReminderFragment.newInstance(position + 1);
                break;
            case 1:
                fragment = WeekBrowseFragment.newInstance(position + 1);
                break;
            case 2:
                fragment = MonthBrowseFragment.newInstance(position + 1);
                break;
            default:
                fragment = BreakReminderFragment.newInstance(position + 1);
                break;
        }
        return fragment;
    }
}
