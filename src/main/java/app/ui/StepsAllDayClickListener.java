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
		// The selected date is passed to the picker before show() is called on that same picker.
		activity.getDatePicker().setDate(activity.getSelectedDate());
		activity.getDatePicker().show();
	}

}
