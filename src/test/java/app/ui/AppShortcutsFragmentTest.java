/*
 * Drives the shortcut-list preference screen under Robolectric. Five slots are seeded in shared
 * preferences, then two handle drags and one app choice are checked against both the stored slot
 * keys and the list adapter. Each drag is a raw down, move and up sequence, and the main looper is
 * drained before the results are read.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.data.SettingsStore;
import tw.com.pridador.imovementwatch.AppsChooseActivity;
import tw.com.pridador.imovementwatch.PreferencesActivity;
import tw.com.pridador.imovementwatch.R;

@RunWith(RobolectricTestRunner.class)
public class AppShortcutsFragmentTest {
    private static final String PKG = "tw.com.pridador.imovementwatch";
    private static final String[] APPS = {"MainActivity", "GMenuActivity", "ContactsActivity", "StepsActivity", "UserGuideActivity"};

    @Before
    public void freshStores() {
        // The static preferences handle is pointed at this test's application before any put, so
        // the seeding and the fragment use the same store.
        SettingsStore.preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 5; i++) {
            // Slot keys are numbered 1 to 5, so APPS[i] is stored under suffix i + 1.
            SettingsStore.putString("ref_key_myPackage" + (i + 1), PKG);
            SettingsStore.putString("ref_key_myAppName" + (i + 1), PKG + "." + APPS[i]);
        }
    }

    private static String slot(int i) {
        return SettingsStore.getString("ref_key_myAppName" + i, null).replace(PKG + ".", "");
    }

    @Test
    public void dragReordersTheStoredSlotsAndAChosenAppReplacesOne() {
        ActivityController<PreferencesActivity> ctl = Robolectric.buildActivity(PreferencesActivity.class,
                new Intent().putExtra("ref_key", "gmenu")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AppShortcutsFragment f = (AppShortcutsFragment) ctl.get().getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = f.getView().findViewById(R.id.listViewApps);
        assertEquals(5, list.getAdapter().getCount());

        // drag the third shortcut by its handle onto the first
        View handle = list.getChildAt(2).findViewById(R.id.ItemDragSortingHandle);
        int[] at = new int[2], listAt = new int[2];
        handle.getLocationOnScreen(at);
        list.getLocationOnScreen(listAt);
        // Touch coordinates are taken relative to the list, because the list receives the events
        // in its own frame; the grab point is the handle's centre.
        int x = at[0] - listAt[0] + handle.getWidth() / 2, y = at[1] - listAt[1] + handle.getHeight() / 2;
        // One pixel below the first row's top targets position 0.
        int yTo = list.getChildAt(0).getTop() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x, yTo, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, yTo, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Moving the third slot to the top shifts the first two down by one: Contacts, Main,
        // GMenu, Steps, with UserGuide still in slot 5.
        assertEquals("ContactsActivity", slot(1));
        assertEquals("MainActivity", slot(2));
        assertEquals("GMenuActivity", slot(3));
        assertEquals("StepsActivity", slot(4));
        assertEquals(PKG + ".ContactsActivity", ((ResolveInfo) list.getAdapter().getItem(0)).activityInfo.name);

        // and back down: the first onto the last
        list.getChildAt(0).findViewById(R.id.ItemDragSortingHandle).getLocationOnScreen(at);
        // y is recomputed for the first row's handle using the third handle's height; x and listAt
        // carry over from the first drag.
        y = at[1] - listAt[1] + handle.getHeight() / 2;
        View last = list.getChildAt(4);
        yTo = last.getTop() + last.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x, yTo, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, yTo, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Taking Contacts from slot 1 to slot 5 shifts the others up, so Main returns to slot 1
        // and UserGuide moves to slot 4.
        assertEquals("MainActivity", slot(1));
        assertEquals("UserGuideActivity", slot(4));
        assertEquals("ContactsActivity", slot(5));

        // tap the second slot, choose an app
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Tapping a row starts the app chooser for a result; the test then delivers that result
        // itself.
        Intent chooser = shadowOf(ctl.get()).getNextStartedActivityForResult().intent;
        assertEquals(AppsChooseActivity.class.getName(), chooser.getComponent().getClassName());
        f.onActivityResult(7, Activity.RESULT_OK, new Intent()
                .putExtra("packageName", PKG).putExtra("activityName", PKG + ".StepsActivityToday"));
        // The returned activity replaces only slot 2, and the list keeps five entries.
        assertEquals("StepsActivityToday", slot(2));
        assertEquals(PKG + ".StepsActivityToday", ((ResolveInfo) list.getAdapter().getItem(1)).activityInfo.name);
        assertEquals(5, list.getAdapter().getCount());
    }
}
