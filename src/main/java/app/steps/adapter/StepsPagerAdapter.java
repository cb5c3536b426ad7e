/*
 * Supplies a three-page fragment pager for steps. The constructor loads three localized titles,
 * and getCount follows the titles array. getItem builds a new fragment for each page: a steps
 * fragment, a week fragment and a month fragment. Each receives the 1-based page number.
 */
package app.steps.adapter;

import android.content.Context;

import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ui.StepsWeekFragment;
import app.ui.StepsFragment;
import app.ui.StepsMonthFragment;

import tw.com.pridador.imovementwatch.R;

/**
 * Three pages: steps, weekly report and monthly report. The title order must match the case order
 * in getItem.
 */
public class StepsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Its length sets getCount, so adding a page means growing this array and adding a case in
     * getItem together.
     */
    public String[] titles = new String[3];

    public StepsPagerAdapter(androidx.fragment.app.FragmentManager fm, Context context) {
        super(fm);
        int[] imageResId = new int[]{
                R.drawable.steps_tab1_selector,
                R.drawable.steps_tab2_selector,
                R.drawable.steps_tab3_selector
        };
        this.titles[0] = context.getResources().getString(R.string.steps_title);
        this.titles[1] = context.getResources().getString(R.string.steps_report_week);
        this.titles[2] = context.getResources().getString(R.string.steps_report_month);
    }

    @Override public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }

    @Override public int getCount() {
        return this.titles.length;
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        androidx.fragment.app.Fragment fragment = null;
        switch (position) {
            case 0:
                // Each page gets its 1-based number, e.g. position 1 passes 2 to
                // StepsWeekFragment.
                fragment = StepsFragment.newInstance(position + 1);
                break;
            case 1:
                fragment = StepsWeekFragment.newInstance(position + 1);
                break;
            case 2:
                fragment = StepsMonthFragment.newInstance(position + 1);
                break;
            default:
                // Positions outside 0..2 fall back to the steps fragment, still passing position +
                // 1.
                fragment = StepsFragment.newInstance(position + 1);
                break;
        }
        return fragment;
    }
}
