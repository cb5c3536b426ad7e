/*
 * Supplies a three-page fragment pager. The constructor loads three localized titles. getCount
 * follows the length of the titles array. getItem builds a new fragment for each request: a day
 * fragment for page 0, and a period fragment given "week" or "month" for pages 1 and 2.
 */
package app.steps.adapter;

import android.content.Context;

import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ui.StepsDayFragment;
import app.ui.StepsPeriodFragment;

import tw.com.pridador.imovementwatch.R;

/**
 * Three pages. The title order must match the case order in getItem.
 */
public class ActivityStepsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Its length sets getCount, so adding a page means growing this array and adding a matching
     * case in getItem.
     */
    public String[] titles = new String[3];

    public ActivityStepsPagerAdapter(androidx.fragment.app.FragmentManager fm, Context context) {
        super(fm);
        this.titles[0] = context.getResources().getString(R.string.activity_steps_button1);
        this.titles[1] = context.getResources().getString(R.string.activity_steps_button2);
        this.titles[2] = context.getResources().getString(R.string.activity_steps_button3);
    }

    @Override public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }

    @Override public int getCount() { return this.titles.length; }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        androidx.fragment.app.Fragment fragment = null;
        switch (position) {
            case 0:
                // position + 1 is always 1 here, since this case runs only for position 0.
                fragment = StepsDayFragment.newInstance(position + 1);
                break;
            case 1:
                fragment = StepsPeriodFragment.newInstance("week");
                break;
            case 2:
                fragment = StepsPeriodFragment.newInstance("month");
                break;
            default:
                // Any position outside 0..2 also gets a day fragment, with position + 1, so
                // position 5 passes 6.
                fragment = StepsDayFragment.newInstance(position + 1);
                break;
        }
        return fragment;
    }
}
