/*
 * Drives the three exam modes of MainActivity through clicks and checks the shown text, the local
 * dic records and the backend counts. The static helpers here (edit, record, options, answer,
 * words, letters, layoutListeners) are also used by ExamTest, which supplies start, settle, count
 * and leaveAndReturn in return. Saves that finish later are awaited by polling with
 * Screens.waitFor instead of a single settle. Several helpers find views by child position, so
 * they depend on how the exam layouts are nested.
 */
package com.evronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evronex.activity.MainActivity;
import com.evronex.entity.community.Word;
import com.evronex.entity.community.rank.RankTotal;
import com.evronex.entity.exam.Recitable;
import com.evronex.entity.exam.TestItemData;
import com.evronex.util.RankUtil;
import com.evronex.util.RecordUtil;
import com.evronex.widget.exam.FlashLayout;
import com.evronex.widget.exam.m1.TestListHeaderView;
import com.evronex.widget.exam.m1.TestWordItem;
import com.evronex.widget.exam.m2.LetterLayout;
import com.evronex.widget.exam.m3.CircleView;
import com.evronex.widget.exam.m3.MatchView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8-10: the three exam modes, started from the Exam tab. */
@RunWith(RobolectricTestRunner.class)
public class ExamModesTest {

	/**
	 * Depth-first search in child order that returns the first EditText in v's subtree, or null; a
	 * view that is neither an EditText nor a ViewGroup ends the search at once.
	 */
	static EditText edit(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = edit(((ViewGroup) v).getChildAt(i));
			if (e != null)
				return e;
		}
		return null;
	}

	/** recitedtime, rightdate and wrongdate of a word in the dic table. */
	static long[] record(String english) {
		// The word must have a row in dic; only the first matching row is read.
		Cursor c = CET.getSqLite().getReadableDatabase().rawQuery(
				"select recitedtime, rightdate, wrongdate from dic where english = ?", new String[] { english });
		c.moveToFirst();
		long[] r = { c.getLong(0), c.getLong(1), c.getLong(2) };
		c.close();
		return r;
	}

	@Test
	public void modeOneSpellsRecordsUploadsAndComesBack() throws Exception {
		// Clearing the cached rank total makes the later check expect exactly one RankTotal row
		// for the user after one right spelling.
		ExamTest.field(RankUtil.class, "rankTotal", true);
		final MainActivity main = ExamTest.start(R.id.selectModel1, R.id.testSize10);
		final ListView list = (ListView) main.findViewById(R.id.m1testListView);
		// Adapter position 0 is the list header, so items 1 and 2 are the first two words.
		final String word = ((Recitable) list.getAdapter().getItem(1)).getEnglish();
		final String wrong = ((Recitable) list.getAdapter().getItem(2)).getEnglish();
		// A backend Word row for the word exists before spelling; the poll later expects one such
		// row with rightCount 1.
		new Word(word, "CET4").save(RuntimeEnvironment.getApplication());
		final long recited = record(word)[0];
		final int today = RecordUtil.getTodayRecord();
		// Rows show the English after two spaces until the toggle hides it.
		assertTrue(Screens.texts(list).contains("  " + word));
		main.findViewById(R.id.m1toggleTest).performClick();
		assertEquals("单词(点击查看单词)", text(main, R.id.m1toggleTest));
		assertFalse(Screens.texts(list).contains("  " + word));
		// The rows below the list's header.
		list.setSelection(1);
		ExamTest.settle();

		// After setSelection(1), child 0 is the first word's row and child 1 is the second word's
		// row.
		edit(list.getChildAt(0)).setText(word);
		assertEquals("正确数 : 1", text(main, R.id.m1rightNum));
		// The wrong spelling sets the second word's wrongdate, checked as record(wrong)[2].
		edit(list.getChildAt(1)).setText("zzz");
		// Polls until recitedtime rose by one, rightdate and the other word's wrongdate are set,
		// today's count rose by one and both backend rows exist.
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return record(word)[0] == recited + 1 && record(word)[1] > 0 && record(wrong)[2] > 0
						&& RecordUtil.getTodayRecord() == today + 1
						&& ExamTest.count(Word.class, "english", word, "rightCount", 1) == 1
						&& ExamTest.count(RankTotal.class, "user", CET.getCetUser()) == 1;
			}
		});

		// Leaving and coming back must keep the same words, the marks on both rows and the right
		// count.
		ExamTest.leaveAndReturn(main);
		ListView again = (ListView) main.findViewById(R.id.m1testListView);
		assertEquals(word, ((Recitable) again.getAdapter().getItem(1)).getEnglish());
		again.setSelection(1);
		ExamTest.settle();
		assertTrue(Screens.texts(again.getChildAt(0)).contains("[记]"));
		assertTrue(Screens.texts(again.getChildAt(1)).contains("[错]"));
		assertEquals("正确数 : 1", text(main, R.id.m1rightNum));
		main.findViewById(R.id.m1finishTest).performClick();
		ExamTest.settle();
		assertTrue(ShadowToast.getTextOfLatestToast().matches("用时 0 分 \\d+ 秒 , 正确拼写 1 个单词"));
		assertTrue(main.findViewById(R.id.startNewTest).isShown());
	}

	/** The number of layout listeners on the window's observer. */
	static int layoutListeners(MainActivity main) throws Exception {
		// The listeners live in a hidden field of the decor view's observer; null means none were
		// ever added, and the size is read by reflection because the field's class is not public.
		Field field = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
		field.setAccessible(true);
		Object listeners = field.get(main.getWindow().getDecorView().getViewTreeObserver());
		if (listeners == null)
			return 0;
		Method size = listeners.getClass().getDeclaredMethod("size");
		size.setAccessible(true);
		return (Integer) size.invoke(listeners);
	}

	@Test
	public void modeOneLeavesNoLayoutListenerOnTheWindow() throws Exception {
		MainActivity main = Screens.startMain();
		int before = layoutListeners(main);
		// Two full start and finish cycles leave the count where it began, so each run removes any
		// layout listener it adds.
		for (int i = 0; i < 2; i++) {
			main.findViewById(R.id.selectModel1).performClick();
			main.findViewById(R.id.startNewTest).performClick();
			ExamTest.settle();
			main.findViewById(R.id.m1finishTest).performClick();
			ExamTest.settle();
		}
		assertEquals(before, layoutListeners(main));
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void modeTwoSpellsFromTilesMovesAndKeepsStyle() throws Exception {
		MainActivity main = ExamTest.start(R.id.selectModel2, R.id.testSize10);
		String last = text(main, R.id.m2preEnglish);
		// The tiles follow the slots' layout, in the order of the word's letters.
		ViewGroup tiles = (ViewGroup) ((ViewGroup) main.findViewById(R.id.m2letterLayout)).getChildAt(0);
		// Child 0 of the tile group is not a letter tile, so the letter count is one less than the
		// child count.
		int letters = tiles.getChildCount() - 1;
		tiles.getChildAt(1).performClick();
		assertEquals(letters - 1, tiles.getChildCount() - 1);
		main.findViewById(R.id.m2resetButton).performClick();
		assertEquals(letters, tiles.getChildCount() - 1);
		String spelled = "";
		// Tapping child 1 each time takes the tiles in the word's letter order, so the loop spells
		// the word and records what it tapped.
		for (int i = 0; i < letters; i++) {
			spelled += ((TextView) tiles.getChildAt(1)).getText();
			tiles.getChildAt(1).performClick();
		}
		assertEquals("正确数: 1", text(main, R.id.m2rightNum));
		assertEquals(spelled, text(main, R.id.m2preEnglish));
		String shown = text(main, R.id.m2chinese);
		// The previous button brings back the English shown before spelling, and the next button
		// shows the spelled word's meaning as the previous meaning.
		main.findViewById(R.id.m2previousButton).performClick();
		assertEquals(last, text(main, R.id.m2preEnglish));
		main.findViewById(R.id.m2nextButton).performClick();
		assertEquals(shown, text(main, R.id.m2preChinese));
		// Home and back: the prompt keeps the current word's meaning.
		String current = text(main, R.id.m2chinese);
		// Pausing and resuming through Instrumentation stands for going home and back without
		// leaving the tab.
		Instrumentation home = new Instrumentation();
		home.callActivityOnPause(main);
		home.callActivityOnResume(main);
		ExamTest.settle();
		assertEquals(current, text(main, R.id.m2chinese));

		// Unchecking the style box saves m2style as false, and a new mode-two test starts with the
		// box unchecked.
		main.findViewById(R.id.m2style).performClick();
		assertFalse(CET.getSettings().getBoolean("m2style", true));
		main.findViewById(R.id.m2finishButton).performClick();
		ExamTest.settle();
		assertTrue(ShadowToast.getTextOfLatestToast().matches("用时 0 分 \\d+ 秒 , 正确拼写 1 个单词"));
		main.findViewById(R.id.selectModel2).performClick();
		main.findViewById(R.id.startNewTest).performClick();
		ExamTest.settle();
		assertFalse(((CheckBox) main.findViewById(R.id.m2style)).isChecked());
	}

	@Test
	public void modeTwoOneLetterWordIsCountedWhenSpelled() throws Exception {
		MainActivity main = ExamTest.start(R.id.selectModel2, R.id.testSize10);
		com.evronex.entity.exam.Word word = null;
		// The current word is the one whose Chinese matches the prompt; with duplicate meanings
		// the last match wins.
		for (Recitable w : main.getTestData().getTestWords())
			if (w.getChinese().equals(text(main, R.id.m2chinese)))
				word = (com.evronex.entity.exam.Word) w;
		// A one-letter word such as "a" is spelled by its first tap.
		String english = word.getEnglish();
		// The English is set to "a" for the reset, which rebuilds the tiles from it, and is
		// restored before the assertion.
		word.setEnglish("a");
		main.findViewById(R.id.m2resetButton).performClick();
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.m2letterLayout)).getChildAt(0)).getChildAt(1).performClick();
		word.setEnglish(english);
		assertEquals("正确数: 1", text(main, R.id.m2rightNum));
	}

	/** Taps an offered meaning that is (or is not) the selected word's. */
	static void answer(CircleView circle, boolean right) {
		String chinese = circle.getSelectedCircleItem().getWord().getChinese();
		for (MatchView option : options(circle))
			if (option.getText().toString().equals(chinese) == right) {
				option.performClick();
				return;
			}
	}

	static List<MatchView> options(CircleView circle) {
		// Walks up the parents to the enclosing FlashLayout and keeps only its direct MatchView
		// children.
		View flash = circle;
		while (!(flash instanceof FlashLayout))
			flash = (View) flash.getParent();
		List<MatchView> list = new ArrayList<MatchView>();
		for (int i = 0; i < ((ViewGroup) flash).getChildCount(); i++)
			if (((ViewGroup) flash).getChildAt(i) instanceof MatchView)
				list.add((MatchView) ((ViewGroup) flash).getChildAt(i));
		return list;
	}

	static int words(CircleView circle) {
		// The item views sit in the circle's first child, so its child count is the number of
		// words left.
		return ((ViewGroup) circle.getChildAt(0)).getChildCount();
	}

	@Test
	public void modeThreeMatchesMeaningsCountsAndRetests() throws Exception {
		MainActivity main = ExamTest.start(R.id.selectModel3, R.id.testSize10);
		CircleView circle = (CircleView) main.findViewById(R.id.circleView);
		// Scrolling by two item heights selects the third item, index 2, provided the items share
		// one height.
		circle.scrollTo(0, circle.getSelectedCircleItem().getHeight() * 2);
		assertSame(((ViewGroup) circle.getChildAt(0)).getChildAt(2), circle.getSelectedCircleItem());
		String chinese = circle.getSelectedCircleItem().getWord().getChinese();
		List<String> offered = new ArrayList<String>();
		for (MatchView option : options(circle))
			offered.add(option.getText().toString());
		assertEquals(5, offered.size());
		assertTrue(offered.contains(chinese));

		// Only the second wrong answer counts: the first leaves 0 wrong, 100% and 10 words; the
		// second gives 1 wrong, 9 words and 0%; a right one then gives 8 words and 50%.
		answer(circle, false);
		assertEquals("错误数 : 0", text(main, R.id.m3wrongNum));
		assertEquals("100%", text(main, R.id.rightRate));
		assertEquals(10, words(circle));
		answer(circle, false);
		assertEquals("错误数 : 1", text(main, R.id.m3wrongNum));
		assertEquals(9, words(circle));
		assertEquals("0%", text(main, R.id.rightRate));
		answer(circle, true);
		assertEquals("正确数 : 1", text(main, R.id.m3rightNum));
		assertEquals(8, words(circle));
		assertEquals("50%", text(main, R.id.rightRate));
		// The remaining 8 right answers give 9 right of 10 answers counted, shown as 90%.
		while (words(circle) > 0)
			answer(circle, true);
		assertEquals("全部测试完毕！", ShadowToast.getTextOfLatestToast());
		assertEquals("90%", text(main, R.id.rightRate));
		main.findViewById(R.id.retest).performClick();
		assertEquals(10, words(circle));
		main.findViewById(R.id.m3finishButton).performClick();
		ExamTest.settle();
		assertTrue(main.findViewById(R.id.startNewTest).isShown());
	}

	@Test
	public void modeOneListHasHeaderAndFooterAndSnapsOnRelease() throws Exception {
		ListView list = (ListView) ExamTest.start(R.id.selectModel1, R.id.testSize10).findViewById(R.id.m1testListView);
		assertTrue(list.getChildAt(0) instanceof TestListHeaderView);
		assertEquals(1, list.getFooterViewsCount());
		// An ACTION_UP at (10, 10) with no earlier ACTION_DOWN; after settling the list has
		// snapped so the header's top is above the list.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		ExamTest.settle();
		assertTrue(list.getChildAt(0).getTop() < 0);
	}

	@Test
	public void modeOneSpelledWordKeepsLookOnTapAndLongPressUndoes() throws Exception {
		ListView list = (ListView) ExamTest.start(R.id.selectModel1, R.id.testSize10).findViewById(R.id.m1testListView);
		TestWordItem item = (TestWordItem) list.getChildAt(1);
		// Spelling the row's own word correctly sets hasSpell; a tap keeps englishLook, and a long
		// press clears hasSpell.
		edit(item).setText(item.getData().word.getEnglish());
		// The English text inside its ShowText, under the row's content and English frame.
		View shown = ((ViewGroup) ((ViewGroup) ((ViewGroup) item.getChildAt(1)).getChildAt(0)).getChildAt(1)).getChildAt(0);
		int look = item.getData().englishLook;
		shown.performClick();
		assertEquals(look, item.getData().englishLook);
		shown.performLongClick();
		assertFalse(item.getData().hasSpell);
	}

	/** A letter layout on the main screen with a word whose spelling reports go to status[0]. */
	static LetterLayout letters(boolean beforeLayout, String english, final int[] status) throws Exception {
		MainActivity main = Screens.startMain();
		LetterLayout letters = new LetterLayout(main);
		letters.setOnDataChangedListener(new TestItemData.OnDataChangedListener() {
			@Override
			public void onDataChange(View view, int position, int type) {
				status[0] = type;
			}
		});
		com.evronex.entity.exam.Word word = new com.evronex.entity.exam.Word();
		word.setEnglish(english);
		word.setChinese("x");
		if (beforeLayout)
			letters.showEnglishAndLetters(new TestItemData(word, 0));
		main.addContentView(letters, new ViewGroup.LayoutParams(1100, 700));
		ExamTest.settle();
		if (!beforeLayout)
			letters.showEnglishAndLetters(new TestItemData(word, 0));
		return letters;
	}

	@Test
	public void modeTwoWordShownBeforeLayoutGetsTiles() throws Exception {
		ViewGroup tiles = (ViewGroup) letters(true, "cat", new int[1]).getChildAt(0);
		ExamTest.settle();
		// "cat" gives three letter tiles plus child 0, four children in all.
		assertEquals(4, tiles.getChildCount());
	}

	@Test
	public void modeTwoWordWithSpacesSpellsFromAllTiles() throws Exception {
		int[] status = new int[1];
		// The four characters of " ab " give four tiles, so spaces get tiles too; tapping every
		// tile reports type 1.
		ViewGroup tiles = (ViewGroup) letters(false, " ab ", status).getChildAt(0);
		assertEquals(5, tiles.getChildCount());
		while (tiles.getChildCount() > 1)
			tiles.getChildAt(1).performClick();
		assertEquals(1, status[0]);
	}
}
