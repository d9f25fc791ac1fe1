/*
 * A TextDialog with no input fields and a single OK button.
 */
package com.dialog;

import android.content.Context;

public class OkDialog extends TextDialog {

	public OkDialog(Context context, String title, String message, String okText) {
		super(context, title, message, new String[0], new String[] { okText });
	}
}
