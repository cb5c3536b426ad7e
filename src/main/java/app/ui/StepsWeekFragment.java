/*
 * Shows a month of step data in a ViewPager and lets the user share the page as an image. onCreate
 * sets startDate and endDate to the current month. onCreateView passes that range to a
 * ReportPagerAdapter in "week" mode as page 0. StepsWeekSwipeListener later shifts the range and
 * replaces that page. The share menu item renders the whole root view to a JPEG file and offers it
 * through a system chooser.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import tw.com.pridador.imovementwatch.R;

/**
 * Step report page whose startDate and endDate hold one month as inclusive millisecond bounds;
 * StepsWeekSwipeListener moves them.
 */
public class StepsWeekFragment extends androidx.fragment.app.Fragment {

    public Calendar startDate;
    public Calendar endDate;

    /**
     * The adapter through which the swipe listener replaces page 0 with a new month range.
     */
    public ReportPagerAdapter adapter;

    public ViewPager pager;
    public View rootView;
    public GestureDetector gestureDetector = new GestureDetector(getContext(), new StepsWeekSwipeListener(this));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt("ARG_PAGE");
        setHasOptionsMenu(true);

        startDate = Calendar.getInstance();
        // Calendar.set with six fields leaves the milliseconds untouched, so MILLISECOND is reset
        // to 0 separately.
        startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), 1, 0, 0, 0);
        startDate.set(Calendar.MILLISECOND, 0);

        endDate = Calendar.getInstance();
        // Uses startDate's year and month with that month's last day, so a 30-day month ends on
        // day 30 at 23:59:59.999.
        endDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
        endDate.set(Calendar.MILLISECOND, 999);

    }

    public static StepsWeekFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        StepsWeekFragment fragment = new StepsWeekFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_steps_page2, container, false);

        androidx.fragment.app.FragmentActivity activity = getActivity();

        pager = (ViewPager) rootView.findViewById(R.id.viewpager);
        adapter = new ReportPagerAdapter(activity, pager, getChildFragmentManager(), "week");
        pager.setAdapter(adapter);
        // The initial month becomes page 0, the page the swipe listener later replaces.
        adapter.addPage(0, startDate, endDate);

        pager.addOnPageChangeListener(new PageChangeLogger(this));
        pager.setOnTouchListener(new DragTouchListener(this));
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_steps_page2, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn = false;
        if(item.getItemId() == R.id.menu_share_week) {
            final Intent intent = new Intent(Intent.ACTION_SEND);

            Bitmap b =  Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            // JPEG has no alpha channel, so the canvas is filled white first and transparent parts
            // of the view come out white rather than black.
            canvas.drawColor(Color.WHITE);
            rootView.draw(canvas);

            try
            {
                File png = app.util.AppUtils.createFile("S", ".jpg");
                FileOutputStream out = new FileOutputStream(png);
                b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                app.util.AppUtils.scanFile(getActivity().getApplicationContext(), png);

                intent.setType("image/jpeg");
                // After scanFile runs, the image is attached as a file URI in EXTRA_STREAM with a
                // JPEG type.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png));
                startActivity(Intent.createChooser(intent, ""));
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
            // Any exception while writing or sharing is only printed, and the item is still
            // reported as handled.
            rtn = true;
        }
        return rtn;
    }
}
