/*
 * Keeps the SOS receipts of one mode in a ReceiptDatabase opened for that mode, and lists them in
 * a drag-sort list that allows removal but not reordering. A receipt is added in three steps: the
 * menu item opens the contact picker with request 8; onActivityResult reads the contact's id, name
 * and photo id and fetches its addresses or numbers with loadEntries; a dialog then offers those
 * entries, and its clicks go to EmergencyReceiptsItemClickListener. reloadReceipts replaces the
 * list and adapter with a fresh query. removeReceiptAt deletes by position from the store, the
 * list and the adapter, so receipts must be loaded first.
 */
package tw.com.pridador.imovementwatch;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleFloatViewManager;

import java.util.ArrayList;
import java.util.List;

import app.data.Receipt;
import app.data.ReceiptDatabase;
import app.steps.adapter.ContactAdapter;
import app.ui.EmergencyReceiptsItemClickListener;
import app.ui.EmergencyReceiptsRemoveListener;
import app.util.AppUtils;

/**
 * Edits the SOS receipts of one mode, given as the intent's data string: "EMAIL" keeps mail
 * addresses, "SMS" phone numbers. A contact is picked, then one of its addresses or numbers from a
 * dialog; a fling to the right removes a receipt.
 */
public class EmergencyReceiptsActivity extends AppCompatActivity {
    /**
     * The intent's data string; any value other than "EMAIL" is treated as SMS here and in
     * loadEntries.
     */
    public String mode;
    public ReceiptDatabase receiptStore;
    public List<Receipt> receipts;
    public ContactAdapter adapter;
    public DragSortListView listView;
    public Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_receipts);

        mode = getIntent().getDataString();
        receiptStore = new ReceiptDatabase(this, mode);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // custom action bar view
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayHomeAsUpEnabled(true);
            TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
            tvTitle.setText("EMAIL".equals(mode) ? R.string.receipts_title_email : R.string.receipts_title_sms);
        }

        listView = (DragSortListView) findViewById(R.id.listViewContract);
        SimpleFloatViewManager floatViewManager = new SimpleFloatViewManager(listView);
        // Color 0 is fully transparent, so the dragged row floats without a backdrop.
        floatViewManager.setBackgroundColor(0);
        listView.setFloatViewManager(floatViewManager);
        // ItemImage is the drag handle; 0 starts a drag on touch down, and 1 selects fling
        // removal.
        DragSortController touchController = new DragSortController(listView, R.id.ItemImage, 0, 1);
        // With sorting off and removal on, a drag can only end in removing the row.
        touchController.setSortEnabled(false);
        touchController.setRemoveEnabled(true);
        listView.setOnTouchListener(touchController);
        listView.setRemoveListener(new EmergencyReceiptsRemoveListener(this));

        // Needs listView, so it must come after the list is found above.
        reloadReceipts(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 is the contact picker started from menu_add_contact.
        if (requestCode == 8 && resultCode == RESULT_OK && AppUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            // data.getData() is the picked contact's URI, and a null projection returns all its
            // columns, including _ID, DISPLAY_NAME and PHOTO_ID.
            Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
            if (cursor.moveToFirst()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String photoId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                // The contact's id, name and photo id go to the click listener, so the chosen
                // entry can be stored with them.
                List<String> entries = loadEntries(contactId);
                // A contact with no address or number of this mode gets a message only, and
                // nothing is saved.
                if (entries.isEmpty()) {
                    new AlertDialog.Builder(this)
                            .setMessage("EMAIL".equals(mode) ? R.string.receipts_no_email : R.string.receipts_no_phone)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    ListView entryList = new ListView(this);
                    entryList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
                    entryList.setOnItemClickListener(new EmergencyReceiptsItemClickListener(this, contactId, name, photoId));
                    // Kept in dialog, so it can be read through getDialog while it is open.
                    dialog = new AlertDialog.Builder(this)
                            .setTitle(name)
                            .setView(entryList)
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
            }
            // Closed only when the permission and result checks passed, since only then was a
            // cursor opened.
            cursor.close();
        }
    }

    /**
     * The contact's mail addresses in EMAIL mode, its phone numbers otherwise.
     */
    public List<String> loadEntries(String contactId) {
        // Selects the Email or the Phone data table and its contact-id column by mode, so both
        // modes share one query.
        Uri uri;
        String column;
        String contactColumn;
        if ("EMAIL".equals(mode)) {
            uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
            column = ContactsContract.CommonDataKinds.Email.ADDRESS;
            contactColumn = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
        } else {
            uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            column = ContactsContract.CommonDataKinds.Phone.NUMBER;
            contactColumn = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        }
        List<String> entries = new ArrayList<>();
        // Rows are filtered by contact id and come back in the provider's default order.
        // Duplicates are kept: a contact with two numbers gives two entries.
        Cursor cursor = getContentResolver().query(uri, new String[]{column}, contactColumn + " = ?",
                new String[]{contactId}, null);
        // A null cursor leaves the list empty, which onActivityResult reports as having no
        // entries.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                entries.add(cursor.getString(0));
            }
            cursor.close();
        }
        return entries;
    }

    /**
     * Looks up the Data row whose _ID equals the contact's PHOTO_ID, as ContactsActivity does.
     * Returns null when the contact has no photo or no row matches.
     */
    public byte[] loadImageBytes(String photoId) {
        // A contact without a photo has a null PHOTO_ID; nothing is queried then.
        if (photoId == null)
            return null;
        String[] projection = new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO };
        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                ContactsContract.Data._ID + " = ? ", new String[] { photoId }, null);
        byte[] bytes = null;
        if (cursor.moveToFirst())
            bytes = cursor.getBlob(0);
        cursor.close();
        return bytes;
    }

    public static Dialog getDialog(EmergencyReceiptsActivity activity) {
        return activity.dialog;
    }

    public static void reloadReceipts(EmergencyReceiptsActivity activity) {
        // A new list and adapter replace the old ones each time, so removeReceiptAt indexes into
        // the latest query.
        activity.receipts = activity.receiptStore.getReceipts();
        activity.adapter = new ContactAdapter(activity, R.layout.receipt_item, activity.receipts);
        activity.listView.setAdapter(activity.adapter);
    }

    public static void removeReceiptAt(EmergencyReceiptsActivity activity, int position) {
        // The store row is deleted by the receipt's id before the in-memory entry is dropped;
        // position must be a valid index into receipts, or get throws.
        activity.receiptStore.deleteReceipt(activity.receipts.get(position).id);
        activity.receipts.remove(position);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_emergency_receipts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_contact:
                // The result comes back to onActivityResult under request code 8.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 8);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
