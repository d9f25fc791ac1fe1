/*
 * A ListView with a tall header and footer that snaps the header to a set position after a drag
 * release or when scrolling stops. It also shows a separate sticky bar once the header has
 * scrolled nearly out of view. The touch and scroll listeners share canScroll, so a snap already
 * made on release is not repeated when the list goes idle.
 */
package com.evronex.widget.exam.m1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evronex.activity.MainActivity;

public class TestListView extends ListView {

	private static int DEVICE_HEIGHT = MainActivity.getDeviceHeight();

	/**
	 * Negative offset in pixels: for a 1600-pixel device STICK_HEIGHT is 200 - 800 = -600 and
	 * DISPLAY_HEIGHT is 400, so the snap threshold STICK_HEIGHT + DISPLAY_HEIGHT is -200.
	 */
	private static int STICK_HEIGHT = DEVICE_HEIGHT / 8 - DEVICE_HEIGHT / 2;

	private static int DISPLAY_HEIGHT = DEVICE_HEIGHT / 4;

	private TestListStickHeaderView stickHeaderView;
	private Context context;
	private boolean canScroll = true;

	public TestListView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public TestListView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		initView();
	}

	public TestListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public void setStickHeaderView(TestListStickHeaderView stickHeaderView) {
		this.stickHeaderView = stickHeaderView;
		this.stickHeaderView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, DEVICE_HEIGHT / 8 + 10));
	}

	private void initView() {
		this.addHeaderView(new TestListHeaderView(context));
		this.addFooterView(new TestListFooterView(context));
		this.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					canScroll = true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					TestListView listView = (TestListView) v;
					// Child 0 is the header only while it is still on screen; otherwise no snap
					// happens.
					View header = listView.getChildAt(0);
					if (header instanceof TestListHeaderView) {
						canScroll = false;
						int headerTop = header.getTop();
						if (headerTop > STICK_HEIGHT + DISPLAY_HEIGHT) {
							// Scrolling by this distance leaves the header top at STICK_HEIGHT +
							// DISPLAY_HEIGHT - 10, -210 in that example, whatever headerTop was;
							// returning true consumes the release.
							smoothScrollBy(-DISPLAY_HEIGHT - STICK_HEIGHT + 10
									+ headerTop, 500);
							return true;
						}
					}

				}
				return false;
			}
		});
		this.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (canScroll) {
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						View header = view.getChildAt(0);
						if (header instanceof TestListHeaderView) {
							final int headerTop = header.getTop();
							if (headerTop > STICK_HEIGHT + DISPLAY_HEIGHT) {
								// Cleared so the state changes caused by this snap's own scroll
								// reset the flag instead of snapping again.
								canScroll = false;
								// headerTop is taken at idle time and is not read again when the
								// delayed scroll runs.
								postDelayed(new Runnable() {

									@Override
									public void run() {
										smoothScrollBy(-DISPLAY_HEIGHT
												- STICK_HEIGHT + 10 + headerTop, 500);
									}
								}, 100);
							}
						}
					}
				} else {
					canScroll = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (stickHeaderView != null) {
					View header = view.getChildAt(0);
					if (header instanceof TestListHeaderView) {
						int headerTop = header.getTop();
						// The bar appears once the header top is above STICK_HEIGHT + 15, -585 in
						// that example, leaving 215 pixels of the 800-pixel header on screen.
						if (headerTop < STICK_HEIGHT + 15) {
							stickHeaderView.setVisibility(View.VISIBLE);
						} else {
							stickHeaderView.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}
}
