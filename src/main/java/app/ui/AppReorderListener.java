/*
 * Keeps a drag-sorted shortcut list and its stored settings in step when a row is dropped. The
 * host's in-memory list is reordered first. Then each stored package and name entry between the
 * two positions shifts one slot, so settings slot i still matches row i.
 */
package app.ui;

import android.content.pm.ResolveInfo;

import app.data.SettingsStore;

import com.mobeta.android.dslv.DragSortListView;

public class AppReorderListener implements DragSortListView.DropListener
{
    public final AppShortcutsFragment host;

    public AppReorderListener(AppShortcutsFragment host)
    {
        this.host = host;
    }

    @Override
    public void drop (int from, int to)
    {
        if (from == to)
            return;

        ResolveInfo item = host.apps.get(from);

        host.apps.remove(from);
        host.apps.add(to, item);
        host.adapter.notifyDataSetChanged();

        // The dragged row's stored values are read before the loop overwrites its slot.
        String packageString = SettingsStore.getString(host.packageKeys[from], null);
        String nameString = SettingsStore.getString(
                host.nameKeys[from],
                null
        );

        if (from > to)
        {
            // Moving up, e.g. from 4 to 1, copies slot 3 to 4, then 2 to 3, then 1 to 2; counting
            // down reads each slot before it is overwritten.
            for (int i = from - 1; i >= to; i--)
            {
                SettingsStore.putString(host.packageKeys[i + 1], SettingsStore.getString(
                        host.packageKeys[i],
                        null
                ));
                SettingsStore.putString(host.nameKeys[i + 1], SettingsStore.getString(
                        host.nameKeys[i],
                        null
                ));
            }

            SettingsStore.putString(host.packageKeys[to], packageString);
            SettingsStore.putString(host.nameKeys[to], nameString);
        }

        else
        {
            // Moving down, e.g. from 1 to 3, copies slot 2 to 1 and then 3 to 2, counting up for
            // the same reason.
            for (int i = from + 1; i <= to; i++)
            {
                SettingsStore.putString(host.packageKeys[i - 1],
                        SettingsStore.getString(host.packageKeys[i], null));
                SettingsStore.putString(host.nameKeys[i - 1], SettingsStore.getString(
                        host.nameKeys[i],
                        null
                ));
            }

            SettingsStore.putString(host.packageKeys[to], packageString);
            SettingsStore.putString(host.nameKeys[to], nameString);
        }
    }
}
