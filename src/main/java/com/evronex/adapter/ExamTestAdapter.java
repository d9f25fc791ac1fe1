/*
 * Supplies TestWordItem rows for a word test, one per Recitable. For each position it uses the
 * saved TestItemData from testData, or builds new data when none is stored. It remembers which
 * row's English field had focus so that field can take focus again after rows are rebuilt. toggle
 * flips the spelling mode applied to rows bound afterwards, and every 20th row after the first
 * gets a header.
 */
package com.evronex.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evronex.entity.exam.Recitable;
import com.evronex.entity.exam.TestItemData;
import com.evronex.widget.exam.m1.TestWordItem;

import java.util.List;

public class ExamTestAdapter extends BaseAdapter {

	private SparseArray<TestItemData> testData;
	private Context context;
	private List<Recitable> testList;
	/**
	 * Position whose English field last gained focus; -1 means none. Losing focus does not reset
	 * it.
	 */
	private int focusIndex = -1;

	private TestItemData.OnDataChangedListener listDataChagedListener;

	private Boolean isSpellingWord;

	public ExamTestAdapter(Context context, SparseArray<TestItemData> testData, List<Recitable> testList,
			TestItemData.OnDataChangedListener listDataChangedListener, Boolean isSpellingWord) {
		super();
		this.testData = testData;
		this.testList = testList;
		this.listDataChagedListener = listDataChangedListener;
		this.isSpellingWord = isSpellingWord;
		this.context = context;
	}

	@Override
	public int getCount() {
		return testList.size();
	}

	@Override
	public Object getItem(int position) {
		return testList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// 已有数据
		TestItemData itemData = testData.get(position);
		Recitable recitable = testList.get(position);
		if (itemData == null) {
			// Freshly built data is not stored into testData here.
			itemData = new TestItemData(recitable, position);
		}
		TestWordItem testWordItem = null;
		// A null or foreign view gets a new item with the focus listener attached. A recycled
		// TestWordItem is rebound through initData and keeps its listener.
		if (!(view instanceof TestWordItem)) {
			testWordItem = new TestWordItem(context, itemData, listDataChagedListener);
			// 记录获取焦点的edittext
			testWordItem.setEtEnglishOnFocusListener(onFocusChangeListener);
			view = testWordItem;
		} else {
			testWordItem = ((TestWordItem) view).initData(itemData);
			view = testWordItem;
		}
		testWordItem.setSpellWithoutAnim(isSpellingWord);
		// 重新获得焦点
		if (focusIndex == position && focusIndex != -1) {
			testWordItem.requestFocusOnEditText();
		}
		// Positions 20 and 40 get a header; position 0 never does.
		return (position % 20 == 0 && position > 0) ? testWordItem.withHeader(position) : view;
	}

	public boolean toggle() {
		// Unboxes the Boolean, so it must not be null when toggled.
		isSpellingWord = !isSpellingWord;
		return isSpellingWord;
	}

	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			try {
				// Assumes the EditText sits three parents below its TestWordItem. A failed cast or
				// a null parent is swallowed, and focusIndex stays unchanged.
				TestWordItem twi = (TestWordItem) v.getParent().getParent().getParent();
				if (hasFocus) {
					focusIndex = twi.getPosition();
				}
			} catch (Exception e) {
			}
		}
	};
}
