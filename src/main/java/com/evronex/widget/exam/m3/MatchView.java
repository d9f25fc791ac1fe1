package com.evronex.widget.exam.m3;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.evronex.Constant;

import java.util.Random;

/**
 * One Chinese meaning offered as an answer in exam model 3. It only sets its look; the text is
 * shown exactly as set, and clicks go to the listener set by FlashLayout.
 */
public class MatchView extends TextView implements Constant {
	private static final int TEXTSIZE = 18;
	private static final int PADDING_DP = 10;

	public MatchView(Context context) {
		super(context);
		int padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		setTextSize(TEXTSIZE);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setBackgroundColor(MATCHVIEW_BACKGROUNDCOLOR[new Random().nextInt(MATCHVIEW_BACKGROUNDCOLOR.length)]);
	}
}
