/*
 * Lets the user pick a whole amount of one to three digits on three NumberPickers that each run 0
 * to 9. It shows the combined number live in a text view and, on Done, copies that text into the
 * target EditText. The target has to be set with setTarget before onCreateDialog runs, because a
 * first creation reads its text to preset the pickers; a recreated dialog takes the picker values
 * from its saved bundle instead. Whenever the first two pickers are both 0, the last one's minimum
 * is raised to 1, so the amount never becomes 0. The showing flag, set in show and cleared in
 * onDismiss, lets showAmountDialog reuse a visible instance instead of stacking a second one.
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

public class AmountDialog extends DialogFragment implements NumberPicker.OnValueChangeListener{

    private TextView valueText;
    private NumberPicker mainPicker, fraction1Picker, fraction2Picker;
    private EditText target;
    /**
     * True from a show call until onDismiss; show and showAmountDialog both read it to avoid
     * opening a second copy.
     */
    private boolean showing = false;
    private androidx.appcompat.app.AlertDialog dialog;

    // shows a new dialog only when the given one is missing or not showing
    public static AmountDialog showAmountDialog(AmountDialog currentDialog, EditText target, FragmentManager fm, String tag) {
        // A visible dialog is returned unchanged and keeps its old target, so the caller should
        // keep the returned instance and pass it back next time.
        if (currentDialog == null || !currentDialog.isShowing()) {
            currentDialog = newInstance();
            currentDialog.setTarget(target);
            currentDialog.show(fm, tag);
        }
        return currentDialog;
    }

    public boolean isShowing() {
        return showing;
    }

    public static AmountDialog newInstance(){
        return new AmountDialog();
    }

    private int getMainValue(){
        return mainPicker.getValue();
    }

    private int getFraction1Value(){
        return fraction1Picker.getValue();
    }

    private int getFraction2Value(){
        return fraction2Picker.getValue();
    }

    // the amount may not be zero
    private void updateFraction2Min(){
        // For example, main 0 and fraction1 0 give a minimum of 1, while main 0 and fraction1 4
        // give 0; NumberPicker moves a current value below the new minimum up to it.
        fraction2Picker.setMinValue(getMainValue() <= 0 && getFraction1Value() <= 0 ? 1 : 0);
    }

    private void applyValue(){
        target.setText(valueText.getText().toString());
    }

    /**
     * Leading zeros are dropped: main 0, fraction1 0, fraction2 7 gives 7; main 0, fraction1 4,
     * fraction2 0 gives 40; main 2, fraction1 0, fraction2 5 gives 205, since fraction1 is kept
     * once main is not 0.
     */
    private void updateValueText(){
        String mainValue = getMainValue() == 0 ? "" : String.valueOf(getMainValue());
        String fraction1Value = "";

        if (getFraction1Value() != 0 || getMainValue() != 0) {
            fraction1Value = String.valueOf(getFraction1Value());
        }

        String fraction2Value = String.valueOf(getFraction2Value());
        valueText.setText(new StringBuilder().append(mainValue).append(fraction1Value).append(fraction2Value).toString());
    }

    // spreads the digits of the target text over the pickers, last digit on the last picker
    private void loadTarget(){
        // The text is shown as it is. One character sets only the last picker, two characters set
        // the last two, and longer text fills all three pickers from its first three characters.
        String value = target.getText().toString();
        valueText.setText(value);

        char[] input = value.toCharArray();

        if(input.length == 1){
            fraction2Picker.setValue(Integer.parseInt(String.valueOf(input[0])));
        } else if (input.length == 2){
            fraction1Picker.setValue(Integer.parseInt(String.valueOf(input[0])));
            // Lowering the minimum first lets a last digit of 0 stand: for 10 the minimum drops
            // from 1 to 0 before fraction2 is set, otherwise NumberPicker would clamp the 0 up to
            // 1.
            updateFraction2Min();
            fraction2Picker.setValue(Integer.parseInt(String.valueOf(input[1])));
        } else {
            mainPicker.setValue(Integer.parseInt(String.valueOf(input[0])));
            fraction1Picker.setValue(Integer.parseInt(String.valueOf(input[1])));
            updateFraction2Min();
            fraction2Picker.setValue(Integer.parseInt(String.valueOf(input[2])));
        }
    }

    public void setTarget(EditText target){
        this.target = target;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
        builder.setTitleText(getString(R.string.amount));
        builder.setTopPanelColor(AppUtils.colorToHex(R.color.primary));
        builder.addCustomView(R.layout.fish_amount_layout);

        View view = builder.getCustomViewContainer();
        valueText = (TextView)view.findViewById(R.id.tv_final_value);
        mainPicker = (NumberPicker)view.findViewById(R.id.np_fish_amount_1);
        fraction1Picker = (NumberPicker)view.findViewById(R.id.np_fish_amount_2);
        fraction2Picker = (NumberPicker)view.findViewById(R.id.np_fish_amount_3);

        mainPicker.setMinValue(0);
        fraction1Picker.setMinValue(0);
        // Starting at 1 makes the first amount shown 1 rather than 0 while the other two pickers
        // sit at 0.
        fraction2Picker.setMinValue(1);

        mainPicker.setMaxValue(9);
        fraction1Picker.setMaxValue(9);
        fraction2Picker.setMaxValue(9);

        mainPicker.setOnValueChangedListener(this);
        fraction1Picker.setOnValueChangedListener(this);
        fraction2Picker.setOnValueChangedListener(this);


        // The bundle values are restored in the same order as in loadTarget: main and fraction1
        // before the minimum update, fraction2 last, and then the text is rebuilt from them.
        if (savedInstanceState == null) {
            loadTarget();
        } else {
            mainPicker.setValue(savedInstanceState.getInt("mainValue", 0));
            fraction1Picker.setValue(savedInstanceState.getInt("fraction1Value", 0));
            updateFraction2Min();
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
        // Clearing the flag lets show run again and makes showAmountDialog build a fresh instance
        // next time.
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
        // the amount may not be zero
        if (getMainValue() <= 0 && getFraction1Value() <= 0)
            fraction2Picker.setMinValue(1);
        else
            fraction2Picker.setMinValue(0);

        // Runs after the minimum update, so the text shows any value NumberPicker moved up.
        updateValueText();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A second call while showing is ignored rather than adding another fragment.
        if (showing) return;
        super.show(manager, tag);
        showing = true;
    }

}
