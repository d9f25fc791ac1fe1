/*
 * A TextDialog with no input fields and two buttons, OK first and Cancel second.
 */
package com.dialog;

import android.content.Context;

public class OkCancleDialog extends TextDialog {

	public OkCancleDialog(Context context, String title, String message, String okText, String cancelText) {
		super(context, title, message, new String[0], new String[] { okText, cancelText });
	}
}
