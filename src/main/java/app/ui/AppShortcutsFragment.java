/*
 * Shows up to five app shortcuts in a drag-sortable list and keeps them in SettingsStore as
 * package and activity-name pairs under matching slot keys. onCreate caches the activity, which
 * onCreateView needs for the PackageManager. onCreateView either fills the slots on first start or
 * resolves the stored ones, then wires the list to its click, drop and adapter objects. When a
 * chooser returns with request code 7, onActivityResult overwrites the slot at selectedIndex, both
 * in the store and in the apps list the adapter shows.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import app.data.SettingsStore;
import app.steps.adapter.AppIndexAdapter;
import tw.com.pridador.imovementwatch.R;

public class AppShortcutsFragment extends Fragment {
    public Activity activity;
    public List<ResolveInfo> apps;

    /**
     * Slot i of packageKeys pairs with slot i of nameKeys, and the loops below index both with the
     * same i from 0 to 4, so both arrays must keep five entries in the same order.
     */
    public String[] packageKeys = new String[]{
            "ref_key_myPackage1", "ref_key_myPackage2",
            "ref_key_myPackage3", "ref_key_myPackage4",
            "ref_key_myPackage5"
    };
    public String[] nameKeys = new String[]{
            "ref_key_myAppName1", "ref_key_myAppName2",
            "ref_key_myAppName3", "ref_key_myAppName4",
            "ref_key_myAppName5"
    };

    public DragSortListView listView;
    public AppIndexAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gmenu, container, false);

        this.listView = (DragSortListView) rootView.findViewById(R.id.listViewApps);

        com.mobeta.android.dslv.SimpleFloatViewManager floatViewManager = new com.mobeta.android.dslv.SimpleFloatViewManager(listView);
        // A color of 0 is fully transparent in ARGB, so the floating copy of a dragged row has no
        // backing fill.
        floatViewManager.setBackgroundColor(0);
        listView.setFloatViewManager(floatViewManager);

        com.mobeta.android.dslv.DragSortController controller = new com.mobeta.android.dslv.DragSortController(listView, 0, 0, 1);
        // Drags start only from the handle view inside each row, and removal is off, so rows can
        // be reordered but not swiped away.
        controller.setDragHandleId(R.id.ItemDragSortingHandle);
        controller.setSortEnabled(true);
        controller.setRemoveEnabled(false);
        controller.setDragInitMode(1);
        // The controller must also receive the list's touches, or it never sees the gesture that
        // begins a drag.
        listView.setOnTouchListener(controller);

        listView.setOnItemClickListener(new AppChooserClickListener(this));

        listView.setDropListener(new AppReorderListener(this));

        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> items = new ArrayList<>();
        // Only slot 1 is checked: once it holds a package, the else branch runs even if later
        // slots are empty.
        if (SettingsStore.getString(packageKeys[0], null) == null) {
            // First start: fill the shortcuts with the first launcher apps
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);

            // The first five launcher activities (all of them, when fewer), in query order,
            // become the defaults and are persisted at once.
            for (int i = 0; i < 5 && i < pkgAppsList.size(); i++) {
                ResolveInfo ri = pkgAppsList.get(i);
                SettingsStore.putString2(packageKeys[i], ri.activityInfo.applicationInfo.packageName);
                SettingsStore.putString2(nameKeys[i], ri.activityInfo.name);
                items.add(ri);
            }
        } else {
            Intent intent = new Intent();
            // Example: with three launcher apps at first start, slots 1 to 3 hold values and slots
            // 4 and 5 stay empty, so this loop resolves three entries.
            for (int i = 0; i < 5; i++) {
                // A slot left empty at the first start (fewer than five apps) is skipped.
                if (SettingsStore.getString(packageKeys[i], null) == null)
                    continue;
                intent.setClassName(SettingsStore.getString(packageKeys[i], null),
                        SettingsStore.getString(nameKeys[i], null));
                // An activity that no longer resolves, such as one from an uninstalled package, is
                // left out, so apps can hold fewer entries than there are stored slots.
                final ResolveInfo ri = pm.resolveActivity(intent, 0);
                if (ri != null)
                    items.add(ri);
            }
        }
        this.apps = items;
        this.adapter = new AppIndexAdapter(getActivity(),
                R.layout.app_list_item_horizontal, apps);
        listView.setAdapter(adapter);
        return rootView;
    }

    public int selectedIndex;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // selectedIndex must name the slot being replaced before this result arrives; it indexes
        // the key arrays and the apps list alike, so it must be below five and below apps.size().
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            String packageName = data.getStringExtra("packageName");
            String activityName = data.getStringExtra("activityName");

            SettingsStore.putString2(packageKeys[selectedIndex], packageName);
            SettingsStore.putString2(nameKeys[selectedIndex], activityName);

            Intent intent = new Intent();
            intent.setClassName(packageName, activityName);
            ResolveInfo ri = activity.getPackageManager().resolveActivity(intent, 0);

            // Removing and then inserting at the same index keeps the other shortcuts in place,
            // and notifyDataSetChanged makes the adapter redraw from the same list object.
            apps.remove(selectedIndex);
            apps.add(selectedIndex, ri);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because onCreate runs before onCreateView, which reads activity for its
        // PackageManager.
        activity = getActivity();
    }

}
