/*
 * Shows steps data as three tabs (steps, weekly report, monthly report) over a MyViewPager fed by
 * StepsPagerAdapter. Each tab header is a custom TextView with an icon above its label. tabsReady
 * is set at the end of onCreate and used up by the first onResume. That onResume selects tab 1 and
 * then tab 0, so the page-change listener sees a selection of the first page.
 */
package tw.com.pridador.imovementwatch;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import app.ui.StepsPageChangeListener;
import app.steps.adapter.StepsPagerAdapter;

import tw.com.pridador.imovementwatch.model.MyViewPager;

public class StepsActivity extends AppCompatActivity

{
    private static final String TAG = StepsActivity.class.getSimpleName ();
    /**
     * true only between the end of onCreate and the following onResume.
     */
    public boolean tabsReady = false;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_viewpager_tab);
        MyViewPager vpPager = this.findViewById (R.id.viewpager);
        StepsPagerAdapter adapter = new StepsPagerAdapter (this.getSupportFragmentManager (), this);

        vpPager.setAdapter (adapter);
        vpPager.setPagingEnabled (false);
        TabLayout tabLayout = findViewById (R.id.tabs);

        // Creates one tab per adapter page. The getTabAt(0..2) calls below expect at least three
        // pages; a missing tab returns null and the setCustomView call would throw.
        tabLayout.setupWithViewPager (vpPager);

        // Inflated with no parent, so layout params on custom_tab's root are not applied.
        // setTextSize(11) is in sp.
        TextView tabview1 = (TextView) LayoutInflater.from (this).inflate (R.layout.custom_tab, null);
        tabview1.setText (R.string.steps_title);
        tabview1.setTextSize (11);
        Drawable tabIcon1 = getResources ().getDrawable (R.drawable.steps_tab1_selector);
        // setCompoundDrawables draws with the bounds given here, 40×40 pixels, unlike the
        // intrinsic-bounds variant, which would size the icon itself.
        tabIcon1.setBounds (0, 0, 40, 40);
        tabview1.setCompoundDrawables (null, tabIcon1, null, null);
        tabview1.setGravity (Gravity.CENTER);
        TabLayout.Tab tab1 = tabLayout.getTabAt (0);
        tab1.setCustomView(tabview1);

        TextView tabview2 = (TextView) LayoutInflater.from (this).inflate (R.layout.custom_tab, null);
        tabview2.setText (R.string.steps_report_week);
        tabview2.setTextSize (11);
        Drawable tabIcon2 = getResources ().getDrawable (R.drawable.steps_tab2_selector);
        tabIcon2.setBounds (0, 0, 40, 40);
        tabview2.setCompoundDrawables (null, tabIcon2, null, null);
        tabview2.setGravity (Gravity.CENTER);
        TabLayout.Tab tab2 = tabLayout.getTabAt (1);
        tab2.setCustomView(tabview2);

        TextView tabview3 = (TextView) LayoutInflater.from (this).inflate (R.layout.custom_tab, null);
        tabview3.setText (R.string.steps_report_month);
        tabview3.setTextSize (11);
        Drawable tabIcon3 = getResources ().getDrawable (R.drawable.steps_tab3_selector);
        tabIcon3.setBounds (0, 0, 40, 40);
        tabview3.setCompoundDrawables (null, tabIcon3, null, null);
        tabview3.setGravity (Gravity.CENTER);
        TabLayout.Tab tab3 = tabLayout.getTabAt (2);
        tab3.setCustomView(tabview3);

        // Added after the tabs are built, so the tab selection in onResume reaches this listener.
        vpPager.addOnPageChangeListener (new StepsPageChangeListener (this));

        ActionBar actionBar = this.getSupportActionBar ();
        if (actionBar != null) {
            // 16: show custom view
            actionBar.setDisplayOptions (ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView (R.layout.actionbar);
            actionBar.setDisplayHomeAsUpEnabled (true);
            ((TextView) actionBar.getCustomView ().findViewById (R.id.action_bar_title)).setText (R.string.steps_title);
        }

        this.tabsReady = true;
    }

    @Override
    public void onResume()
    {
        super.onResume ();

        // Selecting tab 1 and then tab 0 moves the pager away from page 0 and back. The listener
        // then gets a selection of page 0 even though that page was already current. This happens
        // only after a fresh onCreate; later resumes keep the current tab.
        if (this.tabsReady) {
            TabLayout tabLayout = this.findViewById (R.id.tabs);
            tabLayout.getTabAt (1).select();
            tabLayout.getTabAt (0).select();
        }
        // Cleared on every resume, so only the first resume after onCreate repeats the selection.
        this.tabsReady = false;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId ()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected (item);
    }
}
