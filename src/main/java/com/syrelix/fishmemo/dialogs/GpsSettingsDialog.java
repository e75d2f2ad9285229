/*
 * Wraps a dialog that tells the user location is off and offers to open the system location
 * settings. The dialog is built once in the constructor, so show can be called again on the same
 * instance, and isShowing lets callers avoid showing it twice.
 */
package com.syrelix.fishmemo.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import androidx.appcompat.app.AlertDialog;

import com.syrelix.fishmemo.R;

public class GpsSettingsDialog {
	
	private final Activity activity;
	private AlertDialog dialog;
	
	public GpsSettingsDialog(Activity activity) {
		this.activity = activity;
		this.dialog = this.createDialog();
	}
	
	private AlertDialog createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setPositiveButton(
			this.activity.getResources().getString(R.string.action_settings),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Request code 0 is what the activity's onActivityResult receives when the
					// user comes back from the settings screen.
					activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
				}
			});
		builder.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}
		);
		// The back key and outside taps do not close the dialog, so the user must choose Settings
		// or Cancel.
		builder.setCancelable(false);
		builder.setTitle(activity.getResources().getString(R.string.gps_is_off));
		builder.setMessage(activity.getResources().getString(R.string.gps_is_off_message));
		return builder.create();
	}
	
	public boolean isShowing() {
		return this.dialog.isShowing();
	}
	
	public void show() {
		this.dialog.show();
	}
	
}
