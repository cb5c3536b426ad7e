/*
 * List item click handler that opens the system phone-number picker for the tapped row.
 */
package app.ui;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;

public class ContactPickListener implements AdapterView.OnItemClickListener {
    public final ContactsFragment host;

    public ContactPickListener(ContactsFragment host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        );
        // The row position is used as the request code, so the picked contact comes back to the
        // host tagged with the row it belongs to.
        host.startActivityForResult(intent, position);
    }
}
