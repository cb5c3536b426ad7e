/*
 * Shows the daily step target and lets the user change it through a NumberPicker dialog.
 * onCreateView loads the saved target and fills the picker with labels from 3000 to 20000 in steps
 * of 500. It also selects the label that matches the target and builds the dialog. Tapping the
 * layout opens the dialog, and TargetSaveClickListener saves the choice through the static
 * accessors.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import app.data.SettingsStore;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import tw.com.pridador.imovementwatch.R;

public class StepsTargetFragment extends Fragment {
    public AlertDialog dialog;
    public NumberPicker picker;
    /**
     * Default target, replaced by the stored "ref_key_steps_target" value when the view is
     * created.
     */
    public int target = 10000;
    /**
     * Together with maxValue and stepValue, this defines the picker range. Index i maps to
     * minValue + i * stepValue, and TargetSaveClickListener uses the same formula to turn the
     * picked index back into a target.
     */
    public int minValue = 3000;
    public int maxValue = 20000;
    public int stepValue = 500;
    public TextView targetText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_steps_settings, container, false);
        this.target = SettingsStore.getInt("ref_key_steps_target", this.target);
        this.targetText = (TextView) view.findViewById(R.id.tvTarget);
        this.targetText.setText(String.format(Locale.getDefault(), "%d%s", this.target, getString(R.string.activity_steps_hour_unit)));
        View dialogView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_steps_target_picker, null);
        this.picker = (NumberPicker) dialogView.findViewById(R.id.numberPicker);
        // (20000 - 3000) / 500 + 1 = 35 labels, at indexes 0 to 34.
        int size = ((this.maxValue - this.minValue) / this.stepValue) + 1;
        String[] values = new String[size];
        for (int i = 0; i < size; i++) {
            // For example, i = 14 gives 500 * 14 + 3000 = 10000.
            values[i] = String.valueOf((this.stepValue * i) + this.minValue);
        }
        this.picker.setMinValue(0);
        this.picker.setMaxValue(size - 1);
        this.picker.setDisplayedValues(values);
        // With wrapping off, scrolling stops at 3000 and at 20000.
        this.picker.setWrapSelectorWheel(false);
        // Matches the target as a label string. indexOf gives -1 for a target that is not a label,
        // such as 10250.
        int index = Arrays.asList(values).indexOf(String.valueOf(this.target));
        this.picker.setValue(index);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Cancel has no listener and the dialog cannot be cancelled by back or outside taps, so
        // only the OK button saves a value.
        builder.setView(dialogView).setPositiveButton(android.R.string.ok, new TargetSaveClickListener(this)).setNegativeButton(android.R.string.cancel, null).setCancelable(false);
        this.dialog = builder.create();
        ((RelativeLayout) view.findViewById(R.id.relativeLayout2)).setOnClickListener(new TargetDialogClickListener(this));
        return view;
    }

    /**
     * Returns the value it stored, so a call can be used as an expression.
     */
    public static int setTarget(StepsTargetFragment fragment, int target) {
        fragment.target = target;
        return target;
    }

    public static AlertDialog getDialog(StepsTargetFragment fragment) {
        return fragment.dialog;
    }

    public static int getTarget(StepsTargetFragment fragment) {
        return fragment.target;
    }

    public static int getMinValue(StepsTargetFragment fragment) {
        return fragment.minValue;
    }

    public static NumberPicker getPicker(StepsTargetFragment fragment) {
        return fragment.picker;
    }

    public static int getStep(StepsTargetFragment fragment) {
        return fragment.stepValue;
    }

    public static TextView getTargetText(StepsTargetFragment fragment) {
        return fragment.targetText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Same custom action bar setup as the steps preference screen, with the steps target
        // title. It is skipped when there is no support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar);
            ((TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title)).setText(R.string.steps_target_setting);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
