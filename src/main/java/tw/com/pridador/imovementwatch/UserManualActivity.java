/*
 * Shows the user manual menu: it picks one of four layouts from the model code and the long-term
 * camera checks in AppUtils, then wires every button in that layout to one shared listener. Mode 0
 * offers only a connect button. The other modes offer the quick-dial, find-phone, steps and SOS
 * buttons, and mode 3 adds a camera button.
 */
package tw.com.pridador.imovementwatch;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.util.AppUtils;

import app.ui.UserManualClickListener;

public class UserManualActivity extends AppCompatActivity
{

	public int manualMode;
	/**
	 * Created during field initialization, before onCreate runs, and set on every button this
	 * activity wires, so one instance handles all of their clicks.
	 */
	public View.OnClickListener manualClickListener = new UserManualClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		String modelCode = AppUtils.getModelCode();
		// A null model code gives mode 0, the connect layout with a single button. Otherwise the
		// AppUtils.isLongTermCameraAllowed() && AppUtils.hasLongTermCamera() test runs before the
		// "T" prefix test, so a model that passes both gets
		// mode 3, not 2.
		if (modelCode == null)
		{
			manualMode = 0;
		} else if (AppUtils.isLongTermCameraAllowed() && AppUtils.hasLongTermCamera())
		{
			manualMode = 3;
		} else if (modelCode.startsWith("T"))
		{
			manualMode = 2;
		} else
		{
			manualMode = 1;
		}

		// Each layout must contain the button ids looked up for its mode below: imbtnConnect for
		// mode 0, the four manual buttons for modes 1 to 3, and imbtnManualCamera for mode 3 only.
		setContentView(manualMode == 0 ? R.layout.activity_user_manual_connect
				: manualMode == 3 ? R.layout.activity_user_manual3
				: manualMode == 2 ? R.layout.activity_user_manual2
						: R.layout.activity_user_manual);

		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null)
		{

			// 16: show custom view
			supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			supportActionBar.setCustomView(R.layout.actionbar);
			// Up is enabled after setDisplayOptions because that call replaces all display flags
			// with custom-view only.
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			TextView textView = (TextView) supportActionBar.getCustomView()
					.findViewById(R.id.action_bar_title);
			textView.setText(R.string.title_activity_user_manual);

		}

		if (manualMode == 0)
		{
			ImageButton btnConnect = (ImageButton) findViewById(R.id.imbtnConnect);
			btnConnect.setOnClickListener(manualClickListener);
		} else
		{
			ImageButton imbtnManualQD = (ImageButton) findViewById(R.id.imbtnManualQD);
			ImageButton imbtnManualFP = (ImageButton) findViewById(R.id.imbtnManualFP);
			ImageButton imbtnManualSteps = (ImageButton) findViewById(R.id.imbtnManualSteps);
			ImageButton imbtnManualSOS = (ImageButton) findViewById(R.id.imbtnManualSOS);

			imbtnManualQD.setOnClickListener(manualClickListener);
			imbtnManualFP.setOnClickListener(manualClickListener);
			imbtnManualSteps.setOnClickListener(manualClickListener);
			imbtnManualSOS.setOnClickListener(manualClickListener);

			if (manualMode == 3)
			{
				ImageButton imbtnManualCamera = (ImageButton) findViewById(R.id.imbtnManualCamera);

				imbtnManualCamera.setOnClickListener(manualClickListener);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// The up arrow acts as Back and consumes the event; other items go to the superclass.
		if (id == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
