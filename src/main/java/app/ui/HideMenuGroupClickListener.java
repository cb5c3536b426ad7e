/*
 * Hides menu group group_1 when its view is clicked; SearchCloseListener makes the same group
 * visible again when the search view closes.
 */
package app.ui;

import android.view.Menu;
import android.view.View;

import tw.com.pridador.imovementwatch.R;

public class HideMenuGroupClickListener implements View.OnClickListener {

	public final Menu menu;

	public HideMenuGroupClickListener(StepsFragment host, Menu menu)
	{
		this.menu = menu;
	}

	@Override
	public void onClick (View v)
	{
		menu.setGroupVisible(R.id.group_1, false);
	}
}
