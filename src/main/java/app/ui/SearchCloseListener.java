/*
 * Shows menu group group_1 again when the search view closes; returning false leaves the search
 * view's default close behavior in place.
 */
package app.ui;

import android.view.Menu;
import android.widget.SearchView;

import tw.com.pridador.imovementwatch.R;

public class SearchCloseListener implements SearchView.OnCloseListener {

	public final Menu menu;

    public SearchCloseListener(StepsFragment host, Menu menu)
	{
		this.menu = menu;
	}

	@Override
	public boolean onClose ()
	{
        menu.setGroupVisible(R.id.group_1, true);
		return false;
	}
}
