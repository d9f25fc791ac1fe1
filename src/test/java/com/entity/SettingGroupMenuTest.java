/*
 * Checks that SettingGroupMenu numbers groups in the order they are added, that a group added with
 * no items still takes a position, and that each item learns its group index, its group name and
 * its index within the group.
 */
package com.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Where SettingGroupMenu tells each item it sits; the checkbox list's toasts read it. */
public class SettingGroupMenuTest {

	@Test
	public void childrenLearnGroupAndChildPositionsEmptyGroupsCount() {
		SettingGroupMenu menu = new SettingGroupMenu();
		SettingItem first = new SettingItem("a", 0);
		menu.addParentAndChilds("one", first);
		// The empty group still takes index 1, so the third group sits at index 2, as x's and y's
		// positions show.
		menu.addParentAndChilds("empty");
		SettingItem x = new SettingItem("x", 0, 1);
		SettingItem y = new SettingItem("y", 0);
		menu.addParentAndChilds("three", x, y);

		assertEquals(3, menu.getGroupCount());
		assertEquals(0, menu.getChildCount(1));
		assertEquals("three", menu.getGroupName(2));
		assertSame(y, menu.getChild(2, 1));
		assertEquals("0 one 0", first.getGroupPosition() + " " + first.getGroupName() + " " + first.getChildPosition());
		assertEquals("2 three 0", x.getGroupPosition() + " " + x.getGroupName() + " " + x.getChildPosition());
		assertEquals("2 three 1", y.getGroupPosition() + " " + y.getGroupName() + " " + y.getChildPosition());
	}
}
