/*
 * Records recitals through RecordUtil and reads the Track tab's report line and list rows as
 * bracketed text. Database and RecordUtil state outlive each test. So fresh() picks CET6 words
 * with no record, and totals are compared with what the tab showed before reciting. recite() waits
 * until the word's dic row changes and for RecordUtil's threads. openTrack() switches tabs away
 * and back before each read.
 */
package com.evronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evronex.activity.MainActivity;
import com.evronex.fragment.TrackFragment;
import com.evronex.util.RecordUtil;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 14-18: the Track tab, on records made the way the exam modes make them. The app's database
 * and RecordUtil live on from test to test (one class loader), so each test recites CET6 words that
 * nothing has recorded yet and reads totals as changes from what the tab showed before.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = Screens.startMain();
		// an exam mode marks the start of its session when it shows
		RecordUtil.setBeginTime();
	}

	@Test
	public void allRecordsShowRecitedWordsTotalsAndToday() throws Exception {
		String[][] w = fresh(2);
		openTrack();
		// The first number comes from "[总记录数][N ]", the second from an optional "[M]" after it.
		int[] total = numbers(report(), "\\[总记录数\\]\\[(\\d+) \\](?:\\[(\\d+)\\])?");
		int today = RecordUtil.getTodayRecord();

		recite(w[0][0], true);
		recite(w[0][0], true);
		recite(w[1][0], true);
		openTrack();

		int[] now = numbers(report(), "\\[总记录数\\]\\[(\\d+) \\](?:\\[(\\d+)\\])?");
		// Reciting one word twice and another once adds 2 to the first number, one per word, and 3
		// to the second, one per recital.
		assertEquals(total[0] + 2, now[0]);
		assertEquals(total[1] + 3, now[1]);
		int time = RecordUtil.getTodayTime();
		// The count is up 3 and getTodayTime is split into minutes and seconds, e.g. 125 s shows
		// as "2 分 5 秒".
		assertTrue(report(), report().startsWith("[ ][今日记录][" + (today + 3) + "个单词    \n"
				+ time / 60 + " 分 " + time % 60 + " 秒  ]"));
		assertEquals("[六级英语][" + w[0][0] + "][" + w[0][1] + "][2]", row(w[0][0]));
		assertEquals("[六级英语][" + w[1][0] + "][" + w[1][1] + "][1]", row(w[1][0]));
	}

	@Test
	public void wrongWordsShowTheirCountUntilReviewedRight() throws Exception {
		String[][] w = fresh(2);
		recite(w[0][0], false);
		recite(w[1][0], false);
		openTrack();
		click(R.id.recordWrongButton);

		List<String> wrong = new ArrayList<String>();
		for (View row : rows()) {
			wrong.add(((TextView) row.findViewById(R.id.recordEnglish)).getText().toString());
		}
		assertTrue(report(), report().startsWith("[ ][错词数][\t\t" + wrong.size() + " ]"));
		// A wrong spelling alone leaves the row's count at 0, and the report counts exactly the
		// listed wrong words.
		assertEquals("[六级英语][" + w[0][0] + "][" + w[0][1] + "][0]", row(w[0][0]));
		assertTrue(wrong.contains(w[1][0]));

		// a wrong-word review spells every listed word right
		for (String english : wrong) {
			RecordUtil.saveRecord(main, english);
		}
		// Each poll reloads by switching to all records and back, until saving every word right
		// has emptied the wrong list.
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				click(R.id.recordAllButton);
				click(R.id.recordWrongButton);
				return rows().isEmpty();
			}
		});
		assertEquals("[ ][暂无记录]", report());
	}

	@Test
	public void dailyRecordsShowDateCountAndTime() throws Exception {
		recite(fresh(1)[0][0], true);
		openTrack();
		click(R.id.recordDailyButton);

		assertEquals("[日期][记录数][用时(秒)]", report());
		Calendar now = Calendar.getInstance();
		String date = now.get(Calendar.YEAR) % 100 + "年" + (now.get(Calendar.MONTH) + 1) + "月"
				+ now.get(Calendar.DAY_OF_MONTH) + "日";
		int t = RecordUtil.getTodayTime();
		// Hours show only from 3600 s, and minutes only when the remainder reaches 60, so 3605 s
		// gives "1小时5秒" and 65 s gives "1分5秒".
		String time = (t >= 3600 ? t / 3600 + "小时" : "") + (t % 3600 >= 60 ? t % 3600 / 60 + "分" : "")
				+ t % 60 + "秒";
		assertEquals("[" + date + "][" + RecordUtil.getTodayRecord() + "][" + time + "]", row(date));
	}

	@Test
	public void progressPerDictionaryIsReadOffTheMainThread() throws Exception {
		String[][] w = fresh(2);
		openTrack();
		String[] before = progress("六级英语词汇");

		recite(w[0][0], true);
		recite(w[0][0], true);
		recite(w[1][0], true);
		openTrack();
		String[] after = progress("六级英语词汇");

		// Cells are name, records, total, percentage and word count; the percentage is records
		// over the unchanged word count, e.g. 2 of 400 formats as "0.5%".
		int records = Integer.parseInt(before[1]) + 2;
		assertEquals(String.valueOf(records), after[1]);
		assertEquals(String.valueOf(Integer.parseInt(before[2]) + 3), after[2]);
		assertEquals(new DecimalFormat("##.##%").format(records / Double.parseDouble(after[4])), after[3]);
		assertEquals(before[4], after[4]);
	}

	@Test
	public void filterFindsTheShownDictionaryNameAndClearsTheTabs() throws Exception {
		String english = fresh(1)[0][0];
		recite(english, true);
		openTrack();

		filter("六级");
		// Part of the shown dictionary label finds the word, unchecks every tab and closes the
		// popup.
		assertTrue(report(), report().startsWith("[ ][符合筛选记录数][\t\t"));
		assertNotNull(row(english));
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.recordRadioButton);
		assertEquals(-1, tabs.getCheckedRadioButtonId());
		assertFalse(Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void filterMatchesEachFieldCleansBadCharactersAndShowsNoMatch() throws Exception {
		String[][] w = fresh(2);
		recite(w[0][0], true);
		recite(w[0][0], true);
		recite(w[1][0], true);
		openTrack();
		int toasts = ShadowToast.shownToastCount();

		// Part of the chinese text finds its word, and "2" finds the word recited twice but not
		// the one recited once, so the count column is searched; neither shows a toast.
		filter(w[1][1].substring(0, 2));
		assertNotNull(row(w[1][0]));
		filter("2");
		assertNotNull(row(w[0][0]));
		assertNull(row(w[1][0]));
		assertEquals(toasts, ShadowToast.shownToastCount());

		String english = w[1][0];
		// The space and "@" raise the toast on allowed characters, and the word is still found.
		filter(english.substring(0, 2) + " @" + english.substring(2));
		assertEquals("筛选只支持中英文和数字", ShadowToast.getTextOfLatestToast());
		assertNotNull(row(english));

		// With no match, the empty view sits just before the list in the same parent and shows in
		// its place.
		filter("qqqzz");
		assertEquals("[ ][暂无记录]", report());
		// the empty view stands in the list's place
		ListView list = (ListView) main.findViewById(R.id.recordlist);
		View empty = list.getEmptyView();
		ViewGroup parent = (ViewGroup) list.getParent();
		assertSame(parent, empty.getParent());
		assertEquals(parent.indexOfChild(list) - 1, parent.indexOfChild(empty));
		assertEquals("暂无记录", ((TextView) empty).getText().toString());
		assertTrue(empty.isShown());
		assertFalse(list.isShown());
	}

	@Test
	public void formatDateAndTimeFollowTheirComments() throws Exception {
		// The private formatters are called by reflection on an unattached fragment; formatDate
		// takes an eight-digit yyyyMMdd int.
		TrackFragment fragment = new TrackFragment();
		Method date = TrackFragment.class.getDeclaredMethod("formatDate", int.class);
		Method time = TrackFragment.class.getDeclaredMethod("formatTime", int.class);
		date.setAccessible(true);
		time.setAccessible(true);
		assertEquals("2024年3月5日", date.invoke(fragment, 20240305));
		assertEquals("1小时2分5秒", time.invoke(fragment, 3725));
		assertEquals("1分5秒", time.invoke(fragment, 65));
		assertEquals("0秒", time.invoke(fragment, 0));
		assertEquals("1小时5秒", time.invoke(fragment, 3605));
	}

	/** CET6 words nothing has recorded yet: {english, chinese}. */
	private String[][] fresh(int n) {
		// Fresh means recitedtime, rightdate and wrongdate are all 0; the assertion fails once
		// fewer than n such words remain.
		Cursor c = CET.getSqLite().getReadableDatabase().rawQuery("select english, chinese from dic"
				+ " where dicname = ? and recitedtime = 0 and rightdate = 0 and wrongdate = 0 limit " + n,
				new String[] { "CET6" });
		String[][] words = new String[c.getCount()][];
		for (int i = 0; c.moveToNext(); i++) {
			words[i] = new String[] { c.getString(0), c.getString(1) };
		}
		c.close();
		assertEquals("fresh CET6 words left", n, words.length);
		return words;
	}

	/** Records a right spelling as exam mode 2 does (word, then today's count), or a wrong one. */
	private void recite(final String english, boolean right) throws Exception {
		final Cursor before = CET.getSqLite().getReadableDatabase().rawQuery(
				"select recitedtime, wrongdate from dic where english = ?", new String[] { english });
		before.moveToFirst();
		// Column 0, recitedtime, is watched for a right spelling; column 1, wrongdate, for a wrong
		// one.
		final int column = right ? 0 : 1;
		final long old = before.getLong(column);
		before.close();
		if (right) {
			final int today = RecordUtil.getTodayRecord() + 1;
			RecordUtil.saveRecord(main, english);
			RecordUtil.updateDateRecord(today);
		} else {
			RecordUtil.saveWrongRecord(english);
		}
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Cursor c = CET.getSqLite().getReadableDatabase().rawQuery(
						"select recitedtime, wrongdate from dic where english = ?", new String[] { english });
				c.moveToFirst();
				// Any change from the value read before ends the wait.
				boolean done = c.getLong(column) != old;
				c.close();
				return done;
			}
		});
		// updateDateRecord's thread writes the count, then the time: wait for RecordUtil's threads
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads whose own class is nested in RecordUtil carry this name prefix.
			if (t.getClass().getName().startsWith(RecordUtil.class.getName() + "$")) {
				t.join();
			}
		}
		Screens.idle();
	}

	/** Back on the Exam tab after reciting, then the Track tab again. */
	private void openTrack() {
		Screens.selectTab(main, 1);
		Screens.selectTab(main, 2);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		Screens.idle();
	}

	private void filter(String keyword) {
		click(R.id.selectRecordButton);
		PopupWindow popup = Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup content = (ViewGroup) popup.getContentView();
		((EditText) content.getChildAt(0)).setText(keyword);
		content.getChildAt(1).performClick();
		Screens.idle();
	}

	/** Opens the progress view: a dialog until the rows are read; returns the named row's cells. */
	private String[] progress(String dicName) throws Exception {
		// no idling yet: the rows arrive through the main looper
		main.findViewById(R.id.recordRateButton).performClick();
		// At first the header shows, a dialog is up and the list has no adapter; once the rows
		// arrive, the adapter is set and the dialog is gone.
		assertEquals("[词库][记][总][完成度][词]", report());
		final ListView list = (ListView) main.findViewById(R.id.recordlist);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(list.getAdapter());
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertFalse(dialog.isShowing());
		String line = row(dicName);
		assertNotNull(line);
		// Strips the outer brackets and splits on "][", so "[a][b]" gives {"a", "b"}.
		return line.substring(1, line.length() - 1).split("\\]\\[");
	}

	private String report() {
		return Screens.texts(main.findViewById(R.id.recordReport));
	}

	private List<View> rows() {
		return CommunityTest.rowViews((ListView) main.findViewById(R.id.recordlist));
	}

	/** The texts of the list row holding the given cell, or null. */
	private String row(String cell) {
		for (View row : rows()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				sb.append('[').append(((TextView) ((ViewGroup) row).getChildAt(i)).getText()).append(']');
			}
			// Searching for the bracketed text matches whole cells only, so "2" does not match
			// "12".
			if (sb.indexOf("[" + cell + "]") >= 0) {
				return sb.toString();
			}
		}
		return null;
	}

	private static int[] numbers(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(text, m.find());
		// group(2) is null when the optional part is absent, and 0 is used.
		return new int[] { Integer.parseInt(m.group(1)), m.group(2) == null ? 0 : Integer.parseInt(m.group(2)) };
	}
}
