/*
 * Edits a weight held in a caller's EditText with three NumberPicker wheels. On first creation the
 * EditText text is parsed into the wheels; on recreation the wheels come from saved state. Each
 * wheel change rebuilds a preview line, and Done writes the wheels back as text while Cancel
 * leaves the text alone. Weight unit 2 uses pounds, ounces and thousandths of an ounce; other
 * units use a whole part and two decimal digits. setWeightInput has to be called before the dialog
 * is created, because the text is read there.
 */
package com.syrelix.fishmemo.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;

public class WeightPickerDialog extends DialogFragment implements NumberPicker.OnValueChangeListener {
	
	/**
	 * Owned by the caller: it is read when the dialog is built and written only when Done is
	 * tapped.
	 */
	private EditText weightInput;
	private NumberPicker mainPicker;
	private NumberPicker fraction1Picker;
	private NumberPicker fraction2Picker;
	private TextView finalValueView;
	private AlertDialog dialog;
	/**
	 * Set in show and cleared in onDismiss, so a second show before dismissal does nothing.
	 */
	private boolean shown = false;
	
	public static WeightPickerDialog newInstance() {
		return new WeightPickerDialog();
	}
	
	private int getFraction1Value() {
		return this.fraction1Picker.getValue();
	}
	
	private int getFraction2Value() {
		return this.fraction2Picker.getValue();
	}
	
	private int getMainValue() {
		return this.mainPicker.getValue();
	}
	
	/**
	 * Rebuilds the text from the wheels. In pound mode, 3, 4 and 700 give 700/1000f as "0.7",
	 * whose text after "0." is "7", so the result is "3 <pounds> 4.7 <ounces>". In other units,
	 * 12, 3 and 5 give "12.35".
	 */
	private void applyPickersToText() {
		// weight unit 2 is shown as pounds and ounces
		if (AppSettings.getInstance().getWeightUnit() == 2) {
			this.weightInput.setText(
				this.getMainValue() + " " + getString(R.string.pounds) + " " +
				this.getFraction1Value() + "." + String.valueOf(this.getFraction2Value() / 1000f).substring(2) + " " + getString(R.string.ounces));
		}
		else {
			// Unlike the preview, no unit label is added, so the text stays parseable by
			// syncPickersFromText.
			this.weightInput.setText(this.getMainValue() + "." + this.getFraction1Value() + this.getFraction2Value());
		}
	}
	
	private void updateFinalValueText() {
		if (AppSettings.getInstance().getWeightUnit() == 2) {
			this.finalValueView.setText(this.getMainValue() + " " + getString(R.string.pounds) + " " + this.getFraction1Value() + "." + String.valueOf(this.getFraction2Value() / 1000f).substring(2) + " " + getString(R.string.ounces));
		}
		else {
			// For example, 12, 3 and 5 show as "12.35" followed by the unit label.
			this.finalValueView.setText(this.getMainValue() + "." + this.getFraction1Value() + this.getFraction2Value() + " " + AppUtils.weightUnitLabel());
		}
	}
	
	private void syncPickersFromText() {
		String btnValue = this.weightInput.getText().toString();
		// Empty text is treated as zero.
		if (btnValue.equals("")) {
			btnValue = "0.00";
		}
		if (AppSettings.getInstance().getWeightUnit() == 2) {
			// With "0.00" there is no pounds separator, so index 1 of the split below throws, and
			// the catch leaves the wheels at their current values.
			if (btnValue.equals("0.00")) {
				this.finalValueView.setText(String.valueOf(0) + " " + this.getString(R.string.pounds) + " " + String.valueOf(0.0) + " " + this.getString(R.string.ounces));
			}
			else {
				this.finalValueView.setText(btnValue);
			}
			try {
				// Pound form: "3 <pounds> 4.7 <ounces>" splits into "3" and "4.7", then the ounces
				// split on the dot into 4 and 700 thousandths (the last wheel's unit).
				String lbsValue = btnValue.split(" " + this.getString(R.string.pounds) + " ")[0];
				String ozValue = btnValue.split(" " + this.getString(R.string.pounds) + " ")[1].split(" " + this.getString(R.string.ounces))[0];
				DebugLog.debug("lbsValue: " + lbsValue + ", ozValue: " + ozValue);
				this.mainPicker.setValue(Integer.parseInt(lbsValue));
				this.fraction1Picker.setValue(Integer.parseInt(String.valueOf(ozValue.split("\\.")[0])));
				// "0.7" times 1000 gives 700, so text written by applyPickersToText parses back to
				// the same wheel values.
				this.fraction2Picker.setValue(Math.round(Float.parseFloat("0." + ozValue.split("\\.")[1]) * 1000));
			}
			catch (Exception e) { }
		}
		else {
			this.finalValueView.setText(btnValue + " " + AppUtils.weightUnitLabel());
			try {
				// For "12.35" this gives 12, 3 and 5. Text without a dot throws before any wheel
				// is set. With one decimal, as in "12.3", the main and first fraction wheels are
				// set before charAt(1) throws.
				String mainNumber = btnValue.split("\\.")[0];
				String decimal = btnValue.split("\\.")[1];
				this.mainPicker.setValue(Integer.parseInt(mainNumber));
				this.fraction1Picker.setValue(Integer.parseInt(String.valueOf(decimal.charAt(0))));
				this.fraction2Picker.setValue(Integer.parseInt(String.valueOf(decimal.charAt(1))));
			}
			catch (Exception e) { }
		}
	}
	
	public void setWeightInput(EditText weightInput) {
		this.weightInput = weightInput;
	}
	
	public boolean isShown() {
		return this.shown;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
		builder.setTitleText(getString(R.string.catch_weight));
		builder.setTopPanelColor(AppUtils.colorToHex(R.color.primary));
		builder.addCustomView(R.layout.weight_layout);
		// The container holds the inflated weight layout, so its views are looked up through it.
		View weightLayout = builder.getCustomViewContainer();
		
		// Pound mode relabels the first separator and reveals the ounce separator and label.
		if (AppSettings.getInstance().getWeightUnit() == 2) {
			TextView tvLbs = (TextView)weightLayout.findViewById(R.id.weight_separator_1);
			tvLbs.setText(this.getResources().getString(R.string.pounds));
			View tvSeparator = weightLayout.findViewById(R.id.weight_separator_2);
			tvSeparator.setVisibility(View.VISIBLE);
			View tvOz = weightLayout.findViewById(R.id.weight_ounces);
			tvOz.setVisibility(View.VISIBLE);
		}

		this.finalValueView = (TextView)weightLayout.findViewById(R.id.tv_final_value);
		this.mainPicker = (NumberPicker)weightLayout.findViewById(R.id.np_weight_main);
		this.mainPicker.setMinValue(0);
		// Units 1 and 2 allow up to 600 whole units; any other unit allows 300.
		if (AppSettings.getInstance().getWeightUnit() == 2 ||
			AppSettings.getInstance().getWeightUnit() == 1) {
			this.mainPicker.setMaxValue(600);
		}
		else {
			this.mainPicker.setMaxValue(300);
		}
		this.fraction1Picker = (NumberPicker)weightLayout.findViewById(R.id.np_weight_fraction1);
		this.fraction2Picker = (NumberPicker)weightLayout.findViewById(R.id.np_weight_fraction2);
		this.fraction1Picker.setMinValue(0);
		this.fraction2Picker.setMinValue(0);
		// Pound mode uses 0 to 16 ounces and 0 to 999 thousandths; other units use one decimal
		// digit per wheel.
		if (AppSettings.getInstance().getWeightUnit() == 2) {
			this.fraction1Picker.setMaxValue(16);
			this.fraction2Picker.setMaxValue(999);
		}
		else {
			this.fraction1Picker.setMaxValue(9);
			this.fraction2Picker.setMaxValue(9);
		}
		
		this.mainPicker.setOnValueChangedListener(this);
		this.fraction1Picker.setOnValueChangedListener(this);
		this.fraction2Picker.setOnValueChangedListener(this);
		
		// Restoring from the bundle keeps the wheel values across recreation without reparsing the
		// text. Restored values do not pass through the text, so the preview is rebuilt from the
		// wheels below.
		if (savedInstanceState == null) {
			this.syncPickersFromText();
		}
		else {
			this.mainPicker.setValue(savedInstanceState.getInt("mainValue", 0));
			this.fraction1Picker.setValue(savedInstanceState.getInt("fraction1Value", 0));
			this.fraction2Picker.setValue(savedInstanceState.getInt("fraction2Value", 0));
			
			this.updateFinalValueText();
		}
		
		// With no listener, Cancel only closes the dialog and the EditText keeps its text.
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				applyPickersToText();
			}
		});
		this.dialog = builder.create();
		return this.dialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		this.shown = false;
		super.onDismiss(dialog);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// These keys must match the ones read in onCreateDialog.
		outState.putInt("mainValue", this.mainPicker.getValue());
		outState.putInt("fraction1Value", this.fraction1Picker.getValue());
		outState.putInt("fraction2Value", this.fraction2Picker.getValue());
	}
	
	/**
	 * Runs for a change on any of the three wheels. The cap is set before the preview is rebuilt,
	 * so the preview matches the new range.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (AppSettings.getInstance().getWeightUnit() == 2) {
			// With 16 ounces selected, the ounce fraction is limited to 0. The limit is lifted
			// once fewer ounces are selected.
			if (this.fraction1Picker.getValue() >= 16) {
				this.fraction2Picker.setMaxValue(0);
			}
			else {
				this.fraction2Picker.setMaxValue(999);
			}
		}
		
		this.updateFinalValueText();
	}
	
	@Override
	public void show(FragmentManager fragmentManager, String tag) {
		// Returning early avoids adding the fragment a second time while it is still shown.
		if (this.shown) {
			return;
		}
		super.show(fragmentManager, tag);
		this.shown = true;
	}
	
}
