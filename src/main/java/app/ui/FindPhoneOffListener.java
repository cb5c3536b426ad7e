/*
 * Dialog handler that turns the find-phone feature off in HomeFragment: it unchecks the toggle,
 * swaps its top icon to the off drawable and stores false under the find-phone preference key.
 */
package app.ui;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import app.data.SettingsStore;
import tw.com.pridador.imovementwatch.R;

public class FindPhoneOffListener implements DialogInterface.OnClickListener {
    public final HomeFragment owner;

    public FindPhoneOffListener(HomeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.findPhoneView.setChecked(false);

        Drawable drawable = owner.getResources().getDrawable(R.drawable.find_off);
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to an
        // iconSize square first.
        drawable.setBounds(0, 0, owner.iconSize, owner.iconSize);
        owner.findPhoneView.setCompoundDrawables(null, drawable, null, null);
        SettingsStore.putBoolean2("ref_key_find_phone_enabled", false);

    }
}
