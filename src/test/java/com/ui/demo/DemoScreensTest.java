/*
 * Drives the UI library's demo screens under Robolectric, always starting from
 * LoadingCheckActivity. demoMenu builds the loading screen and uses next to wait for, and build,
 * the activity it starts; it then returns that activity's ListView. openRow clicks a menu row and
 * builds whatever that row started. The tests check the loading screen without a network, which
 * rows open activities and which open dialogs, the colours and corners of the selector rows, the
 * checkbox list's toasts and expansion, and each dialog's texts, inputs and buttons. count and
 * checkBox walk view trees to find inputs and row checkboxes.
 */
package com.ui.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.CheckBoxExpandableListViewAdapter;
import com.dialog.InputOkCancelDialog;
import com.dialog.OkCancleDialog;
import com.dialog.OkDialog;
import com.dialog.SingleInputOkCancelDialog;
import com.entity.SettingItem;
import com.evronex.R;
import com.evronex.Screens;
import com.widget.CheckBoxExpandableListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 34-38: the UI library's demo screens, each reached from LoadingCheckActivity. */
@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

	/**
	 * Every demo dialog shows this title; job38 checks that each dialog's texts begin with it.
	 */
	private static final String TITLE = "标题特别特别长特别特别长特别特别长特别特别长特别特别长特别特别长的话会怎么样";

	/** The demos' start: the loading screen's update check, then the DemoActivity it opens. */
	private static ListView demoMenu() throws Exception {
		Activity loading = Robolectric.buildActivity(LoadingCheckActivity.class).setup().get();
		// The menu belongs to the activity the loading screen started, not to the loading screen
		// itself.
		ListView menu = (ListView) next(loading).findViewById(R.integer.abc_max_action_buttons);
		assertTrue(loading.isFinishing());
		return menu;
	}

	/** Builds the activity the given one started last (waiting for it while the looper runs). */
	private static Activity next(final Activity from) throws Exception {
		// One-element array, so the anonymous Callable can hand the intent back out.
		final Intent[] next = new Intent[1];
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// The class is resolved from the intent's component and built with that same intent, so
		// any extras reach the new screen.
		Class<?> type = Class.forName(next[0].getComponent().getClassName());
		return Robolectric.buildActivity(type.asSubclass(Activity.class), next[0]).setup().get();
	}

	private static Activity openRow(int row) throws Exception {
		ListView menu = demoMenu();
		// No view is passed; the position and the id are both the row index.
		menu.performItemClick(null, row, row);
		// The menu's context is the menu activity, which is the one that started the screen.
		return next((Activity) menu.getContext());
	}

	@Test
	public void job34_loadingScreenWithoutNetworkShowsAppAndContinues() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the loading screen skips its check, shows the toast asserted
		// below and still opens DemoActivity.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoadingCheckActivity loading = Robolectric.buildActivity(LoadingCheckActivity.class).setup().get();
		// The first child of the content frame is the screen's root layout.
		LinearLayout root = (LinearLayout) ((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(0xFFF2F2F2, ((GradientDrawable) root.getBackground()).getColor().getDefaultColor());
		TextView name = (TextView) root.getChildAt(0);
		assertEquals("CET背单词", name.getText().toString());
		assertEquals(Color.rgb(23, 116, 157), name.getCurrentTextColor());
		assertEquals("1.0", ((TextView) root.getChildAt(1)).getText().toString());
		assertEquals("网络不可用，跳过版本检查", ShadowToast.getTextOfLatestToast());
		assertEquals(DemoActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		assertTrue(loading.isFinishing());
	}

	@Test
	public void job35_demoMenuRowsOpenScreensAndDialogs() throws Exception {
		ListView menu = demoMenu();
		// Each row's text appears in brackets, in row order.
		assertEquals("[Selector工具测试][设置列表测试][OkDialog][OkCancekDialog][SingleInputOkCancelDialog][InputOkCancelDialog]",
				Screens.texts(menu));
		Activity demo = (Activity) menu.getContext();
		menu.performItemClick(null, 0, 0);
		assertEquals(StateListDrawableUtilDemoActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
		menu.performItemClick(null, 1, 1);
		assertEquals(CheckBoxExpandableListViewDemoActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
		Class<?>[] dialogs = { OkDialog.class, OkCancleDialog.class, SingleInputOkCancelDialog.class, InputOkCancelDialog.class };
		// Rows 2 to 5 map to dialogs[row - 2]; for example row 3 must open an OkCancleDialog.
		for (int row = 2; row < 6; row++) {
			menu.performItemClick(null, row, row);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertSame(dialogs[row - 2], dialog.getClass());
			assertTrue(dialog.isShowing());
		}
	}

	@Test
	public void job36_selectorRowsDifferWhenPressedNightDarkDayLight() throws Exception {
		Activity selectors = openRow(0);
		// The first four ids are night rows and the last four are day rows, each set in the order
		// top, mid, bottom, single.
		int[] ids = { R.id.selectors_layout_top_night, R.id.selectors_layout_mid_night, R.id.selectors_layout_buttom_night, R.id.selectors_layout_normal_night,
				R.id.selectors_layout_top_day, R.id.selectors_layout_mid_day, R.id.selectors_layout_buttom_day, R.id.selectors_layout_normal_day };
		for (int i = 0; i < ids.length; i++) {
			View row = selectors.findViewById(ids[i]);
			assertTrue(row.isClickable());
			StateListDrawable selector = (StateListDrawable) row.getBackground();
			// With the pressed state set, getCurrent picks the pressed drawable; the empty state
			// array then selects the normal one.
			selector.setState(new int[] { android.R.attr.state_pressed });
			int pressed = ((GradientDrawable) selector.getCurrent()).getColor().getDefaultColor();
			selector.setState(new int[0]);
			GradientDrawable normal = (GradientDrawable) selector.getCurrent();
			int color = normal.getColor().getDefaultColor();
			assertTrue("row " + i, pressed != color);
			// Day rows (i >= 4) must have a normal colour with red above 128, and night rows 128
			// or less.
			assertEquals("row " + i, i >= 4, Color.red(color) > 128);
			// top and single rows are rounded at the top, bottom and single rows at the bottom
			float[] radii = normal.getCornerRadii();
			// radii[0] is the top-left radius and radii[4] the bottom-right one. For i = 5 (mid,
			// day), i % 4 is 1, so neither corner is rounded; for i = 3, both are.
			assertEquals("row " + i, i % 4 == 0 || i % 4 == 3, radii[0] > 0);
			assertEquals("row " + i, i % 4 >= 2, radii[4] > 0);
		}
	}

	@Test
	public void job37_checkboxListExpandedTicksAndRowTapsToast() throws Exception {
		CheckBoxExpandableListView list = (CheckBoxExpandableListView) openRow(1).findViewById(R.integer.abc_max_action_buttons);
		// 21 items means three groups, each a header plus six children, all expanded from the
		// start; index 7 is the second group's header.
		assertEquals(3 * 7, list.getCount());
		// Measuring and laying out a tall list creates child views at least through position 9,
		// which getChildAt needs.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		assertEquals("标题2", ((TextView) list.getChildAt(7)).getText().toString());
		// group 2, child 1: "测试1" starts ticked, "测试2" not; showing them reports nothing
		assertTrue(checkBox(list.getChildAt(8)).isChecked());
		assertNull(ShadowToast.getLatestToast());
		// Position 9 is the second child of the second group; its view holder carries the
		// SettingItem the row shows.
		View row = list.getChildAt(9);
		SettingItem item = ((CheckBoxExpandableListViewAdapter.ChildViewHolder) row.getTag()).getSettingItem();
		// Ticking the box sets the item's flag and toasts the group and child text with the new
		// state.
		checkBox(row).performClick();
		assertTrue(item.isChecked);
		assertEquals("1->标题2\n1->测试2 true", ShadowToast.getTextOfLatestToast());
		// Tapping the row itself toasts a different text from ticking its box.
		list.performItemClick(row, 9, list.getItemIdAtPosition(9));
		assertEquals("1->标题2\n1->测试2 进行跳转", ShadowToast.getTextOfLatestToast());
		// Tapping a group header leaves every group expanded, and the count stays 21.
		list.performItemClick(list.getChildAt(7), 7, list.getItemIdAtPosition(7));
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1) && list.isGroupExpanded(2));
		assertEquals(21, list.getCount());
	}

	private static CheckBox checkBox(View row) {
		ViewGroup group = (ViewGroup) row;
		// The checkbox is the last child of a row.
		return (CheckBox) group.getChildAt(group.getChildCount() - 1);
	}

	@Test
	public void job38_dialogsShowTextsAndInputsAndButtonsDismiss() throws Exception {
		ListView menu = demoMenu();
		// inputs[i] is the text the dialog for row i + 2 adds between its message and its buttons;
		// fields[i] is its number of EditText views (for example, row 5 has two fields, shown as
		// "[1][2]").
		String[] inputs = { "", "", "[1]", "[1][2]" };
		int[] fields = { 0, 0, 1, 2 };
		// OkDialog (row 2) has only button1; the other dialogs have button1 and button2.
		int[][] buttons = { { android.R.id.button1 }, { android.R.id.button1, android.R.id.button2 } };
		for (int row = 2; row < 6; row++) {
			// The dialog is reopened for each button, so each button is shown to dismiss a fresh
			// dialog.
			for (int button : buttons[row == 2 ? 0 : 1]) {
				menu.performItemClick(null, row, row);
				Dialog dialog = ShadowDialog.getLatestDialog();
				String texts = Screens.texts(dialog.getWindow().getDecorView());
				assertTrue(texts, texts.startsWith("[" + TITLE + "][据安徽政协网报道，7月3日至4日，"));
				assertTrue(texts, texts.endsWith("会。]" + inputs[row - 2] + (row == 2 ? "[确定]" : "[确定][取消]")));
				assertEquals(fields[row - 2], count(dialog.getWindow().getDecorView()));
				dialog.findViewById(button).performClick();
				assertFalse(dialog.isShowing());
			}
		}
	}

	private static int count(View view) {
		// Counts the view itself if it is an EditText, then recurses into its children when it is
		// a ViewGroup.
		int n = view instanceof EditText ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			n += count(((ViewGroup) view).getChildAt(i));
		}
		return n;
	}
}
