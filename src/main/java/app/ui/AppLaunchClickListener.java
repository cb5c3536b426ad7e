/*
 * Starts the app behind a tapped launcher row and then closes the menu activity. The row position
 * indexes a list of ResolveInfo entries, and that entry's package and activity class name form an
 * explicit launcher intent.
 */
package app.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import tw.com.pridador.imovementwatch.GMenuActivity;

public class AppLaunchClickListener implements AdapterView.OnItemClickListener
{
    public final GMenuActivity activity;

    public final List apps;

    public AppLaunchClickListener(GMenuActivity activity, List apps)
    {
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id)
    {
        // The list is untyped, so each element must be a ResolveInfo or this cast throws.
        ResolveInfo res = (ResolveInfo) apps.get(position);

        // This local shadows the activity field, which is why the field is reached through
        // this.activity below.
        ActivityInfo activity = res.activityInfo;
        String pkgName = activity.applicationInfo.packageName;
        String clzName = activity.name;

        Intent startAppIntent = new Intent(Intent.ACTION_MAIN);
        startAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        startAppIntent.setClassName(pkgName, clzName);
        this.activity.startActivity(startAppIntent);
        this.activity.finish();
    }
}
