/*
 * Builds the list's top header: a white block half the device height with a square icon button in
 * its bottom-left corner, sized from the device height read once at class load.
 */
package com.evronex.widget.exam.m1;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.evronex.R;
import com.evronex.activity.MainActivity;

public class TestListHeaderView extends RelativeLayout {
	private ImageButton icon;

	private static final int DEVICE_HEIGHT = MainActivity.getDeviceHeight();

	/**
	 * A 1600-pixel device gives an 800-pixel header and a 133-pixel icon, since 1600 / 12
	 * truncates.
	 */
	private static final int HEADER_HEIGHT = DEVICE_HEIGHT / 2;

	private static final int HEADER_ICON_HEIGHT = DEVICE_HEIGHT / 12;

	private Context context;

	public TestListHeaderView(Context context) {
		super(context);
		this.context = context;
		this.initView();
	}

	public TestListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initView();
	}

	public TestListHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.initView();
	}

	private void initView() {
		// TestListView finds this header by its type and uses its top to decide snapping and when
		// to show the sticky bar.
		this.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, HEADER_HEIGHT));
		this.setBackgroundColor(Color.WHITE);
		icon = new ImageButton(context);
		icon.setBackgroundResource(R.drawable.cet);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				HEADER_ICON_HEIGHT, HEADER_ICON_HEIGHT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.leftMargin = 10;
		rlp.bottomMargin = 10;
		icon.setLayoutParams(rlp);
		this.addView(icon);
	}
}
