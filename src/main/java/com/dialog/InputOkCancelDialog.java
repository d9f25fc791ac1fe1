/*
 * A TextDialog with two input fields, prefilled with input1 and input2, and OK and Cancel buttons.
 */
package com.dialog;

import android.content.Context;

public class InputOkCancelDialog extends TextDialog {

	public InputOkCancelDialog(Context context, String title, String message, String input1, String input2, String okText, String cancelText) {
		super(context, title, message, new String[] { input1, input2 }, new String[] { okText, cancelText });
	}
}
