/*
 * Hosts a paged report of break-reminder data for one calendar month at a time. onCreate sets the
 * range to the current month. onCreateView hands that range to a ReportPagerAdapter as page 0 and
 * attaches a page-change listener and a touch listener tied to gestureDetector. Its options menu
 * shares the visible screen as a JPEG.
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

public class WeekBrowseFragment extends androidx.fragment.app.Fragment
{
    public View rootView;

    public ViewPager viewPager;

    public ReportPagerAdapter adapter;

    public Calendar startDate;

    public Calendar endDate;

    /**
     * Built with a WeekSwipeGestureListener bound to this fragment; WeekTouchListener is attached
     * to the pager in onCreateView.
     */
    public GestureDetector gestureDetector = new GestureDetector(this.getContext(), new WeekSwipeGestureListener(this));

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments().getInt("ARG_PAGE");
        // Needed for the options menu callbacks below to be called.
        this.setHasOptionsMenu(true);
        this.startDate = Calendar.getInstance();
        // Start is the first day of the current month at 00:00:00.
        this.startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), 1, 0, 0, 0);
        // The six-field set leaves milliseconds unchanged, so MILLISECOND is zeroed separately.
        this.startDate.set(Calendar.MILLISECOND, 0);
        this.endDate = Calendar.getInstance();
        // The last day comes from getActualMaximum, so a 30-day month ends on day 30 and February
        // on day 28 or 29, each at 23:59:59.999.
        this.endDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
        this.endDate.set(Calendar.MILLISECOND, 999);
    }

    /**
     * onCreate calls getArguments() without a check, so the fragment must be created with
     * arguments, as this method does.
     */
    public static WeekBrowseFragment newInstance(int page)
    {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        WeekBrowseFragment fragment = new WeekBrowseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        rootView = inflater.inflate(
                tw.com.pridador.imovementwatch.R.layout.fragment_br_page2_3,
                container,
                false
        );

        androidx.fragment.app.FragmentActivity activity = getActivity();
        viewPager = rootView.findViewById(tw.com.pridador.imovementwatch.R.id.viewpager);

        // The "week_br" tag is what sets this adapter apart from the year browser's "month_br"
        // one.
        adapter = new ReportPagerAdapter(activity, viewPager, getChildFragmentManager(), "week_br");
        viewPager.setAdapter(adapter);
        adapter.addPage(0, startDate, endDate);

        viewPager.addOnPageChangeListener(new PageChangeLogger(this));
        viewPager.setOnTouchListener(new WeekTouchListener(this));

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(tw.com.pridador.imovementwatch.R.menu.menu_steps_page2, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case tw.com.pridador.imovementwatch.R.id.menu_share_week:
                // The share intent is created before the screenshot but only filled in after the
                // file is written.
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The bitmap takes the root view's size, so the view must already be laid out with
                // non-zero width and height.
                Bitmap b = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                rootView.draw(canvas);
                try
                {
                    File file = AppUtils.createFile("S", ".jpg");
                    FileOutputStream ostream = new FileOutputStream(file);
                    b.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                    // The stream is closed before the file is scanned and attached as
                    // EXTRA_STREAM.
                    ostream.close();

                    AppUtils.scanFile(getActivity().getApplicationContext(), file);

                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    startActivity(Intent.createChooser(shareIntent, ""));
                }
                catch (Exception e)
                {
                    // Write or share failures are only printed, and the item still returns true.
                    e.printStackTrace();
                }
                break;
            default:
                // Other items return false so other handlers may take them.
                return false;
        }
        return true;
    }
}
