/*
 * Builds two-state backgrounds for list rows. Each public pair picks a corner-radius pattern and
 * hands it to selector, which makes a pressed and a normal GradientDrawable with the same corners
 * and outline. Radius and stroke width are scaled by the context's display density, so the context
 * must have resources. Every call creates new drawables, so no two views share one.
 */
package com.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Pressed/normal backgrounds for the rows of a grouped list: the top row is rounded at the top,
 * a middle row not at all, the bottom row at the bottom and a standalone row all round.
 * day picks the light or the dark colours; border draws a thin outline (the two-argument forms
 * draw it).
 */
public class StateListDrawableUtil {
	/**
	 * Corner radius in dp; radius() multiplies it by density, so at density 2.0 it is 16 px.
	 */
	private static final int RADIUS_DP = 8;

	/**
	 * Opaque ARGB colours picked by day: normal fill, pressed fill and outline for the light
	 * scheme, then the same three for the dark one.
	 */
	private static final int DAY_NORMAL = 0xFFFFFFFF;
	private static final int DAY_PRESSED = 0xFFD6D6D6;
	private static final int DAY_BORDER = 0xFFC8C8C8;
	private static final int NIGHT_NORMAL = 0xFF3A3A3A;
	private static final int NIGHT_PRESSED = 0xFF1E1E1E;
	private static final int NIGHT_BORDER = 0xFF5A5A5A;

	public static StateListDrawable topSelector(Context context, boolean day) {
		return topSelector(context, day, true);
	}

	public static StateListDrawable topSelector(Context context, boolean day, boolean border) {
		float r = radius(context);
		// setCornerRadii reads four x/y pairs in the order top-left, top-right, bottom-right,
		// bottom-left, so the first four values round only the top corners.
		return selector(context, day, border, new float[] { r, r, r, r, 0, 0, 0, 0 });
	}

	public static StateListDrawable midSelector(Context context, boolean day) {
		return midSelector(context, day, true);
	}

	public static StateListDrawable midSelector(Context context, boolean day, boolean border) {
		return selector(context, day, border, new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
	}

	public static StateListDrawable buttomSelector(Context context, boolean day) {
		return buttomSelector(context, day, true);
	}

	public static StateListDrawable buttomSelector(Context context, boolean day, boolean border) {
		float r = radius(context);
		// The last four values are the bottom-right and bottom-left pairs, so only the bottom
		// corners are rounded.
		return selector(context, day, border, new float[] { 0, 0, 0, 0, r, r, r, r });
	}

	public static StateListDrawable normolSelector(Context context, boolean day) {
		return normolSelector(context, day, true);
	}

	public static StateListDrawable normolSelector(Context context, boolean day, boolean border) {
		float r = radius(context);
		return selector(context, day, border, new float[] { r, r, r, r, r, r, r, r });
	}

	private static float radius(Context context) {
		return RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	private static StateListDrawable selector(Context context, boolean day, boolean border, float[] radii) {
		int borderColor = day ? DAY_BORDER : NIGHT_BORDER;
		// The outline is at least 1 px and density is truncated, so density 1.5 gives 1 px and 3.0
		// gives 3 px; a width of 0 tells shape() to draw no stroke.
		int strokeWidth = border ? Math.max(1, (int) context.getResources().getDisplayMetrics().density) : 0;
		StateListDrawable selector = new StateListDrawable();
		// The pressed entry must come before the empty state set: StateListDrawable uses the first
		// entry that matches, and the empty set matches every state, so swapping them would hide
		// the pressed colour.
		selector.addState(new int[] { android.R.attr.state_pressed },
				shape(day ? DAY_PRESSED : NIGHT_PRESSED, borderColor, strokeWidth, radii));
		selector.addState(new int[0], shape(day ? DAY_NORMAL : NIGHT_NORMAL, borderColor, strokeWidth, radii));
		return selector;
	}

	private static GradientDrawable shape(int color, int borderColor, int strokeWidth, float[] radii) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadii(radii);
		if (strokeWidth > 0) {
			shape.setStroke(strokeWidth, borderColor);
		}
		return shape;
	}
}
