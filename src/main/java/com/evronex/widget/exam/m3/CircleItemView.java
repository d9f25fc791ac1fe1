/*
 * Shows one word as a centred, padded row whose selected state is kept in its own field and shown
 * through background alpha and text colour; CircleView builds these rows, and selecting one
 * notifies the listener it was given.
 */
package com.evronex.widget.exam.m3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evronex.Constant;
import com.evronex.entity.exam.Recitable;

import java.util.Random;

public class CircleItemView extends TextView implements Constant {
	private static final int TEXTSIZE = 20;
	private boolean isSelected = false;
	private Recitable word;
	private int randomBackground = FLASHVIEW_BACKGROUND[new Random()
			.nextInt(MATCHVIEW_BACKGROUNDCOLOR.length)];
	private CircleView.OnSelecedListener selectedListener;

	public CircleItemView(Context context) {
		super(context);
		init(context);
	}

	public CircleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircleItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setBackgroundResource(randomBackground);
		setTextSize(TEXTSIZE);
		setGravity(Gravity.CENTER);
		int dp = 15;
		setPadding(dp, dp, dp, dp);
		// Rows start in the unselected look: background alpha 50 and translucent black text.
		setSelected(false);
	}

	@Override
	public boolean isSelected() {
		return this.isSelected;
	}

	@Override
	public void setSelected(boolean sel) {
		this.isSelected = sel;
		Drawable d = getBackground();
		if (sel) {
			d.setAlpha(200);
			setTextColor(0xff000000);
			if (selectedListener == null)
				return;
			selectedListener.selectedItem(this);
		} else {
			d.setAlpha(50);
			setTextColor(0x55000000);
		}
		setBackgroundDrawable(d);
	}

	public void setWord(Recitable word) {
		this.word = word;
	}

	public Recitable getWord() {
		return word;
	}

	public void setOnSelectedListener(CircleView.OnSelecedListener listener) {
		this.selectedListener = listener;
	}
}
