package com.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entity.SettingGroupMenu;
import com.entity.SettingItem;
import com.interfaces.OnChildCheckedChangeListener;
import com.widget.CheckBoxExpandableListView;

/**
 * Shows a SettingGroupMenu: group rows with the group name, child rows with icon, title and a
 * checkbox. A child row's tag is its ChildViewHolder and its checkbox's tag its SettingItem. A
 * check change updates the item and goes to the OnChildCheckedChangeListener of the
 * CheckBoxExpandableListView the rows are shown in.
 */
public class CheckBoxExpandableListViewAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final SettingGroupMenu menu;
	private final int padding;

	/** The handler is not used. */
	public CheckBoxExpandableListViewAdapter(Context context, SettingGroupMenu menu, Handler handler) {
		this.context = context;
		this.menu = menu;
		this.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
	}

	public static class ChildViewHolder {
		private ImageView icon;
		private TextView title;
		private CheckBox checkBox;
		private CompoundButton.OnCheckedChangeListener checkListener;

		public SettingItem getSettingItem() {
			return (SettingItem) checkBox.getTag();
		}
	}

	@Override
	public int getGroupCount() {
		return menu.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return menu.getChildCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return menu.getGroupName(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return menu.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// Leaves room on the left for the group indicator.
			view.setPadding(padding * 4, padding, padding, padding);
		}
		view.setText(menu.getGroupName(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
		final ChildViewHolder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding * 2, padding, padding, padding);
			holder = new ChildViewHolder();
			holder.icon = new ImageView(context);
			row.addView(holder.icon);
			holder.title = new TextView(context);
			holder.title.setPadding(padding, 0, padding, 0);
			row.addView(holder.title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			holder.checkBox = new CheckBox(context);
			// Not focusable, so taps on the rest of the row still reach onChildClick.
			holder.checkBox.setFocusable(false);
			row.addView(holder.checkBox);
			holder.checkListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					((SettingItem) buttonView.getTag()).isChecked = isChecked;
					OnChildCheckedChangeListener listener = ((CheckBoxExpandableListView) parent).getOnChildCheckedChangeListener();
					if (listener != null) {
						listener.OnChildCheckedChange(buttonView, isChecked);
					}
				}
			};
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		SettingItem item = menu.getChild(groupPosition, childPosition);
		holder.icon.setImageResource(item.getIconRes());
		holder.title.setText(item.title);
		holder.checkBox.setTag(item);
		// Detached while showing the item's state, so binding a row reports no change.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(item.isChecked);
		holder.checkBox.setOnCheckedChangeListener(holder.checkListener);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
