package com.entity;

/**
 * One checkable row of a SettingGroupMenu. SettingGroupMenu.addParentAndChilds fills in where the
 * item sits.
 */
public class SettingItem {
	public String title;
	public boolean isChecked;
	private final int iconRes;

	int groupPosition;
	String groupName;
	int childPosition;

	public SettingItem(String title, int iconRes) {
		this(title, iconRes, 0);
	}

	/** checked 1 starts the item checked. */
	public SettingItem(String title, int iconRes, int checked) {
		this.title = title;
		this.iconRes = iconRes;
		this.isChecked = checked == 1;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getChildPosition() {
		return childPosition;
	}
}
