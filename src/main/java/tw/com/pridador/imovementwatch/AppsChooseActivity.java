/*
 * Lists in a grid the activities that answer the still-image camera intent. The same list goes to
 * the click listener, so a tapped position maps to the same ResolveInfo the adapter shows.
 */
package tw.com.pridador.imovementwatch;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.steps.adapter.AppAdapter;
import app.ui.ResolveItemClickListener;

import java.util.List;

public class AppsChooseActivity extends AppCompatActivity {
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_apps_choose);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      // setDisplayOptions replaces every display flag and clears the home-as-up flag set just
      // above, so it is set again after the custom view.
      actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
      actionBar.setCustomView(R.layout.actionbar);
      actionBar.setDisplayHomeAsUpEnabled(true);
      ((TextView)actionBar.getCustomView().findViewById(R.id.action_bar_title)).setText(R.string.title_activity_apps);
    } 
    GridView gridView = (GridView)findViewById(R.id.gv1);
    List<ResolveInfo> list = getPackageManager().queryIntentActivities(new Intent("android.media.action.STILL_IMAGE_CAMERA"), 0);
    gridView.setAdapter(new AppAdapter(this, R.layout.app_list_item, list));
    gridView.setOnItemClickListener(new ResolveItemClickListener(this, list));
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the home (up) item is handled, by going back; every other item gets the default
    // handling.
    if (item.getItemId() != android.R.id.home)
      return super.onOptionsItemSelected(item); 
    onBackPressed();
    return true;
  }
}
