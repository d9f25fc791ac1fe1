package com.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows one progress dialog at a time. Call from the UI thread.
 */
public class ProgressDialogUtil {
	private static ProgressDialog dialog;

	/**
	 * Shows a spinning dialog with the message, replacing any dialog shown before.
	 * @param context an Activity
	 * @param cancelable whether Back may close the dialog
	 */
	public static void showProgress(Context context, String message, boolean cancelable) {
		endProgress();
		dialog = ProgressDialog.show(context, null, message, true, cancelable);
	}

	/**
	 * Closes the dialog if one is shown; does nothing otherwise.
	 */
	public static void endProgress() {
		if (dialog == null)
			return;
		try {
			if (dialog.isShowing())
				dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// its window is already gone (the Activity was destroyed)
		}
		dialog = null;
	}
}
