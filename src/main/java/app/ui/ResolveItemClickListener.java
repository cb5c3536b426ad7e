/*
 * Returns the app the user picked to the caller. The clicked position indexes the same ResolveInfo
 * list the list view shows, and that entry's package name and activity name go back as the OK
 * result before AppsChooseActivity finishes.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import tw.com.pridador.imovementwatch.AppsChooseActivity;

public class ResolveItemClickListener implements AdapterView.OnItemClickListener
{
	public final AppsChooseActivity activity;
	public final List apps;

	public ResolveItemClickListener(AppsChooseActivity activity, List apps)
	{
		this.activity = activity;
		this.apps = apps;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position, long id)
	{
		ResolveInfo selectedApp = (ResolveInfo) apps.get(position);
		// This local shadows the activity field, which is why the field is reached through
		// this.activity below.
		ActivityInfo activity = selectedApp.activityInfo;
		Intent intent = new Intent();
		intent.putExtra("packageName", activity.applicationInfo.packageName);
		intent.putExtra("activityName", activity.name);
		this.activity.setResult(Activity.RESULT_OK, intent);
		this.activity.finish();
	}
}
