/*
 * Picks one of two help layouts from the model code, then fills it with text and images for the
 * feature named by the launching intent's data string. onCreate does all the work in one pass: it
 * picks the variant, inflates that layout, sets up the action bar, then switches on the key to
 * fill the views that layout provides. The only later interaction is the up arrow, which acts like
 * Back.
 */
package tw.com.pridador.imovementwatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.util.AppUtils;

import app.ui.CameraFailedClickListener;
import app.ui.CameraNewClickListener;

/**
 * Shows a two-part help page for one watch feature. The intent's data string picks the feature,
 * and the model code from AppUtils.getModelCode() picks the layout.
 */
public class UserGuideActivity extends AppCompatActivity
{

	public String guideKey;
	/**
	 * 2 when the model code starts with "T", otherwise 1, including when the model code is null;
	 * it decides both the layout and which switch below fills it.
	 */
	public int layoutVariant;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String modelCode = AppUtils.getModelCode();

		if (modelCode != null && modelCode.startsWith("T"))
		{
			layoutVariant = 2;
		} else
		{
			layoutVariant = 1;
		}

		// The view lookups below depend on this choice: variant 2's layout must provide two text
		// views and two image views, variant 1's only textView1.
		setContentView(layoutVariant == 2 ? R.layout.activity_user_guide2
				: R.layout.activity_user_guide);

		Intent intent = getIntent();
		guideKey = intent.getDataString();

		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null)
		{

			// 16: show custom view
			supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			supportActionBar.setCustomView(R.layout.actionbar);
			// setDisplayOptions above replaces every display flag with custom-view only, so the up
			// arrow is enabled after it; swapping the two calls would clear the arrow again.
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			TextView textView = (TextView) supportActionBar.getCustomView()
					.findViewById(R.id.action_bar_title);
			textView.setText(R.string.user_guide);

		}

		if (layoutVariant == 2)
		{
			// Model:2
			TextView textView = (TextView) findViewById(R.id.textView1);
			TextView textView2 = (TextView) findViewById(R.id.textView2);

			ImageView imageView = (ImageView) findViewById(R.id.imageView1);
			ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);

			switch (guideKey)
			{
			// The four gesture features share a first pair showing the wake-up text and image, and
			// differ only in the second pair.
			case "steps":
				textView.setText(getString(R.string.user_guide2_wakeup));
				imageView.setImageResource(R.drawable.user_guide2_wakeup);
				textView2.setText(getString(R.string.user_guide2_steps));
				imageView2.setImageResource(R.drawable.user_guide2_steps);
				break;
			case "quick_dial":
				textView.setText(getString(R.string.user_guide2_wakeup));
				imageView.setImageResource(R.drawable.user_guide2_wakeup);
				textView2.setText(getString(R.string.user_guide2_qd));
				imageView2.setImageResource(R.drawable.user_guide2_speeddial2);
				break;
			case "find_phone":
				textView.setText(getString(R.string.user_guide2_wakeup));
				imageView.setImageResource(R.drawable.user_guide2_wakeup);
				textView2.setText(getString(R.string.user_guide2_fp));
				imageView2.setImageResource(R.drawable.user_guide2_findmyphone);
				break;
			case "sos":
				textView.setText(getString(R.string.user_guide2_wakeup));
				imageView.setImageResource(R.drawable.user_guide2_wakeup);
				textView2.setText(getString(R.string.user_guide2_sos));
				imageView2.setImageResource(R.drawable.user_guide2_sos);
				break;
			case "camera":
				textView.setText(getString(R.string.user_guide2_camera_a));

				// Camera has no first picture, so the image view is removed from the layout and
				// takes no space, rather than being left blank.
				imageView.setVisibility(View.GONE);

				textView2.setText(getString(R.string.user_guide2_camera_b));
				imageView2.setImageResource(R.drawable.user_guide2_takephoto);
				break;

			case "camera_failed":
				textView.setText(getString(R.string.ug_camera_new));
				imageView.setImageResource(R.drawable.manual_findphone);
				// Only this key makes the images clickable, each with its own listener that is
				// given this activity.
				imageView.setOnClickListener(new CameraNewClickListener(this));

				textView2.setText(getString(R.string.ug_camera_failed));
				imageView2.setImageResource(R.drawable.manual_findphone);
				imageView2.setOnClickListener(new CameraFailedClickListener(this));
				break;

			}
		} else
		{
			// Model:1

			TextView textView = (TextView) findViewById(R.id.textView1);

			switch (guideKey)
			{
			// Keys with no case here, such as camera_failed, leave textView1 with whatever text
			// the layout set.
			case "steps":
				textView.setText(R.string.user_guide_steps_a);
				break;
			case "quick_dial":
				// Two strings share one view, separated by a blank line, so parts a and b show as
				// a, an empty line, then b; steps has only one part.
				textView.setText(getString(R.string.user_guide_qd_a) + "\n\n"
						+ getString(R.string.user_guide_qd_b));
				break;
			case "find_phone":
				textView.setText(getString(R.string.user_guide_fp_a) + "\n\n"
						+ getString(R.string.user_guide_fp_b));
				break;
			case "sos":
				textView.setText(getString(R.string.user_guide_sos_a) + "\n\n"
						+ getString(R.string.user_guide_sos_b));
				break;
			case "camera":
				textView.setText(getString(R.string.user_guide_camera_a) + "\n\n"
						+ getString(R.string.user_guide_camera_b));
				break;
			}

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// The up arrow goes back like the system Back button and the event is consumed; other
		// items go to the superclass.
		if (id == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
