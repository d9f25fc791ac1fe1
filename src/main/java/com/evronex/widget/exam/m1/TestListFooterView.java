/*
 * A fixed 600-pixel, full-width red spacer for use as a ListView footer, with its list layout
 * parameters set by every constructor.
 */
package com.evronex.widget.exam.m1;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

public class TestListFooterView extends View {

	private Context context;

	public TestListFooterView(Context context) {
		super(context);
		this.context = context;
		this.initView();
	}

	public TestListFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initView();
	}

	public TestListFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.initView();
	}

	private void initView() {
		// AbsListView.LayoutParams are used because the list, not a generic parent, lays this view
		// out.
		this.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 600));
		this.setBackgroundColor(Color.RED);
	}
}
