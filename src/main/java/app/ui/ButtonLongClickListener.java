/*
 * Handles long presses on the two rotation buttons by sending the same six-byte frame as a tap,
 * but with 5 as the step amount in the chosen pair. The first byte of a pair is 1 only for
 * counter-clockwise. With no radio button checked, all zeros are sent.
 */
package app.ui;

import android.view.View;

import tw.com.pridador.imovementwatch.AB13Activity;
import tw.com.pridador.imovementwatch.R;

public class ButtonLongClickListener implements View.OnLongClickListener {
    public final AB13Activity activity;

    public ButtonLongClickListener(AB13Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        byte[] data;
        switch (v.getId()) {
            case R.id.btnClockwise:
                // A clockwise long press on hour gives 0,5,0,0,0,0, five times the amount of a
                // tap.
                data = new byte[]{ 0, 0, 0, 0, 0, 0 };
                switch (activity.radioGroup.getCheckedRadioButtonId()) {
                    case R.id.btnHour:
                        data[1] = 5;
                        break;

                    case R.id.btnMinute:
                        data[3] = 5;
                        break;

                    case R.id.btnSecond:
                        data[5] = 5;
                        break;
                }
                AB13Activity.sendCommand(activity, data);
                break;

            case R.id.btnCounterClockwise:
                // A counter-clockwise long press on minute gives 0,0,1,5,0,0.
                data = new byte[]{ 0, 0, 0, 0, 0, 0 };
                switch (activity.radioGroup.getCheckedRadioButtonId()) {
                    case R.id.btnHour:
                        data[0] = 1;
                        data[1] = 5;
                        break;
                    case R.id.btnMinute:
                        data[2] = 1;
                        data[3] = 5;
                        break;
                    case R.id.btnSecond:
                        data[4] = 1;
                        data[5] = 5;
                        break;
                }
                AB13Activity.sendCommand(activity, data);
                break;
        }
        // The long click is consumed, so the release does not also send the one-step command.
        return true;
    }
}
