/*
 * Manages a fixed set of quick-dial slots kept in a QuickDialStore and shown in a drag-sortable
 * list. onResume opens the store, pads its table with empty rows up to MAX_CONTACTS, then loads
 * the rows into entries and the adapter. onPause closes the database again. Picked contacts arrive
 * in onActivityResult: the add menu fills the first empty slot, and request codes 0 to 2 overwrite
 * the slot at that list position. Drag moves, drag removals and the context-menu delete change
 * both the store and the in-memory entries list before the adapter is refreshed.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.io.ByteArrayOutputStream;
import java.util.List;

import app.steps.adapter.QuickDialAdapter;
import app.data.QuickDialContact;
import app.data.QuickDialStore;
import app.data.SettingsStore;
import tw.com.pridador.imovementwatch.R;

public class ContactsFragment extends Fragment
{
  /**
   * Number of slots. onResume pads the table up to this count, and the add menu refuses once this
   * many slots hold a contact.
   */
  private static final int MAX_CONTACTS = 3;
  /**
   * Request code for the add-menu picker. It is kept apart from 0, 1 and 2, which onActivityResult
   * reads as list positions.
   */
  private static final int RESULT_PICK_CONTACT = 99;
  
  public View.OnClickListener clickListener = new UserGuideClickListener(this);
  /**
   * Replaced by a fresh store in onResume and onActivityResult; other methods open a new one when
   * isOpen reports false.
   */
  public QuickDialStore database;
  public DragSortListView dialList;
  public QuickDialAdapter adapter;
  /**
   * Slot rows in list order, loaded in onResume. Position i here is shown as priority i + 1 by
   * moveEntry.
   */
  public List<QuickDialContact> entries;

  @Override
  public void onActivityResult(int request, int result, Intent data)
  {
    super.onActivityResult(request, result, data);
    // A cancelled picker returns another result code, so every slot stays as it was.
    if (result == Activity.RESULT_OK)
    {
      // The picker activity paused this fragment and onPause closed the database, so a new store
      // is opened here and closed again below.
      database = new QuickDialStore(getActivity());
      // The slot array holds the row id first and the priority second, in the same order as the
      // arrays built for requests 0 to 2.
      if (request == RESULT_PICK_CONTACT)
        importContact(data.getData(), database.getFirstEmptySlot());
      else if (request == 0)
        importContact(data.getData(), new long[] { entries.get(0).id, entries.get(0).priority });
      else if (request == 1)
        importContact(data.getData(), new long[] { entries.get(1).id, entries.get(1).priority });
      else if (request == 2)
        importContact(data.getData(), new long[] { entries.get(2).id, entries.get(2).priority });
      // onResume follows this callback and opens its own store.
      database.database.close();
    }
  }
  
  @Override
  public void onCreate(Bundle saved)
  {
    super.onCreate(saved);
    // Without this, onCreateOptionsMenu is not called and the add and edit actions never appear.
    setHasOptionsMenu(true);
    // The cast needs the host activity to be an AppCompatActivity; any other host throws
    // ClassCastException.
    androidx.appcompat.app.ActionBar bar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
    if (bar != null)
    {
      bar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
      bar.setCustomView(R.layout.actionbar);
      ((TextView) bar.getCustomView().findViewById(R.id.action_bar_title)).setText(R.string.settings_quick_dial);
      bar.setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved)
  {
    //defining the View
    View view = inflater.inflate(R.layout.fragment_quick_dial, container, false  );
    
    ((Button) view.findViewById(R.id.btnUserGuide)).setOnClickListener(clickListener);
    
    // manual call confirmation
    Switch Checkswitch = (Switch) view.findViewById(R.id.switch_dial_confirm);
    // Both switches start from the stored setting and read as off when the key was never written.
    Checkswitch.setChecked(SettingsStore.getBoolean("ref_key_dial_confirm", false));
    Checkswitch.setOnCheckedChangeListener(new DialConfirmCheckListener(this));
    // automatic speaker control
    Switch switcher = (Switch) view.findViewById(R.id.switch_dial_speaker_on);
    switcher.setChecked(SettingsStore.getBoolean("ref_key_dial_speaker_on", false));
    switcher.setOnCheckedChangeListener(new DialSpeakerListener(this));
    
    // initialize the drag-sortable list
    dialList = (DragSortListView) view.findViewById(R.id.listViewContract);
    // Long-pressing a row shows the quick-dial context menu, handled by onContextItemSelected.
    registerForContextMenu(dialList);

    com.mobeta.android.dslv.SimpleFloatViewManager mFloatViewManager = new com.mobeta.android.dslv.SimpleFloatViewManager(dialList);
    // An ARGB value of 0 makes the floating row's background fully transparent while it is
    // dragged.
    mFloatViewManager.setBackgroundColor(0);
    dialList.setFloatViewManager(mFloatViewManager);
    com.mobeta.android.dslv.DragSortController mOnTouchListener = new com.mobeta.android.dslv.DragSortController(dialList, R.id.ItemImage, 0, 1);
    // Sets the sorting handle as the view that starts a drag.
    mOnTouchListener.setDragHandleId(R.id.ItemDragSortingHandle);
        
    mOnTouchListener.setSortEnabled(true);
    mOnTouchListener.setRemoveEnabled(true);
    // The controller receives the list's touches only once it is set as the touch listener;
    // without this, no drag or remove starts.
    dialList.setOnTouchListener(mOnTouchListener);
    dialList.setDropListener(new DragMoveListener(this));  
    dialList.setRemoveListener(new DragRemoveListener(this));
    dialList.setOnItemClickListener(new ContactPickListener(this));
    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    if(id == R.id.menu_add_contact)
    {
      int count = 0;
      // Counts only filled slots, because padded rows are inserted with an empty contract_id.
      // Example: two filled rows and one empty row give 2, which is below 3, so the picker opens.
      Cursor cursor = database.database.rawQuery("SELECT COUNT(*) FROM quick_dial_phone WHERE contract_id <>'' ", null);
      if(cursor.moveToNext())
        count = cursor.getInt(0);
      cursor.close();
      if(count<MAX_CONTACTS)
      {
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(i, RESULT_PICK_CONTACT);
      }else{
        // The message format receives MAX_CONTACTS as its argument.
        new AlertDialog.Builder(getActivity()).setMessage(
        String.format(getResources().getString(R.string.qd_message_max_limit), MAX_CONTACTS)).
        setPositiveButton(android.R.string.ok, null).show();
      }
      return true;
    }
    else if(id == R.id.menu_edit_contact)
    {

      // Only rows that are currently laid out are toggled. A shown icon becomes GONE and a hidden
      // one becomes VISIBLE, so tapping edit twice restores each row.
      for(int i =0; i<dialList.getChildCount(); i++){
        View child = dialList.getChildAt(i);
        ((ImageView) child.findViewById(R.id.ItemDeleteImage)).setVisibility(((ImageView) child.findViewById(R.id.ItemDeleteImage)).isShown()?View.GONE:View.VISIBLE );
        ((ImageView) child.findViewById(R.id.ItemDragSortingHandle)).setVisibility(((ImageView) child.findViewById(R.id.ItemDragSortingHandle)).isShown()?View.GONE:View.VISIBLE );
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.menu_quick_dial, menu);
  } 
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info)
  {
    super.onCreateContextMenu(menu, v, info);
    getActivity().getMenuInflater().inflate(R.menu.menu_quick_dial_context, menu);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    if (item.getItemId() == R.id.context_menu_delete)
    {
      // Blanks the slot instead of deleting its row, so the table keeps its full set of slots.
      clearEntry(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
      return true;
    }
    return super.onContextItemSelected(item);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    
    database = new QuickDialStore(getActivity());
    // Counts every row, empty ones included, so the loop below adds only the missing slots.
    Cursor cursor = database.database.rawQuery("SELECT COUNT(*) FROM quick_dial_phone", null);
    int count = 0;
    if(cursor.moveToNext())
      count = cursor.getInt(0);
    cursor.close();
    // fill up the table with empty slots
    if(count<MAX_CONTACTS){
      // Example: with one row present, slots 2 and 3 are inserted with empty fields.
      for(int i=count+1; i<=MAX_CONTACTS; i++)
        database.insertEntry(i, "", "", "", null);
    }
    
    if (!database.isOpen())
      database = new QuickDialStore(getActivity());
    entries = database.getEntries();
    
    // The adapter is set only when rows exist, which after padding is normally MAX_CONTACTS rows.
    if (entries.size() > 0)
    {
      adapter = new QuickDialAdapter(getActivity(), R.layout.quick_dial_item, entries);
      dialList.setAdapter(adapter);
    }
  }
  
  @Override
  public void onPause()
  {
    // Closes the database opened in onResume, so any method called while paused must reopen it
    // first.
    database.database.close();
    super.onPause();
    System.out.println("onPause()");
  }

  public final void importContact(Uri data, long[] result)
  {
    String number;
    String name;
    
    // A null projection returns every column of the picked phone row.
    Cursor cursor = getActivity().getContentResolver().query(data,null, null, null, null);
    if (cursor.moveToFirst())
    {
      String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
      name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
      number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
      String photo_id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
      String photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
      // An id of 0 means no slot was given, and nothing is written.
      if (result[0] != 0)
      {
        byte[] photo = null;
        if(photoUri != null){
          try {
            Bitmap bit = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(photoUri));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality argument of 0.
            bit.compress(Bitmap.CompressFormat.PNG, 0, bos);
            photo = bos.toByteArray();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Keeps the slot's row id and priority and replaces only the contact fields.
        QuickDialContact entry = new QuickDialContact(result[0], result[1], id, name, number, photo);
        database.updateEntry(entry);
      }
    }
    cursor.close();

  }

  /**
   * Positions are 0-based and priorities are 1-based. Example: a drag from 2 to 0 gives priorities
   * 3 to 1, which takes the shiftPriorityUp path.
   */
  public static void moveEntry(ContactsFragment fragment, int from, int to)
  {
    long first_id = fragment.entries.get(from).id;

    QuickDialContact first = fragment.entries.get(from);
    int fromPriority = from + 1;
    int toPriority = to + 1;

    if (!fragment.database.isOpen())
      fragment.database = new QuickDialStore(fragment.getActivity());
    if (from > to) {
      fragment.database.shiftPriorityUp(first_id, fromPriority, toPriority);
    } else{
      fragment.database.shiftPriorityDown(first_id, fromPriority, toPriority);
    }

    // Removing first shifts later items down, so inserting at to lands the row exactly there.
    // Example: moving A from 0 to 2 in [A,B,C] gives [B,C] and then [B,C,A].
    fragment.entries.remove(from);
    fragment.entries.add(to, first);
    fragment.adapter.notifyDataSetChanged();
  }
  
  /**
   * Empties the slot in place. The add menu's count query then treats the row as free again
   * because its contract id is an empty string.
   */
  public final void clearEntry(int position)
  {
    long to = entries.get(position).id;

    if (!database.isOpen())
      database = new QuickDialStore(getActivity());
    QuickDialContact entry = entries.get(position);
    entry.contractId = "";
    entry.contractName = "";
    entry.contractNumber = "";
    entry.contractPhoto = null;
    database.updateEntry(entry);
    adapter.notifyDataSetChanged();
  }

  /**
   * Same effect as the context-menu delete: the row stays and only its contact is cleared.
   */
  public static void removeEntry(ContactsFragment fragment, int position)
  {
    fragment.clearEntry(position);
  }
}
