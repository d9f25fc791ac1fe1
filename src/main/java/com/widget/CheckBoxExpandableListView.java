package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.interfaces.OnChildCheckedChangeListener;

/**
 * ExpandableListView that holds the listener for its children's checkboxes;
 * CheckBoxExpandableListViewAdapter reads it from the list it is shown in.
 */
public class CheckBoxExpandableListView extends ExpandableListView {
	private OnChildCheckedChangeListener onChildCheckedChangeListener;

	public CheckBoxExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChildCheckedChangeListener(OnChildCheckedChangeListener listener) {
		onChildCheckedChangeListener = listener;
	}

	public OnChildCheckedChangeListener getOnChildCheckedChangeListener() {
		return onChildCheckedChangeListener;
	}
}
