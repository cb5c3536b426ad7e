package tw.com.pridador.imovementwatch.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * The time picker of the break-reminder dialog; inflated from my_time_picker.
 */
public class MyTimePicker extends TimePicker {

    public MyTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
