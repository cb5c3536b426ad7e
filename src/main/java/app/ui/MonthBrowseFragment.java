/*
 * Hosts a paged report of break-reminder data that covers one calendar year at a time. onCreate
 * sets the range to the current year, and onCreateView hands that range to a ReportPagerAdapter as
 * page 0. A touch listener feeds the pager's touches to gestureDetector, whose swipe listener
 * moves both dates by a year and replaces that page. The options menu adds a share action that
 * saves the visible screen as a JPEG and offers it to other apps.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.steps.adapter.ReportPagerAdapter;

import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class MonthBrowseFragment extends androidx.fragment.app.Fragment
{
    public View rootView;

    public ReportPagerAdapter adapter;

    public ViewPager viewPager;

    public Calendar startDate;

    public Calendar endDate;

    /**
     * Shared with MonthTouchListener and MonthSwipeGestureListener; the swipe listener changes
     * startDate and endDate in place.
     */
    public GestureDetector gestureDetector = new GestureDetector(this.getContext(), new MonthSwipeGestureListener(this));

    /**
     * The page number is kept in the arguments bundle under ARG_PAGE.
     */
    public static MonthBrowseFragment newInstance(int page)
    {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        MonthBrowseFragment fragment = new MonthBrowseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments().getInt("ARG_PAGE");
        // Needed for onCreateOptionsMenu and onOptionsItemSelected below to be called.
        this.setHasOptionsMenu(true);

        this.startDate = Calendar.getInstance();
        // Month 0 is January, so this is 1 January of the current year at 00:00:00.
        this.startDate.set(startDate.get(Calendar.YEAR), 0, 1, 0, 0, 0);
        // The six-field set keeps the old milliseconds, so MILLISECOND is set on its own.
        this.startDate.set(Calendar.MILLISECOND, 0);
        this.endDate = Calendar.getInstance();
        // Month 11 is December. With millisecond 999 the range ends at the last instant of the
        // same year, which the inclusive BETWEEN in the swipe listener still counts.
        this.endDate.set(startDate.get(Calendar.YEAR), 11, 31, 23, 59, 59);
        this.endDate.set(Calendar.MILLISECOND, 999);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(tw.com.pridador.imovementwatch.R.layout.fragment_br_page2_3, container, false);

        androidx.fragment.app.FragmentActivity activity = getActivity();

        viewPager = rootView.findViewById(tw.com.pridador.imovementwatch.R.id.viewpager);
        adapter = new ReportPagerAdapter(activity, viewPager, getChildFragmentManager(), "month_br");
        viewPager.setAdapter(adapter);
        // Page 0 starts with the current year's range.
        adapter.addPage(0, startDate, endDate);

        viewPager.setOnTouchListener(new MonthTouchListener(this));

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(tw.com.pridador.imovementwatch.R.menu.menu_steps_page3, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case tw.com.pridador.imovementwatch.R.id.menu_share_month:
                // The bitmap takes the root view's size, so this must run after layout; a view
                // with width or height 0 makes createBitmap throw.
                Bitmap b = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                rootView.draw(canvas);
                try
                {
                    File file = AppUtils.createFile("S", ".jpg");
                    FileOutputStream ostream = new FileOutputStream(file);
                    // Quality 100 is the highest JPEG setting, and the stream is closed before the
                    // file is scanned and shared.
                    b.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                    ostream.close();

                    AppUtils.scanFile(getActivity().getApplicationContext(), file);

                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    startActivity(Intent.createChooser(shareIntent, ""));
                }
                catch (Exception e)
                {
                    // Any failure while writing or sharing is only printed, and the item still
                    // counts as handled.
                    e.printStackTrace();
                }
                break;
            default:
                // Unknown items return false so other handlers can process them.
                return false;
        }
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
