/*
 * BreakReminderAdapter attaches this to month headers; its onClick does nothing, and the
 * constructor ignores the adapter.
 */
package app.steps.adapter;

import android.view.View;

public class HeaderClickListener implements View.OnClickListener
{
    public HeaderClickListener(android.widget.ArrayAdapter<?> adapter) {
    }

    @Override
    public void onClick(View v) {
    }
}
