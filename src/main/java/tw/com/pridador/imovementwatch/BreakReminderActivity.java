/*
 * Hosts a three-tab pager from BreakReminderPagerAdapter for the record, weekly report and monthly
 * report pages, with paging passed false on MyViewPager. Each tab gets a custom TextView with an
 * icon above its text. onCreate sets firstResume so that the first onResume moves the selection to
 * tab 1 and back to tab 0.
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

import app.steps.adapter.BreakReminderPagerAdapter;
import app.ui.BreakReminderPageChangeListener;

import tw.com.pridador.imovementwatch.model.MyViewPager;

public class BreakReminderActivity extends AppCompatActivity {

    /**
     * Set true at the end of each onCreate and cleared by the onResume that follows, so the tab
     * round trip runs once per created instance.
     */
    public boolean firstResume = false;

    @Override
    public void onCreate(Bundle bundle) {
        TabLayout.Tab tabAt;
        super.onCreate(bundle);
        setContentView(R.layout.activity_viewpager_tab);
        MyViewPager viewPager = (MyViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new BreakReminderPagerAdapter(getSupportFragmentManager(), this));
        viewPager.setPagingEnabled(false);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager makes one tab per adapter page. The getTabAt calls below expect at
        // least three tabs, since a missing tab is null and setCustomView would then throw.
        tabLayout.setupWithViewPager(viewPager);
        TextView textView2 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        textView2.setText(R.string.br_record_title);
        // TextView.setTextSize takes sp, so each tab label is 11sp.
        float f2 = 11.0f;
        textView2.setTextSize(11.0f);
        Drawable drawable2 = getResources().getDrawable(R.drawable.break_reminder_tab1_selector);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to 40 by 40
        // pixels first; with empty bounds the icon would not show.
        drawable2.setBounds(0, 0, 40, 40);
        textView2.setCompoundDrawables(null, drawable2, null, null);
        textView2.setGravity(Gravity.CENTER);
        tabAt = tabLayout.getTabAt(0);
        tabAt.setCustomView(textView2);
        TextView textView3 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        textView3.setText(R.string.br_report_week);
        textView3.setTextSize(f2);
        Drawable drawable3 = getResources().getDrawable(R.drawable.steps_tab2_selector);
        drawable3.setBounds(0, 0, 40, 40);
        textView3.setCompoundDrawables(null, drawable3, null, null);
        textView3.setGravity(Gravity.CENTER);
        tabAt = tabLayout.getTabAt(1);
        tabAt.setCustomView(textView3);
        TextView textView4 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        textView4.setText(R.string.br_report_month);
        textView4.setTextSize(f2);
        Drawable drawable4 = getResources().getDrawable(R.drawable.steps_tab3_selector);
        drawable4.setBounds(0, 0, 40, 40);
        textView4.setCompoundDrawables(null, drawable4, null, null);
        textView4.setGravity(Gravity.CENTER);
        tabAt = tabLayout.getTabAt(2);
        tabAt.setCustomView(textView4);
        viewPager.addOnPageChangeListener(new BreakReminderPageChangeListener(this));
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // DISPLAY_SHOW_CUSTOM replaces all display flags, so home-as-up is enabled after it.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayHomeAsUpEnabled(true);

            ((TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title)).setText(R.string.br_record_title);
        }
        this.firstResume = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // TabLayout treats selecting the already-selected tab 0 only as a reselect, so tab 1 is
        // selected first. The pager then moves to page 1 and back, and
        // BreakReminderPageChangeListener sees page 0 newly selected.
        if (this.firstResume) {
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            tab.select();
            tab = tabLayout.getTabAt(0);
            tab.select();
            this.firstResume = false;
        }
    }
}
