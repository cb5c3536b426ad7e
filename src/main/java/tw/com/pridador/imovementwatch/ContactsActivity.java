/*
 * Edits the list of notification contacts for one mode, which comes from the launching intent's
 * data string (0 for calls, anything else for messages). Every change goes through
 * NotificationContactStore: picking one contact (request code 8), importing all contacts with a
 * phone number, deleting from the context menu or by drag removal, and deleting all via a confirm
 * dialog. loadContacts rebuilds the adapter from the store after inserts. removeContact updates
 * the in-memory list directly. helper is replaced with a new store on most of these paths, and
 * onDestroy closes the database of whichever instance is current.
 */
package tw.com.pridador.imovementwatch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import com.mobeta.android.dslv.SimpleFloatViewManager;

import com.mobeta.android.dslv.DragSortListView;

import app.steps.adapter.CheckableContactAdapter;
import app.data.StoredRecord;
import app.data.NotificationContactStore;
import app.data.SettingsStore;
import app.ui.ImsListClickListener;
import app.ui.AppListClickListener;
import app.ui.ContactRemoveListener;
import app.ui.ContactVipToggleListener;
import app.ui.ContactsDialogClickListener;
import app.ui.ContactsSwitchListener;

import java.util.List;

import tw.com.pridador.imovementwatch.receiver.MyNotificationListenerService;

public class ContactsActivity extends AppCompatActivity {
    private final String TAG = ContactsActivity.class.getName();

    /**
     * Rows shown by the DragSortListView. Its items are the same objects as contacts, because
     * loadContacts builds it from that list.
     */
    public CheckableContactAdapter adapter;
    public DragSortListView listView;
    public List<StoredRecord> contacts;
    public int mode;
    /**
     * Reassigned on many paths. It is first set by loadContacts during onCreate, which onDestroy
     * relies on.
     */
    public NotificationContactStore helper;
    public Switch callSwitch;
    public Switch messageSwitch;

    @Override
    public void onDestroy() {
        // Only the database of the most recently assigned store is closed here.
        helper.database.close();

        super.onDestroy();
    }

    /**
     * Deletes the stored row by its id, then removes the same position from the in-memory list and
     * notifies the adapter. The visible list stays aligned with the store without a reload.
     */
    public final void removeContact(int position) {
        StoredRecord contact = contacts.get(position);
        long id = contact.id;
        helper = new NotificationContactStore(this, this.mode);
        helper.deleteContact(id);

        contacts.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 is the contact picker started from the add-contact menu item.
        if (requestCode == 8 && resultCode == RESULT_OK)
        {
            Uri contactData = data.getData();

            // Without READ_CONTACTS the picked contact is dropped without any message.
            if(AppUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
                Cursor cursor = this.getContentResolver().query(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String photoId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                    if (name == null) {
                        // The cursor is closed before the early return, because the close at the
                        // end of this branch would be skipped.
                        cursor.close();

                        new AlertDialog.Builder(this)
                                .setMessage(R.string.contacts_no_name)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();

                        return;
                    }

                    // any result other than 9 means the contact is not added
                    int category = AppUtils.getCategoryByName(this, name, mode);
                    if (category != 9) {
                        // Returns without a message; the cursor is closed first for the same
                        // reason as above.
                        cursor.close();
                        return;
                    }

                    byte[] photoBytes = null;
                    if (photoId != null)
                        photoBytes = loadPhotoBytes(photoId);

                    helper = new NotificationContactStore(this, this.mode);
                    // Stored with category mode and 0L. loadContacts then reads the store again
                    // and builds a new adapter, so the new row shows up.
                    helper.insertContact(mode, 0L, contactId, name, photoBytes);
                    loadContacts();
                }

                cursor.close();
            }
        } else if(requestCode == 22) {
            MyNotificationListenerService.isListenerEnabled(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        Intent intent = getIntent();
        // The data string must be a decimal integer; a missing or non-numeric string makes
        // parseInt throw NumberFormatException.
        mode = Integer.parseInt(intent.getDataString());
        MyApplication app = (MyApplication) getApplicationContext();

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // custom action bar view
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayHomeAsUpEnabled(true); // show home button

            TextView tvTitle;
            if(mode == 0) {
                tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
                tvTitle.setText(R.string.contacts_activity_title_call);
            } else {
                tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
                tvTitle.setText(R.string.contacts_activity_title_message);
            }
        }

        LinearLayout layoutCallTypes = (LinearLayout) findViewById(R.id.incomingCallsLayout);
        LinearLayout layoutAppSelect = (LinearLayout) findViewById(R.id.appMessageLayout);
        TextView title1 = (TextView) findViewById(R.id.tv1);
        TextView title2 = (TextView) findViewById(R.id.tv2);

        // Mode 0 shows the incoming-call section; every other mode shows the app-message section.
        if(mode == 0) {
            layoutAppSelect.setVisibility(View.GONE);
            layoutCallTypes.setVisibility(View.VISIBLE);

            LinearLayout info = (LinearLayout) findViewById(R.id.layoutInfo);
            info.setOnClickListener(new ImsListClickListener(this));

            title1.setText(R.string.contacts_call);
            title2.setText(R.string.contacts_call_vip);

            callSwitch = (Switch)findViewById(R.id.switch_line_calls_enabled);
            // The switch starts from the stored preference (false when unset). The call and
            // message switches share the same listener.
            callSwitch.setChecked(SettingsStore.getBoolean("ref_key_line_calls_enabled", false));
            callSwitch.setOnCheckedChangeListener(checkedListener);

            // On API levels below 20 the whole call section is hidden, although its switch is
            // still set up above.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                // hide the incoming call options on API < 20
                layoutCallTypes.setVisibility(View.GONE);
            }
        } else {
            layoutCallTypes.setVisibility(View.GONE);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                layoutAppSelect.setVisibility(View.GONE);
            } else {
                layoutAppSelect.setVisibility(View.VISIBLE);
            }

            LinearLayout layoutInfo2 = (LinearLayout) findViewById(R.id.layoutInfo2);
            layoutInfo2.setOnClickListener(new AppListClickListener(this));

            title1.setText(R.string.contacts_sms);
            title2.setText(R.string.contacts_sms_vip);

            messageSwitch = (Switch)findViewById(R.id.switch_app_msg_enabled);
            messageSwitch.setChecked(SettingsStore.getBoolean("ref_key_app_msg_enabled", false));
            messageSwitch.setOnCheckedChangeListener(checkedListener);
        }

        listView = (DragSortListView)findViewById(R.id.listViewContract);
        // Needed so that a long press on a row opens the delete context menu handled in
        // onContextItemSelected.
        registerForContextMenu(listView);

        SimpleFloatViewManager controller = new SimpleFloatViewManager(this.listView);
        // Color 0 is fully transparent, so the dragged row's float view has no background.
        controller.setBackgroundColor(0);
        listView.setFloatViewManager(controller);
        com.mobeta.android.dslv.DragSortController touchController = new com.mobeta.android.dslv.DragSortController(listView, R.id.ItemImage, 0, 1);
        // Sorting is turned off and removal is turned on, so dragging a row by R.id.ItemImage can
        // only remove it, never reorder it. Removals are reported to ContactRemoveListener.
        touchController.setSortEnabled(false);
        touchController.setRemoveEnabled(true);
        listView.setOnTouchListener(touchController);
        listView.setRemoveListener(new ContactRemoveListener(this));
        listView.setOnItemClickListener(new ContactVipToggleListener(this));

        loadContacts();
    }

    /**
     * Field initializers run when the activity object is constructed, before onCreate, so this
     * listener already exists when onCreate attaches it to the switches.
     */
    public CompoundButton.OnCheckedChangeListener checkedListener = new ContactsSwitchListener(this);

    /**
     * Looks up the contact's PHOTO_ID as a row _ID in the Data table and returns that row's photo
     * blob. It returns null when no row matches.
     */
    public byte[] loadPhotoBytes(String photoId) {
        String[] projection = new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO };
        String[] selectionArgs = new String[] { photoId };
        Uri uri = ContactsContract.Data.CONTENT_URI;
        Cursor cursor = this.getContentResolver().query(uri, projection, ContactsContract.Data._ID + " = ? ",
                selectionArgs, null);
        cursor.moveToFirst();
        byte[] bytes = null;
        if(cursor.getCount() != 0)
            bytes = cursor.getBlob(0);

        cursor.close();
        return bytes;
    }

    /**
     * A non-empty result always gets a new adapter. An empty result empties the previous adapter,
     * if one exists, so stale rows disappear; if none exists, no adapter is attached.
     */
    public final void loadContacts() {
        helper = new NotificationContactStore(this, mode);
        contacts = helper.getContacts();
        if (contacts.size() > 0) {
            adapter = new CheckableContactAdapter(this,
                    R.layout.notificatin_contact_item, contacts);
            listView.setAdapter(adapter);
        } else {
            contacts.clear();

            if(adapter != null)
                adapter.clear();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.context_menu_delete) {
            // The position is valid because the list was registered for context menus in onCreate.
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            removeContact(menuInfo.position);
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_notification_contact_context, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_notification_contact, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.menu_add_contact:
                helper = new NotificationContactStore(this, this.mode);

                int count = helper.getCount();

                // At 1000 stored contacts the picker is not opened; the dialog inserts 1000 into
                // the limit message.
                if(count >= 1000) {
                    new AlertDialog.Builder(ContactsActivity.this)
                            .setMessage( String.format(getResources().getString(R.string.notify_message_max_limit), 1000))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return true;
                }

                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 8);
                return true;
            case R.id.menu_delete_all_contact:
                // The actual deletion runs in ContactsDialogClickListener, only after OK is
                // pressed.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.notify_delete_all_contact_confirm)
                        .setPositiveButton(android.R.string.ok, new ContactsDialogClickListener(this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            case R.id.menu_add_all_contact:
                // Without READ_CONTACTS the menu item is consumed without doing anything.
                if(!AppUtils.hasPermission(this, Manifest.permission.READ_CONTACTS))
                    return true;

                final String[] projections = new String[] {
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_ID
                };

                Cursor contacts = getContentResolver().query(
                        ContactsContract.Contacts.CONTENT_URI,
                        projections,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER + " != 0",
                        null,
                        null);

                if (contacts != null) {
                    // The dialog cannot be cancelled. It is dismissed once the import loop
                    // finishes.
                    final AlertDialog dialog = new AlertDialog.Builder(this)
                            .setMessage(R.string.notify_import_ing)
                            .setCancelable(false)
                            .show();

                    helper = new NotificationContactStore(this, this.mode);
                    // Import replaces this mode's existing contacts rather than merging with them.
                    helper.deleteByCategory(mode);

                    // Like a single pick, at most 1000 are stored.
                    int imported = 0;
                    // Nameless rows are skipped by continue and do not count. With 1200 rows, 3 of
                    // them nameless among the first 1003, exactly 1000 are inserted. Once imported
                    // reaches 1000, the short-circuit stops moveToNext from being called again.
                    while (imported < 1000 && contacts.moveToNext()) {
                        String contactId = contacts.getString(
                                contacts.getColumnIndex(
                                        ContactsContract.Contacts._ID));

                        String displayName = contacts.getString(
                                contacts.getColumnIndex(
                                        ContactsContract.Contacts.DISPLAY_NAME));

                        String photoId = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));

                        if(displayName == null)
                            continue;

                        byte[] photoBytes = null;
                        if(photoId != null)
                            photoBytes = loadPhotoBytes(photoId);

                        helper.insertContact(mode, 0L, contactId, displayName, photoBytes);
                        imported++;
                    }

                    contacts.close();
                    dialog.dismiss();
                }

                // The list is refreshed even when the query returned no cursor.
                loadContacts();

                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
