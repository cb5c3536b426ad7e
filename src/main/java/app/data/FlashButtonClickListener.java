/*
 * Cycles a flash button to the next flash mode on each click and applies it.
 */
package app.data;

import android.view.View;

import tw.com.pridador.imovementwatch.model.FlashButton;

public class FlashButtonClickListener implements View.OnClickListener
{
    public final FlashButton button;

    public FlashButtonClickListener(FlashButton button)
    {
        this.button = button;
    }

    @Override
    public void onClick(View v)
    {
        // get new state
        int stateNumber = button.getState().ordinal() + 1;
        int totalStates = FlashButton.FlashMode.values().length;
        // Wraps the last mode back to the first; with three modes, ordinal 2 becomes 3 % 3 = 0.
        stateNumber = stateNumber % totalStates;

        // set new state and apply the flash mode
        button.setState(FlashButton.FlashMode.values()[stateNumber]);
        FlashButton.applyFlashMode(button);
    }
}
