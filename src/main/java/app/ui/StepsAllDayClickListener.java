package app.ui;

import android.view.View;

import tw.com.pridador.imovementwatch.StepsAllDayActivity;

public class StepsAllDayClickListener implements View.OnClickListener {
	
	public final StepsAllDayActivity activity;
	public StepsAllDayClickListener(StepsAllDayActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick (View v)
	{
		// The selected date is passed to the picker before c() is called on that same picker.
		StepsAllDayActivity.getDatePickerOf(activity).a(StepsAllDayActivity.getSelectedDateOf(activity));
		StepsAllDayActivity.getDatePickerOf(activity).c();
	}

}
