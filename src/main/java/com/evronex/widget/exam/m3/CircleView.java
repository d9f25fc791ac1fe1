/*
 * Presents a vertical scrolling list of word rows where scrolling picks the selected row:
 * onScrollChanged turns the scroll offset into a row index and selects that row. start fills the
 * list from a word bank and selects the first row, removeItem drops a row and moves the selection
 * to the row that takes its place, and clear empties the list. The index field carries the
 * selected row between these calls.
 */
package com.evronex.widget.exam.m3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evronex.entity.exam.Recitable;

import java.util.ArrayList;

public class CircleView extends ScrollView {
	private LinearLayout linearLayout;
	private int index = 0;
	private ArrayList<CircleItemView> itemViews = new ArrayList<CircleItemView>();
	private Context context;
	/**
	 * Set by removeItem so the scroll event caused by the removal does not reselect a row from the
	 * scroll offset.
	 */
	private boolean hasRemove = false;

	public CircleView(Context context) {
		super(context);
		init(context);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		linearLayout = (LinearLayout) getChildAt(getChildCount() - 1);
		if (itemViews.isEmpty())
			return;
		int childHeight = linearLayout.getChildAt(
				linearLayout.getChildCount() - 1).getHeight();
		// The offset plus 60 px is divided by the last row's height; rows 100 px high and t of 250
		// give (250 + 60) / 100 = 3.
		int currentIndex = (t + 60) / childHeight;
		// When the offset did not change and points at the next-to-last row, the last row is taken
		// instead, letting it be chosen at the bottom of the scroll range.
		if (oldt == t && currentIndex == linearLayout.getChildCount() - 2) {
			currentIndex = linearLayout.getChildCount() - 1;
		}
		if (hasRemove) {
			hasRemove = false;
		} else if (index != currentIndex) {
			select(currentIndex);
			index = currentIndex;
		}
	}

	private void init(Context context) {
		this.context = context;
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		addView(linearLayout);
	}

	@Override
	public void fling(int velocityY) {
		// Flings run at a quarter of the speed, so scrolling settles nearer the row the user aimed
		// at.
		super.fling(velocityY / 4);
	}

	public void start(ArrayList<Recitable> wordBank,
			final OnSelecedListener listener) {
		// An empty bank returns early and leaves any existing rows in place.
		if (linearLayout == null || wordBank.isEmpty())
			return;
		itemViews.clear();
		index = 0;
		for (int i = 0; i < wordBank.size(); i++) {
			Recitable word = wordBank.get(i);
			String english = word.getEnglish();
			CircleItemView itemView = new CircleItemView(context);
			itemView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			itemView.setWord(word);
			itemView.setText(english);
			itemView.setOnSelectedListener(listener);
			itemViews.add(itemView);
			linearLayout.addView(itemView);
		}
		// Selecting the first row also notifies the listener.
		itemViews.get(index).setSelected(true);
	}

	public CircleItemView getSelectedCircleItem() {
		if (index >= itemViews.size() || itemViews.isEmpty())
			return null;
		return itemViews.get(index);
	}

	public Recitable removeItem(CircleItemView civ) {
		itemViews.remove(civ);
		Animation anim = new ScaleAnimation(1, 0, 1, 0,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1000);
		civ.startAnimation(anim);
		linearLayout.removeView(civ);
		hasRemove = true;
		// The index is kept, so the row that moved into the removed one's position becomes
		// selected; if the last row was removed the selection moves to the new last row, and null
		// is returned once no rows remain.
		if (index < itemViews.size()) {
			itemViews.get(index).setSelected(true);
		} else {
			index = itemViews.size() - 1;
			if (itemViews.isEmpty())
				return null;
			itemViews.get(index).setSelected(true);
		}
		return civ.getWord();
	}

	public void clear() {
		// The index field is not reset here; start resets it.
		scrollTo(0, 0);
		if (linearLayout != null) {
			linearLayout.removeAllViews();
			itemViews.clear();
		}
	}

	public boolean isEmpty() {
		return itemViews.isEmpty();
	}

	public void select(int index) {
		if (itemViews.isEmpty())
			return;
		for (int i = 0; i < itemViews.size(); i++) {
			itemViews.get(i).setSelected(false);
		}
		// An index outside the list leaves every row unselected; the index field is not updated
		// here.
		if (index >= 0 && index < itemViews.size())
			itemViews.get(index).setSelected(true);
	}

	/**
	 * Called by CircleItemView each time a row becomes selected.
	 */
	public interface OnSelecedListener {
		public void selectedItem(CircleItemView selectedItem);
	}
}
