/*
 * A click listener that does nothing; the StepsAdapter passed to its constructor is not kept.
 */
package app.steps.adapter;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener {
    public EmptyClickListener(StepsAdapter stepsAdapter) {
    }

    @Override
    public void onClick(View v) {
    }
}
