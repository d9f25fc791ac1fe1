/*
 * List adapter that shows dictionaries with a checkbox each and tracks which positions are
 * checked. checkList runs parallel to dics and is sized once in the constructor. Tapping a row
 * toggles its box and passes the change to setCheckDics, which refuses to clear the last checked
 * entry. getCheckDics returns the checked positions in ascending order.
 */
package com.evronex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evronex.R;
import com.evronex.entity.exam.Dic;

import java.util.ArrayList;
import java.util.List;

public class ComDicsAdapter extends BaseAdapter {

	private List<Dic> dics = new ArrayList<Dic>();
	/**
	 * One flag per dictionary, indexed like dics; positions beyond the size at construction have
	 * no flag.
	 */
	private List<Boolean> checkList = new ArrayList<Boolean>();

	private LayoutInflater inflater;

	public ComDicsAdapter(Context context, List<Dic> dics) {
		this.dics = dics;
		for (int i = 0; i < this.dics.size(); i++) {
			checkList.add(false);
		}
		inflater = LayoutInflater.from(context);
	}

	public List<Integer> getCheckDics() {
		List<Integer> checkDics = new ArrayList<Integer>();
		for (int i = 0; i < checkList.size(); i++) {
			if (checkList.get(i)) {
				checkDics.add(i);
			}
		}
		return checkDics;
	}

	public void setCheckDics(boolean isChecked, Integer... position) {
		for (int i = 0; i < position.length; i++) {
			// Unchecking is refused while exactly one entry is checked: with only 2 checked,
			// unchecking 2 stops here, and the redraw below turns the toggled box back on.
			// Unchecking 1 and 3 when they are the only checked entries clears 1, then stops
			// before 3.
			if (isChecked || getCheckDics().size() != 1) {
				checkList.set(position[i], isChecked);
			} else {
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dics.size();
	}

	@Override
	public Object getItem(int position) {
		return dics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.com_diclist_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.diclist_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.diclist_checkbox);
			// The box ignores touches, so the row's click listener is the only way to toggle it.
			holder.cb.setClickable(false);
			convertView.setTag(holder);

			// Attached once per inflated row; it reads holder.index, which getView updates on each
			// bind, so a recycled row reports its current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					holder.cb.toggle();
					setCheckDics(holder.cb.isChecked(), holder.index);
				}
			});

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(dics.get(position).getDicName());
		holder.cb.setChecked(checkList.get(position));
		holder.index = position;
		return convertView;
	}

	private class ViewHolder {
		private TextView tv;
		private CheckBox cb;
		private int index;
	}
}
