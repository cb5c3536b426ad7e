/*
 * A test ContentProvider registered under the contacts authority; install() sets the static
 * function that answers its queries and registers it.
 */
package tw.com.pridador.imovementwatch;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.function.Function;

import org.robolectric.Robolectric;

/** The phone's contacts for a test: each query is answered by the function the test sets. */
public class FakeContactsProvider extends ContentProvider {
    /**
     * Static, so it outlives a single test; the default answers every query with null.
     */
    public static Function<Uri, Cursor> answer = uri -> null;

    public static void install(Function<Uri, Cursor> answer) {
        FakeContactsProvider.answer = answer;
        // Registers the provider under ContactsContract.AUTHORITY, so the contact URIs the app
        // queries reach query.
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override public boolean onCreate() { return true; }
    /**
     * Only the URI is passed on; projection, selection, arguments and sort order are ignored.
     */
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return answer.apply(uri); }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    /**
     * Writes are accepted and change nothing.
     */
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
