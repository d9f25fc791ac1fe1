/*
 * Styles one letter tile or slot: padding scaled to the device width, 20 sp text, and either a
 * random background drawn at partial alpha or a fixed message background, chosen by the "m2style"
 * setting.
 */
package com.evronex.widget.exam.m2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.R;
import com.evronex.activity.MainActivity;

import java.util.Random;

public class LetterView extends TextView implements Constant {
	private Context context;
	/**
	 * Picked once per view, so tiles on screen get differing colours.
	 */
	private int randomBackground = FLASHVIEW_BACKGROUND[new Random()
			.nextInt(FLASHVIEW_BACKGROUND.length)];

	public LetterView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public LetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public LetterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		int padding = MainActivity.getDeviceWidth() / 24;
		setPadding(padding, 10, padding, 10);
		setTextSize(20);
		if (CET.getSettings().getBoolean("m2style", true)) {
			setBackgroundResource(randomBackground);
			Drawable d = getBackground();
			// Alpha 100 of 255 keeps the letter readable over the colour.
			d.setAlpha(100);
			setBackgroundDrawable(d);
		} else {
			setBackgroundResource(R.drawable.bg_message);
		}
	}
}
