package app.ui;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

/**
 * Only b(int) does anything: it logs the position under the onPageSelected tag. The other
 * callbacks are empty.
 */
public class PageChangeLogger implements ViewPager.f_2 {
    public PageChangeLogger(PagerFragment pagerFragment) {
    }

    @Override
    public void a(int i) {

    }

    @Override
    public void a(int i, float v, int i1) {

    }

    @Override
    public void b(int i) {
        Log.d("onPageSelected", "position:" + i);
    }
}
