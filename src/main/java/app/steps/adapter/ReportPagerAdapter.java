/*
 * Holds report pages in a table keyed by position and serves them to a ViewPager. Each page's
 * fragment type comes from periodType: "week", "month" or "week_br", with any other value giving a
 * break report. addPage stores a new page, and a negative position appends it. replacePage changes
 * a page's date range, removing the old fragment from the FragmentManager at once before building
 * the new one. Every change calls notifyDataSetChanged. getItemPosition returns POSITION_NONE for
 * the four report types, so the pager rebuilds those pages rather than keeping old ones.
 */
package app.steps.adapter;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ui.BreakReportFragment;
import app.ui.MonthChartFragment;
import app.ui.BreakWeekReportFragment;
import app.ui.WeekReportFragment;

import java.util.Calendar;
import java.util.Hashtable;

public class ReportPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * getCount is the table size, so keys are expected to run from 0 to size - 1 with no gaps;
     * getItem returns null for a missing key.
     */
    public Hashtable<Integer, ReportPage> fragments = new Hashtable<>();
    public String periodType;
    /**
     * Kept so that replacePage can commit the removal of a page's fragment itself.
     */
    public androidx.fragment.app.FragmentManager fragmentManager;

    private class ReportPage {
        public androidx.fragment.app.Fragment fragment;
    }

    public ReportPagerAdapter(final Context context, ViewPager pager, androidx.fragment.app.FragmentManager fm, String periodType) {
        super(fm);
        this.fragmentManager = fm;
        this.periodType = periodType;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    // report pages are recreated on every refresh, anything else keeps its place
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof WeekReportFragment) {
            return POSITION_NONE;
        }
        if (object instanceof MonthChartFragment) {
            return POSITION_NONE;
        }
        if (object instanceof BreakWeekReportFragment) {
            return POSITION_NONE;
        }
        if (object instanceof BreakReportFragment) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        if (!fragments.containsKey(position)) {
            return null;
        }
        return fragments.get(position).fragment;
    }

    /**
     * The position must already be in the table, since its entry is read without a check.
     */
    public void replacePage(int position, Calendar startDate, Calendar endDate) {
        fragmentManager.beginTransaction().detach(fragments.get(position).fragment);
        androidx.fragment.app.Fragment fragment = fragments.get(position).fragment;
        // remove the old page from the fragment manager now
        fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        // The entry is removed before addPage, so the new page takes the same key and the count
        // does not change.
        fragments.remove(position);
        addPage(position, startDate, endDate);
    }

    public void addPage(int position, Calendar startDate, Calendar endDate) {
        // A negative position means append: 0 for an empty table, otherwise the current size; e.g.
        // with pages at 0..2, a new page goes to 3.
        if (position < 0 && fragments.size() == 0) {
            position = 0;
        } else if (position < 0 && fragments.size() > 0) {
            position = fragments.size();
        }

        ReportPage page = new ReportPage();
        page.fragment = null;
        androidx.fragment.app.Fragment fragment = null;
        // periodType must be non-null here; any value other than the three listed builds a
        // BreakReportFragment.
        if (periodType.equals("week")) {
            fragment = WeekReportFragment.newInstance(startDate, endDate);
        } else if (periodType.equals("month")) {
            fragment = MonthChartFragment.newInstance(startDate, endDate);
        } else if (periodType.equals("week_br")) {
            fragment = BreakWeekReportFragment.newInstance(startDate, endDate);
        } else {
            fragment = BreakReportFragment.newInstance(startDate, endDate);
        }
        page.fragment = fragment;
        // An existing non-negative key is overwritten, and only replacePage removes the old
        // fragment from the manager first.
        fragments.put(position, page);
        // tell the pager that its pages changed
        notifyDataSetChanged();
    }
}
