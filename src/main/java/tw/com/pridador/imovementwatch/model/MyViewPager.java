/*
 * Extends ViewPager with a public switch: while it is false, both touch hooks return false, so no
 * swipe is intercepted or handled and pages change only when code sets them.
 */
package tw.com.pridador.imovementwatch.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off; pages then change only through code (the tabs).
 */
public class MyViewPager extends ViewPager {
    public boolean pagingEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The check comes first, so while paging is off the superclass never sees the event and no
        // drag can begin.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
