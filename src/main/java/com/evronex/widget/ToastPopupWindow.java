/*
 * Shows a single line of text in a popup that hides itself after a delay, in the manner of a
 * toast. One dismissRunnable is posted on the anchor view each time the popup is shown. Any
 * dismissal still pending on that view is removed first, so showing again restarts the countdown
 * instead of closing early.
 */
package com.evronex.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evronex.Constant;
import com.evronex.R;

public class ToastPopupWindow extends PopupWindow implements Constant {

	private LayoutInflater inflater;
	private Context context;
	private int width, height;
	private View rootView;
	private TextView toastView;

	public ToastPopupWindow(Context context, int width, int height) {
		super(context.getApplicationContext());
		this.context = context.getApplicationContext();
		this.inflater = LayoutInflater.from(this.context);
		this.width = width;
		this.height = height;
		initView();
	}

	public ToastPopupWindow(Context context) {
		super(context.getApplicationContext());
		this.context = context.getApplicationContext();
		this.inflater = LayoutInflater.from(this.context);
		// Without explicit sizes, the popup wraps its content.
		this.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		initView();
	}

	/**
	 * Returns this so the text can be set and the popup shown in one chained call.
	 */
	public ToastPopupWindow setText(String text) {
		toastView.setText(text);
		return this;
	}

	private Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	private void initView() {
		rootView = inflater.inflate(R.layout.com_toast, null);
		toastView = (TextView) rootView.findViewById(R.id.toast);
		setWidth(width);
		setHeight(height);
		setContentView(rootView);
		setFocusable(true);
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
			}
		});
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Cancelling first means a second show made 1500 ms after the first still stays up for a
		// full 2000 ms from its own show.
		parent.removeCallbacks(dismissRunnable);
		parent.postDelayed(dismissRunnable, 2000);
	}

	public void showAtLocation(View parent, int gravity, int x, int y, int duration) {
		super.showAtLocation(parent, gravity, x, y);
		parent.removeCallbacks(dismissRunnable);
		// duration is in milliseconds. Zero or a negative value leaves the popup up with no timer,
		// yet a dismissal already pending on this parent is still cancelled.
		if (duration > 0) {
			parent.postDelayed(dismissRunnable, duration);
		}
	}
}
