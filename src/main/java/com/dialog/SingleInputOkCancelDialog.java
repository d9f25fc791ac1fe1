/*
 * A TextDialog with one input field prefilled with the given text, then OK and Cancel buttons.
 */
package com.dialog;

import android.content.Context;

public class SingleInputOkCancelDialog extends TextDialog {

	public SingleInputOkCancelDialog(Context context, String title, String message, String input, String okText, String cancelText) {
		super(context, title, message, new String[] { input }, new String[] { okText, cancelText });
	}
}
