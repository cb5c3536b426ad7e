package app.steps.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.util.StringBuilders;

import tw.com.pridador.imovementwatch.R;

/**
 * Like AppAdapter, plus a one-based index column: position 0 shows 1.
 */
public class AppIndexAdapter extends ArrayAdapter {
    public int layoutResId;
    public Context context = null;
    public List<ResolveInfo> apps = null;
    public PackageManager packageManager;

    public AppIndexAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.apps = objects;
        this.layoutResId = textViewResourceId;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Count and items come from apps, so a null list gives zero rows.
     */
    @Override
    public int getCount() {
        return this.apps != null ? this.apps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.apps != null ? this.apps.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view is reused as is. The layout must contain app_index, app_name and app_icon.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(layoutResId, null);
        }

        ResolveInfo item = apps.get(position);
        if (item != null) {
            TextView appIndex = (TextView) view.findViewById(R.id.app_index);
            TextView appName = (TextView) view.findViewById(R.id.app_name);
            ImageView iconView = (ImageView) view.findViewById(R.id.app_icon);
            appIndex.setText(StringBuilders.builderOf(" ").append(position + 1).append(" ").toString());
            // The label and icon are reloaded from the PackageManager on every bind.
            appName.setText(item.loadLabel(packageManager).toString());
            iconView.setImageDrawable(item.loadIcon(packageManager));
        }
        return view;
    }
}
