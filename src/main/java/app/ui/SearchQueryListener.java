/*
 * Filters the host adapter on each change of search text. On submit it only removes focus from the
 * search view. Returning true marks both events as handled.
 */
package app.ui;

import android.widget.SearchView;

public class SearchQueryListener implements SearchView.OnQueryTextListener
{
    public final StepsFragment host;

    public SearchQueryListener(StepsFragment host)
    {
        this.host = host;
    }

    @Override
    public boolean onQueryTextChange (String newText)
    {
        host.adapter.getFilter().filter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit (String query)
    {
        host.searchView.clearFocus();
        return true;
    }
}
