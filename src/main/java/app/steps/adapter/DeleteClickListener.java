/*
 * Clears one quick-dial slot when its delete control is clicked. The contact at the stored
 * position in the adapter's list has its id, name, number and photo set to blank. The row in
 * quick_dial_phone with the matching _id is updated to those blank values. The adapter is then
 * told to redraw.
 */
package app.steps.adapter;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.data.DatabaseHelper;
import app.data.QuickDialContact;

import tw.com.pridador.imovementwatch.MyApplication;

public class DeleteClickListener implements View.OnClickListener {

    public final QuickDialAdapter adapter;
    public final QuickDialContact contact;
    public final int position;

    public DeleteClickListener(QuickDialAdapter quickDialAdapter, QuickDialContact quickDialContact, int position) {
        adapter = quickDialAdapter;
        contact = quickDialContact;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(MyApplication.instance);
        // The contact is read from the adapter's list by position rather than from the contact
        // field, so the position must still point at the intended slot when the click happens.
        QuickDialContact quickDialContact = (QuickDialContact) QuickDialAdapter.getContacts(adapter).get(position);
        quickDialContact.contractId = "";
        quickDialContact.contractName = "";
        quickDialContact.contractNumber = "";
        quickDialContact.contractPhoto = null;
        ContentValues values = new ContentValues();
        values.put("contract_id", quickDialContact.contractId);
        // Name and number are read through getName and getNumber after the fields have been
        // blanked.
        values.put("contract_name", quickDialContact.getName());
        values.put("contract_number", quickDialContact.getNumber());
        values.put("contract_photo", quickDialContact.contractPhoto);
        // The where clause is built by joining the contact's id into the string, with no selection
        // arguments.
        db.update("quick_dial_phone", values, "_id=" + quickDialContact.id, null);
        // The entry was changed in place in the list, so redrawing shows the cleared slot without
        // reloading.
        adapter.notifyDataSetChanged();
    }
}
