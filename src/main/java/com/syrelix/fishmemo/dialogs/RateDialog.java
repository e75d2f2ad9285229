/*
 * Shows a rating prompt whose three buttons each update the rate-reminder value in AppSettings.
 * Rate opens the app's store listing and Don't remind only stores -1. Remind later pushes the
 * reminder further out and clears the already-reminded flag.
 */
package com.syrelix.fishmemo.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.appcompat.app.AlertDialog;

import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.AppSettings;

public class RateDialog {
	
	private final Activity activity;
	private AlertDialog dialog;
	
	public RateDialog(Activity activity) {
		this.activity = activity;
		this.dialog = this.createDialog();
	}
	
	private AlertDialog createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setPositiveButton(
			this.activity.getResources().getString(R.string.rate),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String appPackageName = activity.getPackageName();
					// The market: URI needs an installed store app. When no activity handles it,
					// ActivityNotFoundException sends the user to the web listing in a browser
					// instead.
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
					}
					// -1 is stored after either URL is opened, the same value Don't remind stores.
					AppSettings.getInstance().setRemindToRate(-1);
				}
			}
		);
		builder.setNegativeButton(
			this.activity.getResources().getString(R.string.remind_later),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reads the stored value with a default of 3 and adds 4. For example, no
					// stored value gives 7, and a stored 7 gives 11. Clearing alreadyReminded lets
					// the prompt come back.
					AppSettings.getInstance().setRemindToRate(AppSettings.getInstance().getRemindToRate(3) + 4);
					AppSettings.getInstance().setAlreadyReminded(false);
				}
			}
		);
		builder.setNeutralButton(
			this.activity.getResources().getString(R.string.dont_remind),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppSettings.getInstance().setRemindToRate(-1);
				}
			}
		);
		// Back and outside taps are ignored, so one of the three handlers runs whenever the user
		// closes the dialog.
		builder.setCancelable(false);
		builder.setTitle(this.activity.getResources().getString(R.string.settings_rate));
		builder.setMessage(this.activity.getResources().getString(R.string.settings_rate_summary));
		return builder.create();
	}
	
	public void show() {
		this.dialog.show();
	}
}
