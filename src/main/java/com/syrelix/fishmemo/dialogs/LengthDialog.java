/*
 * Picks a length as a whole part plus two decimal digits on three NumberPickers, shows it live
 * with the unit name and, on Done, writes it into the target EditText. The range of the whole part
 * depends on AppUtils.lengthUnitName: up to 300 for centimeters, 115 for inches and 3 for any
 * other unit. setTarget has to be called before onCreateDialog, since a first creation parses the
 * target text to preset the pickers; a recreated dialog restores the pickers from its bundle
 * instead. The showing flag, set in show and cleared in onDismiss, keeps a second show call from
 * opening another copy.
 */
package com.syrelix.fishmemo.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.AppUtils;

public class LengthDialog extends DialogFragment implements NumberPicker.OnValueChangeListener {

    private TextView valueText;
    private NumberPicker mainPicker, fraction1Picker, fraction2Picker;
    private EditText target;
    private boolean showing = false;
    private androidx.appcompat.app.AlertDialog dialog;

    public static LengthDialog newInstance(){
        return new LengthDialog();
    }

    private int getFraction1Value(){
        return fraction1Picker.getValue();
    }

    private int getFraction2Value(){
        return fraction2Picker.getValue();
    }

    private int getMainValue(){
        return mainPicker.getValue();
    }

    private void applyValue(){
        // Always two decimal digits: main 12, fraction1 5, fraction2 0 gives 12.50. The unit name
        // is left out here, unlike in the displayed text.
        target.setText(getMainValue() + "." + getFraction1Value() + getFraction2Value());
    }

    private void updateValueText(){
        valueText.setText(getMainValue() + "." + getFraction1Value() + getFraction2Value() + " " + AppUtils.lengthUnitName());
    }

    /**
     * An empty target is treated as 0.00. Text that cannot be split into a whole part and two
     * decimal digits is dropped by the catch after the pickers set so far. For example, 12.5 sets
     * main to 12 and fraction1 to 5, then charAt(1) throws and fraction2 keeps its value.
     */
    private void loadTarget() {
        String targetText = target.getText().toString();
        if (targetText.equals(""))
            targetText = "0.00";
        // The label shows the raw target text plus unit, not a value rebuilt from the pickers.
        valueText.setText(targetText + " " + AppUtils.lengthUnitName());
        try {
            String[] array = targetText.split("\\.");
            String mainString = array[0];
            String fraction = array[1];
            mainPicker.setValue(Integer.parseInt(mainString));
            fraction1Picker.setValue(Integer.parseInt(String.valueOf(fraction.charAt(0))));
            fraction2Picker.setValue(Integer.parseInt(String.valueOf(fraction.charAt(1))));
        } catch (Exception ignored){

        }
    }

    public void setTarget(EditText target){
        this.target = target;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
        builder.setTitleText(getString(R.string.catch_length));
        builder.setTopPanelColor(AppUtils.colorToHex(R.color.primary));
        builder.addCustomView(R.layout.length_layout);

        View view = builder.getCustomViewContainer();
        valueText = (TextView)view.findViewById(R.id.tv_final_value);
        mainPicker = (NumberPicker)view.findViewById(R.id.np_length_main);

        mainPicker.setMinValue(0);
        // The unit is matched by comparing its name with the localized strings, so the names from
        // AppUtils must match those resources exactly.
        if (AppUtils.lengthUnitName().equals(getString(R.string.centimeters)))
            mainPicker.setMaxValue(300);
        else if (AppUtils.lengthUnitName().equals(getString(R.string.inches)))
            mainPicker.setMaxValue(115);
        else
            mainPicker.setMaxValue(3);

        fraction1Picker = (NumberPicker)view.findViewById(R.id.np_length_fraction1);
        fraction2Picker = (NumberPicker)view.findViewById(R.id.np_length_fraction2);

        fraction1Picker.setMinValue(0);
        fraction2Picker.setMinValue(0);

        fraction1Picker.setMaxValue(9);
        fraction2Picker.setMaxValue(9);

        mainPicker.setOnValueChangedListener(this);
        fraction1Picker.setOnValueChangedListener(this);
        fraction2Picker.setOnValueChangedListener(this);

        // Bundle keys match those written in onSaveInstanceState, each defaulting to 0.
        if (savedInstanceState == null) {
            loadTarget();
        } else {
            mainPicker.setValue(savedInstanceState.getInt("mainValue", 0));
            fraction1Picker.setValue(savedInstanceState.getInt("fraction1Value", 0));
            fraction2Picker.setValue(savedInstanceState.getInt("fraction2Value", 0));
            updateValueText();

        }

        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyValue();
            }
        });

        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the flag lets show open the dialog again.
        showing = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mainValue", mainPicker.getValue());
        outState.putInt("fraction1Value", fraction1Picker.getValue());
        outState.putInt("fraction2Value", fraction2Picker.getValue());
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Any picker change rebuilds the whole label from all three values.
        updateValueText();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (showing) return;
        super.show(manager, tag);
        showing = true;
    }
}
