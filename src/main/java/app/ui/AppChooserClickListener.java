/*
 * Handles a tap on an app-shortcut row by recording the tapped position on the host fragment and
 * opening the app picker activity for a result.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import tw.com.pridador.imovementwatch.AppsChooseActivity;

public class AppChooserClickListener implements AdapterView.OnItemClickListener {

	public final AppShortcutsFragment host;

	public AppChooserClickListener(AppShortcutsFragment host)
	{
		this.host = host;
	}

	@Override
	public void onItemClick (AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		// The position is kept on the host, because the picker's result reaches the host and not
		// this listener.
		host.selectedIndex = arg2;
        Intent intent = new Intent(host.activity, AppsChooseActivity.class);
        // Request code 7 comes back to the host's onActivityResult along with the picked result.
        host.startActivityForResult(intent, 7);
	}
}
