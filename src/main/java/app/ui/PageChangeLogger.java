package app.ui;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

/**
 * Only onPageSelected does anything: it logs the position under the onPageSelected tag. The other
 * callbacks are empty.
 */
public class PageChangeLogger implements ViewPager.OnPageChangeListener {
    public PageChangeLogger(StepsWeekFragment fragment) {
    }

    public PageChangeLogger(WeekBrowseFragment weekBrowseFragment) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        Log.d("onPageSelected", "position:" + i);
    }
}
