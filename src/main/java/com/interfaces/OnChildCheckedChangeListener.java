package com.interfaces;

import android.widget.CompoundButton;

/**
 * Told when a child's checkbox in a CheckBoxExpandableListView changes; the button's tag is the
 * child's SettingItem.
 */
public interface OnChildCheckedChangeListener {
	void OnChildCheckedChange(CompoundButton buttonView, boolean isChecked);
}
