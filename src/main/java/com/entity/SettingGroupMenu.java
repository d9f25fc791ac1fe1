/*
 * Keeps groups of SettingItems as two index-aligned lists, a name and a child list per group, and
 * stamps each item with its place when its group is added.
 */
package com.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Groups of SettingItems for CheckBoxExpandableListViewAdapter.
 */
public class SettingGroupMenu {
	private final List<String> groupNames = new ArrayList<>();
	private final List<List<SettingItem>> groups = new ArrayList<>();

	/** Adds a group after the existing ones and tells each child where it sits. */
	public void addParentAndChilds(String groupName, SettingItem... childs) {
		// The new group's index is the current count, so the third group added gets 2.
		int groupPosition = groups.size();
		for (int i = 0; i < childs.length; i++) {
			childs[i].groupPosition = groupPosition;
			childs[i].groupName = groupName;
			childs[i].childPosition = i;
		}
		groupNames.add(groupName);
		// Arrays.asList wraps the caller's array as a fixed-size list, so a group cannot grow
		// after it is added.
		groups.add(Arrays.asList(childs));
	}

	public int getGroupCount() {
		return groups.size();
	}

	public String getGroupName(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	public int getChildCount(int groupPosition) {
		return groups.get(groupPosition).size();
	}

	public SettingItem getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).get(childPosition);
	}
}
