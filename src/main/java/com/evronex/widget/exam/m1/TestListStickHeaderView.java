/*
 * Builds the bar shown over the list once its header scrolls away. Along the bottom it holds the
 * icon on the left, a finish button on the right and a start toggle stretched between them. Each
 * child gets an id from its hashCode so the RelativeLayout rules can point at it. Its own height
 * is not set here; TestListView.setStickHeaderView gives it one eighth of the device height plus
 * 10.
 */
package com.evronex.widget.exam.m1;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.evronex.R;
import com.evronex.activity.MainActivity;

public class TestListStickHeaderView extends RelativeLayout {
	private ImageButton icon;

	private Button toggleButton;
	private Button finishButton;

	private static final int DEVICE_HEIGHT = MainActivity.getDeviceHeight();

	private static final int HEADER_ICON_HEIGHT = DEVICE_HEIGHT / 12;
	private Context context;

	public TestListStickHeaderView(Context context) {
		super(context);
		this.context = context;
		this.initView();
	}

	public TestListStickHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initView();
	}

	public TestListStickHeaderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.initView();
	}

	private void initView() {
		this.setBackgroundColor(Color.WHITE);
		icon = new ImageButton(context);
		// This id is what the toggle's RIGHT_OF rule below refers to.
		icon.setId(icon.hashCode());
		icon.setBackgroundResource(R.drawable.cet);
		RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(
				HEADER_ICON_HEIGHT, HEADER_ICON_HEIGHT);
		ilp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ilp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ilp.leftMargin = 10;
		ilp.bottomMargin = 10;
		icon.setLayoutParams(ilp);
		this.addView(icon);

		finishButton = new Button(context);
		finishButton.setId(finishButton.hashCode());
		finishButton.setBackgroundColor(0xFF669DFF);
		finishButton.setGravity(Gravity.CENTER);
		// Width wraps the label and height matches the icon, so both buttons line up with it along
		// the bottom 10-pixel margin.
		RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, HEADER_ICON_HEIGHT);

		flp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		flp.bottomMargin = 10;
		flp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		finishButton.setText("结束测试");
		finishButton.setLayoutParams(flp);
		this.addView(finishButton);

		toggleButton = new Button(context);
		toggleButton.setId(toggleButton.hashCode());
		toggleButton.setBackgroundColor(0xFF669DFF);
		toggleButton.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, HEADER_ICON_HEIGHT);
		tlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tlp.bottomMargin = 10;
		// Pinned between the icon and the finish button, the toggle takes whatever width they
		// leave.
		tlp.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		tlp.addRule(RelativeLayout.LEFT_OF, finishButton.getId());
		toggleButton.setText("点击开始测试");
		toggleButton.setLayoutParams(tlp);
		this.addView(toggleButton);

	}
}
