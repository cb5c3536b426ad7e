/*
 * Supplies a three-page fragment pager for break reminders. The constructor loads three localized
 * titles. getCount follows the titles array. getItem builds a new fragment for each page: a break
 * record fragment, a week browse fragment and a month browse fragment. Each receives the 1-based
 * page number.
 */
package app.steps.adapter;

import android.content.Context;

import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ui.BreakReminderFragment;
import app.ui.MonthBrowseFragment;
import app.ui.WeekBrowseFragment;

import tw.com.pridador.imovementwatch.R;

/**
 * Three pages: break record, weekly report and monthly report. The title order must match the case
 * order in getItem.
 */
public class BreakReminderPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Its length sets getCount, so pages are added by growing this array and adding a case in
     * getItem together.
     */
    public String[] titles = new String[3];

    public BreakReminderPagerAdapter(androidx.fragment.app.FragmentManager fm, Context context) {
        super(fm);
        this.titles[0] = context.getResources().getString(R.string.br_record_title);
        this.titles[1] = context.getResources().getString(R.string.br_report_week);
        this.titles[2] = context.getResources().getString(R.string.br_report_month);
    }

    @Override public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }

    @Override public int getCount() { return this.titles.length; }

    @Override public androidx.fragment.app.Fragment getItem(int position) {
        androidx.fragment.app.Fragment fragment = null;
        switch (position) {
            case 0:
                // Each fragment receives its 1-based page number, e.g. position 2 passes 3 to
                // MonthBrowseFragment.
                fragment = BreakReminderFragment.newInstance(position + 1);
                break;
            case 1:
                fragment = WeekBrowseFragment.newInstance(position + 1);
                break;
            case 2:
                fragment = MonthBrowseFragment.newInstance(position + 1);
                break;
            default:
                // Positions outside 0..2 fall back to a break record fragment, still passing
                // position + 1.
                fragment = BreakReminderFragment.newInstance(position + 1);
                break;
        }
        return fragment;
    }
}
