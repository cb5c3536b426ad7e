/*
 * Robolectric tests of the GMenu launcher screen, its app chooser and its slot settings, over apps
 * that installApps adds to the shadow package manager. GMenuActivity shows apps in a grid whose
 * positions map to 1-based stored slots ref_key_myPackageN and ref_key_myAppNameN, and a tap
 * launches that component and closes the menu. With a watch connected, the menu writes to it on
 * opening and undoes that on pause. The last test checks that with fewer than five launcher apps
 * the menu grid and the AppShortcutsFragment list agree, before and after the settings are
 * cleared.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.data.SettingsStore;
import app.ui.AppShortcutsFragment;
import testing.FakeWatch;

@RunWith(RobolectricTestRunner.class)
public class GMenuActivityTest {

    /** Installs apps whose activity answers the given action (and category, if any). */
    public static void installApps(String prefix, int count, String action, String category) {
        // Starts from a fresh app first, so this must be called before anything else is set up in
        // a test.
        PackageManager pm = FakeWatch.freshApp().getPackageManager();
        for (int i = 1; i <= count; i++) {
            // Components are named com.example.<prefix><i> with activity .Main, for i from 1 to
            // count; for example prefix "app" and i = 3 give
            // com.example.app3/com.example.app3.Main.
            ComponentName cn = new ComponentName("com.example." + prefix + i, "com.example." + prefix + i + ".Main");
            shadowOf(pm).addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(action);
            // A null category leaves the filter matching on the action alone.
            if (category != null) {
                filter.addCategory(category);
            }
            shadowOf(pm).addIntentFilterForActivity(cn, filter);
        }
    }

    static void installLauncherApps() {
        installApps("app", 5, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    private static void tapItem(GridView grid, int position) {
        // Uses the position as the item id too, and the child at that index, so the grid must show
        // its first item at the top.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void theMenuShowsFiveLauncherAppsAndATapLaunchesOne() {
        installLauncherApps();
        GMenuActivity menu = Robolectric.buildActivity(GMenuActivity.class).setup().get();
        GridView grid = menu.findViewById(R.id.gvGMenu);
        assertEquals(5, grid.getAdapter().getCount());
        // Grid position 2 maps to slot 3: its label and the launched component must match the
        // stored slot-3 values, the app name being the activity class name.
        String label = ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.app_name)).getText().toString();
        assertEquals(SettingsStore.getString("ref_key_myAppName3", null), label);

        tapItem(grid, 2);
        Intent launch = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingsStore.getString("ref_key_myPackage3", null), launch.getComponent().getPackageName());
        assertEquals(SettingsStore.getString("ref_key_myAppName3", null), launch.getComponent().getClassName());
        assertTrue(menu.isFinishing());

        // The next opening shows the stored slots.
        SettingsStore.putString("ref_key_myPackage1", "com.example.app5");
        SettingsStore.putString("ref_key_myAppName1", "com.example.app5.Main");
        GMenuActivity again = Robolectric.buildActivity(GMenuActivity.class).setup().get();
        tapItem(again.findViewById(R.id.gvGMenu), 0);
        assertEquals("com.example.app5.Main", shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAWatchTheMenuIsOpenedOnItAndClosedOnPause() {
        installLauncherApps();
        FakeWatch watch = new FakeWatch().connect();
        watch.writes.clear();
        ActivityController<GMenuActivity> menu = Robolectric.buildActivity(GMenuActivity.class).setup();
        // After a second of idling the menu must have written 1 to uuid(0xffa1) and turned on
        // notifications for uuid(0xffa2); pausing must write 0 and turn them off.
        FakeWatch.idle(1000);
        assertArrayEquals(new byte[]{1}, watch.lastWrite(FakeWatch.uuid(0xffa1)));
        assertTrue(watch.notifying.contains(FakeWatch.uuid(0xffa2)));
        menu.pause();
        FakeWatch.idle(0);
        assertArrayEquals(new byte[]{0}, watch.lastWrite(FakeWatch.uuid(0xffa1)));
        assertFalse(watch.notifying.contains(FakeWatch.uuid(0xffa2)));
    }

    @Test
    public void appsChooseReturnsThePickedCameraApp() {
        // One app answering the still-image camera action with the default category, the kind the
        // chooser must list.
        installApps("cam", 1, "android.media.action.STILL_IMAGE_CAMERA", Intent.CATEGORY_DEFAULT);
        AppsChooseActivity chooser = Robolectric.buildActivity(AppsChooseActivity.class).setup().get();
        GridView grid = chooser.findViewById(R.id.gv1);
        assertEquals(1, grid.getAdapter().getCount());
        tapItem(grid, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The pick is returned as package and activity names in extras.
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals("com.example.cam1", result.getStringExtra("packageName"));
        assertEquals("com.example.cam1.Main", result.getStringExtra("activityName"));
        assertTrue(chooser.isFinishing());
    }

    private static int gmenuCount() {
        // Each call builds a new menu, so repeated calls show whether slot filling is stable.
        GMenuActivity menu = Robolectric.buildActivity(GMenuActivity.class).setup().get();
        return ((GridView) menu.findViewById(R.id.gvGMenu)).getAdapter().getCount();
    }

    private static int slotsCount() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class,
                new Intent().putExtra("ref_key", "gmenu")).setup().get();
        FakeWatch.idle(0);
        AppShortcutsFragment slots = (AppShortcutsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        return ((ListView) slots.getView().findViewById(R.id.listViewApps)).getAdapter().getCount();
    }

    @Test
    public void withFewerThanFiveLauncherAppsTheMenuAndItsSlotsHoldThoseThereAre() {
        // Only two launcher apps are installed, so the menu must hold fewer than five rather than
        // pad up to five.
        installApps("app", 2, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        int apps = gmenuCount();
        assertTrue(apps < 5);
        assertEquals(apps, gmenuCount());
        assertEquals(apps, slotsCount());
        // Clearing every stored preference must rebuild the same number of slots and grid items.
        SettingsStore.preferences.edit().clear().commit();
        assertEquals(apps, slotsCount());
        assertEquals(apps, gmenuCount());
    }
}
