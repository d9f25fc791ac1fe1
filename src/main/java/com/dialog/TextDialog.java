package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shared body of the com.dialog dialogs: a title, a scrolling message, optional input fields and
 * a row of buttons, built in code. The first button has id android.R.id.button1 (OK), the second
 * android.R.id.button2 (Cancel).
 */
class TextDialog extends Dialog {
	private static final int[] BUTTON_IDS = { android.R.id.button1, android.R.id.button2 };

	private final Button[] buttons;

	TextDialog(Context context, String title, String message, String[] inputs, String[] buttonTexts) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		root.addView(titleView);

		// Wrap content, but weight 1 lets the message shrink and scroll when the text runs past
		// the screen, so the inputs and buttons stay visible.
		ScrollView scrollView = new ScrollView(context);
		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setPadding(0, padding / 2, 0, padding / 2);
		scrollView.addView(messageView);
		root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		for (String input : inputs) {
			EditText editText = new EditText(context);
			editText.setText(input);
			root.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		LinearLayout buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		buttons = new Button[buttonTexts.length];
		for (int i = 0; i < buttonTexts.length; i++) {
			buttons[i] = new Button(context);
			buttons[i].setId(BUTTON_IDS[i]);
			buttons[i].setText(buttonTexts[i]);
			buttonRow.addView(buttons[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(buttonRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	/** Sets the listener of every button; it can tell them apart by View.getId(). */
	public void setButtonListener(View.OnClickListener listener) {
		for (Button button : buttons) {
			button.setOnClickListener(listener);
		}
	}
}
