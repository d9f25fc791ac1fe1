/*
 * Builds a two-level settings list in a SettingGroupMenu and shows it in a
 * CheckBoxExpandableListView with every group expanded. The menu has three groups of six
 * SettingItem rows, and it is wrapped in a CheckBoxExpandableListViewAdapter. When a child's
 * checkbox changes, the new state is written back onto the SettingItem held in the button's tag,
 * and a toast shows the group and child positions. Tapping a child row shows a similar toast, read
 * from the row's ChildViewHolder. The adapter must be set before the expand loop runs, because
 * that loop counts rows through the adapter.
 */
package com.ui.demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.adapter.CheckBoxExpandableListViewAdapter;
import com.evronex.R;
import com.entity.SettingGroupMenu;
import com.entity.SettingItem;
import com.interfaces.OnChildCheckedChangeListener;
import com.util.XLog;
import com.widget.CheckBoxExpandableListView;

public class CheckBoxExpandableListViewDemoActivity extends Activity {
	protected static final int UPDATE_DATA = 0;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DATA:
				break;
			default:
				break;
			}
		}
	};

	private SettingGroupMenu expandableMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_action_bar_decor);

		CheckBoxExpandableListView menuListView = (CheckBoxExpandableListView) findViewById(R.integer.abc_max_action_buttons);
		expandableMenu = new SettingGroupMenu();
		// Each call adds one group title followed by its children, so the group and child
		// positions shown in the toasts follow this call order.
		expandableMenu.addParentAndChilds("标题",
				new SettingItem("测试1", R.drawable.abc_ab_bottom_solid_dark_holo, 1),
				new SettingItem("测试2",R.drawable.abc_ab_bottom_solid_dark_holo),
				new SettingItem("测试3",R.drawable.abc_ab_bottom_solid_dark_holo,1),
				new SettingItem("测试4",R.drawable.abc_ab_bottom_solid_dark_holo),
				new SettingItem("测试5",R.drawable.abc_ab_bottom_solid_dark_holo),
				new SettingItem("测试6",R.drawable.abc_ab_bottom_solid_dark_holo));
		expandableMenu.addParentAndChilds("标题2",
				new SettingItem("测试1",R.drawable.abc_ab_bottom_solid_dark_holo,1), 
				new SettingItem("测试2",R.drawable.abc_ab_bottom_solid_dark_holo), 
				new SettingItem("测试3",R.drawable.abc_ab_bottom_solid_dark_holo),
				new SettingItem("测试4",R.drawable.abc_ab_bottom_solid_dark_holo),
				new SettingItem("测试5",R.drawable.abc_ab_bottom_solid_dark_holo),
				new SettingItem("测试6",R.drawable.abc_ab_bottom_solid_dark_holo,1));
		expandableMenu.addParentAndChilds("标题3",
				new SettingItem("测试1",R.drawable.abc_ab_bottom_solid_dark_holo,1), 
				new SettingItem("测试2",R.drawable.abc_ab_bottom_solid_dark_holo), 
				new SettingItem("测试3",R.drawable.abc_ab_bottom_solid_dark_holo),
				new SettingItem("测试4",R.drawable.abc_ab_bottom_solid_dark_holo),
				new SettingItem("测试5",R.drawable.abc_ab_bottom_solid_dark_holo),
				new SettingItem("测试6",R.drawable.abc_ab_bottom_solid_dark_holo,1));
		CheckBoxExpandableListViewAdapter menuListViewAdapter = new CheckBoxExpandableListViewAdapter(this, expandableMenu, handler);

		// The cast assumes the adapter stored the row's SettingItem as the checkbox tag; any other
		// tag makes this throw ClassCastException.
		menuListView.setOnChildCheckedChangeListener(new OnChildCheckedChangeListener() {
			@Override
			public void OnChildCheckedChange(CompoundButton buttonView, boolean isChecked) {
				SettingItem item = (SettingItem) buttonView.getTag();
				// Keeps the model in step with the checkbox, so the state survives when the row
				// view is recycled and rebound.
				item.isChecked = isChecked;
				XLog.d("test", item.title);
				Toast.makeText(CheckBoxExpandableListViewDemoActivity.this,
						item.getGroupPosition() + "->" + item.getGroupName() + "\n" + item.getChildPosition() + "->" + item.title + " " + isChecked, 50).show();
			}
		});
		menuListView.setAdapter(menuListViewAdapter);
		// Returning true consumes group clicks, so the default expand/collapse never runs and the
		// groups stay expanded as set below.
		menuListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {
				return true;
			}
		});
		// With a fresh adapter every group starts collapsed, so the flat row count equals the
		// group count. Three groups gives indexes 0 to 2 to expand. This only works after
		// setAdapter.
		int groupCount = menuListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			menuListView.expandGroup(i);
		}

		menuListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Relies on the adapter having tagged each child view with its ChildViewHolder.
				CheckBoxExpandableListViewAdapter.ChildViewHolder viewHolder = (CheckBoxExpandableListViewAdapter.ChildViewHolder) v.getTag();
				SettingItem item = viewHolder.getSettingItem();
				Toast.makeText(CheckBoxExpandableListViewDemoActivity.this,
						item.getGroupPosition() + "->" + item.getGroupName() + "\n" + item.getChildPosition() + "->" + item.title + " 进行跳转", 50).show();
				// Returning false reports the click as not handled by this listener.
				return false;
			}
		});
	}
}
