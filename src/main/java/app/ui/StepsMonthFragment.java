/*
 * Shows a one-year steps report in a ViewPager and can share a snapshot of it. onCreate sets
 * startDate and endDate to cover the current year, and onCreateView hands those Calendars to a
 * ReportPagerAdapter page. Touches on the pager go through StepsMonthTouchListener into
 * gestureDetector, whose StepsMonthSwipeListener shifts both dates by a year and replaces the
 * page. The share menu item renders the root view to a JPEG file and offers it through a chooser.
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

import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import tw.com.pridador.imovementwatch.R;

public class StepsMonthFragment extends androidx.fragment.app.Fragment
{
	public View rootView;
	/**
	 * Fed by StepsMonthTouchListener, so flings on the pager reach StepsMonthSwipeListener.
	 */
	public GestureDetector gestureDetector = new GestureDetector(getContext(),
		new StepsMonthSwipeListener(this));
	public ViewPager viewPager;
	public ReportPagerAdapter pagerAdapter;

	/**
	 * Inclusive bounds of the year shown, shared by reference with the pager adapter and the swipe
	 * listener.
	 */
	public Calendar startDate, endDate;

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		int arg_page = getArguments().getInt("ARG_PAGE");

		setHasOptionsMenu(true);
		startDate = Calendar.getInstance();
		// Calendar months start at 0, so this is 1 January 00:00:00 of the current year. set
		// leaves milliseconds alone, so they are cleared next.
		startDate.set(startDate.get(Calendar.YEAR),
			0,
			1,
			0,
			0,
			0);
		startDate.set(Calendar.MILLISECOND,
			0);
		endDate = Calendar.getInstance();
		// Month 11, day 31, 23:59:59.999 in the start's year, so an inclusive BETWEEN covers the
		// whole year.
		endDate.set(startDate.get(Calendar.YEAR),
			11,
			31,
			23,
			59,
			59);
		endDate.set(Calendar.MILLISECOND,
			999);
	}

	@Override
	public void setUserVisibleHint(final boolean visible)
	{
		super.setUserVisibleHint(visible);
	}

	/**
	 * Stores the section number as ARG_PAGE, the key onCreate reads.
	 */
	public static StepsMonthFragment newInstance(int sectionNumber)
	{
		Bundle args = new Bundle();
		args.putInt("ARG_PAGE",
			sectionNumber);
		StepsMonthFragment fragment = new StepsMonthFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView =
			inflater.inflate(R.layout.fragment_steps_page3, container, false);

		androidx.fragment.app.FragmentActivity activity = getActivity();

		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		pagerAdapter = new ReportPagerAdapter(activity,
			this.viewPager,
			getChildFragmentManager(),
			"month");
		viewPager.setAdapter(pagerAdapter);
		// The adapter gets these same Calendar objects, which StepsMonthSwipeListener changes in place
		// before replacing the page.
		pagerAdapter.addPage(0,
			startDate,
			endDate);

		viewPager.setOnTouchListener(new
								StepsMonthTouchListener(this));

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_steps_page3,
			menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		boolean result = false;

		switch (item.getItemId())
		{
			case R.id.menu_share_month:
				// The bitmap takes the root view's current size. It is painted white first, so
				// areas the view leaves transparent come out white in the JPEG.
				Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(),
					rootView.getHeight(),
					Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);

				canvas.drawColor(Color.WHITE);

				// Draw the view into the bitmap
				rootView.draw(canvas);

				FileOutputStream fos = null;
				try
				{
					// The file is written at JPEG quality 100, closed, and passed to
					// AppUtils.scanFile before the share intent points at it by file Uri.
					File n = AppUtils.createFile("S",
						".jpg");
					fos = new FileOutputStream(n);
					bitmap.compress(Bitmap.CompressFormat.JPEG,
						100,
						fos);
					fos.close();
					AppUtils.scanFile(getActivity()
							.getApplicationContext(),
						n);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/jpeg");

					intent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(n));

					startActivity(Intent.createChooser(intent,
						""));
				}
				catch (Exception e)
				{
					// A failure while writing or sharing is only printed, and the menu item still
					// counts as handled.
					e.printStackTrace();
				}

				result = true;
				break;

		}
		return result;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
