/*
 * Shows the licence agreement until the user accepts it once, and records the acceptance in the
 * preferences. Accepting calls back into the activity, which must implement OnEulaAgreedTo;
 * refusing or cancelling finishes the activity. show returns false while the dialog is open, so
 * the caller has to wait for the callback before going on.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The licence agreement, shown once before the main screen.
 */
public class Eula {

	public interface OnEulaAgreedTo {
		void onEulaAgreedTo();
	}

	/**
	 * @return true if the agreement was accepted before; else shows it and returns false
	 */
	public static boolean show(final Activity activity) {
		if (Preferences.getVSEula(activity)) {
			return true;
		}
		new AlertDialog.Builder(activity)
			.setTitle(R.string.eula_title)
			.setMessage(readEula(activity))
			.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The acceptance is stored before the callback, so any later show call returns
					// true at once.
					Preferences.setVSEula(activity);
					((OnEulaAgreedTo) activity).onEulaAgreedTo();
				}
			})
			.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			})
			.show();
		return false;
	}

	public static CharSequence readEula(Context context) {
		return context.getText(R.string.text_eula);
	}
}
