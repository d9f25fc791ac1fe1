/*
 * Tests the Exam tab's recitation choices, record rules, sign-in, word flashes, sound and
 * dictionary switching, and holds helpers the other test classes share. settle and start drive the
 * screen; count queries the Bmob backend and waits for its callback through a one-slot box;
 * column, unrecorded and recite read and write the local dic table. Since app classes keep
 * database and wallet state between tests, each test reads a count first and checks the change
 * rather than an absolute value.
 */
package com.evronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evronex.activity.MainActivity;
import com.evronex.entity.exam.Dic;
import com.evronex.entity.exam.Recitable;
import com.evronex.fragment.ExamFragment;
import com.evronex.util.CreditsUtil;
import com.evronex.util.RecordUtil;
import com.evronex.util.TtsUtil;
import com.evronex.widget.FlashView;
import com.evronex.widget.exam.m3.CircleItemView;
import com.evronex.widget.exam.m3.CircleView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-7, 12, 13 and 33 on the Exam tab, and the record rules. App classes keep static state
 * (database, wallet) from earlier tests, so counts are read before and after. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

	/** Runs posted work and the screen's animations. */
	static void settle() {
		// Advances the main looper's clock by one second, running every task that falls due in
		// that time.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The started app, with a mode and size chosen and a new recitation started. */
	static MainActivity start(int mode, int size) throws Exception {
		MainActivity main = Screens.startMain();
		main.findViewById(mode).performClick();
		main.findViewById(size).performClick();
		main.findViewById(R.id.startNewTest).performClick();
		settle();
		return main;
	}

	/** A static field of an app class; cleared when asked, as a new process would have it. */
	static Object field(Class<?> c, String name, boolean clear) throws Exception {
		// The field must be static and not final; clearing writes null before reading it back.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		if (clear)
			f.set(null, null);
		return f.get(null);
	}

	/** Runs posted work until a callback has filled the box. */
	static Object await(final Object[] box) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The box stays null until a callback fills it, which ends the wait.
				return box[0] != null;
			}
		});
		return box[0];
	}

	/** The number of backend rows of a table matching key/value pairs. */
	static <T> int count(Class<T> table, Object... where) throws Exception {
		// where holds column, value pairs in order; e.g. ("english", word, "rightCount", 1) adds
		// two equality conditions.
		final Object[] n = { null };
		BmobQuery<T> q = new BmobQuery<T>();
		for (int i = 0; i < where.length; i += 2)
			q.addWhereEqualTo((String) where[i], where[i + 1]);
		q.count(RuntimeEnvironment.getApplication(), table, new CountListener() {
			@Override
			public void onSuccess(int c) {
				n[0] = c;
			}

			@Override
			public void onFailure(int code, String msg) {
				// A failure stores -1, so the wait still ends and a caller expecting a positive
				// count sees no match.
				n[0] = -1;
			}
		});
		return (Integer) await(n);
	}

	static List<String> column(String sql, String... args) {
		List<String> list = new ArrayList<String>();
		Cursor c = CET.getSqLite().getReadableDatabase().rawQuery(sql, args);
		while (c.moveToNext())
			list.add(c.getString(0));
		c.close();
		return list;
	}

	/** Words of a dictionary with no record yet. */
	static List<String> unrecorded(String dic) {
		return column("select english from dic where dicname = ? and recitedtime = 0 and rightdate = 0"
				+ " and wrongdate = 0", dic);
	}

	/** Records right recitals one after another, as the exam modes do. */
	static void recite(MainActivity main, final String english, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			// The target is read before saving, and the wait for recitedtime to reach it keeps
			// each save finished before the next starts.
			final long next = ExamModesTest.record(english)[0] + 1;
			RecordUtil.saveRecord(main, english);
			Screens.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ExamModesTest.record(english)[0] == next;
				}
			});
		}
	}

	/** The count a button shows, as in "复习旧词\n 3 个旧词". */
	static int number(MainActivity main, int id) {
		// Takes the first number followed by " 个", e.g. 3 in the example; a missing number fails
		// the test.
		Matcher m = Pattern.compile("(\\d+) 个").matcher(((TextView) main.findViewById(id)).getText());
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	static List<String> english(List<Recitable> words) {
		List<String> list = new ArrayList<String>();
		for (Recitable word : words)
			list.add(word.getEnglish());
		return list;
	}

	/** The English of the words the running test holds. */
	static List<String> testWords(MainActivity main) {
		return english(main.getTestData().getTestWords());
	}

	static void leaveAndReturn(MainActivity main) {
		// Tab 2 and back to tab 1 leaves and re-enters the Exam tab, which refreshes its counts.
		Screens.selectTab(main, 2);
		Screens.selectTab(main, 1);
		settle();
	}

	@Test
	public void newRecitationHoldsChosenSizeOfDictionaryAndKeepsIt() throws Exception {
		MainActivity main = start(R.id.selectModel3, R.id.testSize20);
		ViewGroup words = (ViewGroup) ((CircleView) main.findViewById(R.id.circleView)).getChildAt(0);
		assertEquals(20, words.getChildCount());
		// All 20 words come from CET4, the size is saved under testListSize and stays checked
		// after finishing.
		List<String> cet4 = column("select english from dic where dicname = 'CET4'");
		for (int i = 0; i < 20; i++)
			assertTrue(cet4.contains(((CircleItemView) words.getChildAt(i)).getWord().getEnglish()));
		assertEquals(20, CET.getSettings().getInt("testListSize", 0));
		main.findViewById(R.id.m3finishButton).performClick();
		settle();
		assertTrue(((RadioButton) main.findViewById(R.id.testSize20)).isChecked());
	}

	@Test
	public void formerWordsCountedStrangeUpToTenRecitalsFirst() throws Exception {
		MainActivity main = Screens.startMain();
		int former = number(main, R.id.startFormerTest);
		String familiar = unrecorded("CET4").get(0), strange = unrecorded("CET4").get(1);
		// After 10 recitals a word still counts as strange, after 11 as familiar; both join the
		// former words, and the strange one comes first in the test.
		recite(main, familiar, 11);
		recite(main, strange, 10);
		leaveAndReturn(main);
		assertEquals(former + 2, number(main, R.id.startFormerTest));
		main.findViewById(R.id.testSize100).performClick();
		main.findViewById(R.id.startFormerTest).performClick();
		settle();
		List<String> test = testWords(main);
		assertEquals(former + 2, test.size());
		assertTrue(test.indexOf(strange) >= 0 && test.indexOf(strange) < test.indexOf(familiar));
		List<Recitable> strangeList = new ArrayList<Recitable>(), familiarList = new ArrayList<Recitable>();
		RecordUtil.getRecordList("'CET4'", strangeList, familiarList);
		assertTrue(english(strangeList).contains(strange) && english(familiarList).contains(familiar));
	}

	@Test
	public void wrongWordsCountedAndTestedOnce() throws Exception {
		MainActivity main = Screens.startMain();
		int wrong = number(main, R.id.startWrongTest);
		// Two words without records get a wrong record; the HashSet size shows each appears once
		// in the test.
		final List<String> words = unrecorded("CET4").subList(0, 2);
		for (String english : words)
			RecordUtil.saveWrongRecord(english);
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ExamModesTest.record(words.get(0))[2] > 0 && ExamModesTest.record(words.get(1))[2] > 0;
			}
		});
		leaveAndReturn(main);
		assertEquals(wrong + 2, number(main, R.id.startWrongTest));
		main.findViewById(R.id.testSize100).performClick();
		main.findViewById(R.id.startWrongTest).performClick();
		settle();
		assertEquals("注意，只有模式一与新模式才能将错词记录消除。", ShadowToast.getTextOfLatestToast());
		List<String> test = testWords(main);
		assertEquals(wrong + 2, test.size());
		assertEquals(test.size(), new HashSet<String>(test).size());
		assertTrue(test.containsAll(words));
	}

	@Test
	public void signInOncePerDay() throws Exception {
		MainActivity main = Screens.startMain();
		int credits = CreditsUtil.getCredits();
		// The first sign-in adds 10 credits; the second is refused and the credits stay at credits
		// + 10.
		main.findViewById(R.id.signDaily).performClick();
		ChallengeTest.waitToast("完成签到，获得 10 CET币");
		assertEquals(credits + 10, CreditsUtil.getCredits());
		main.findViewById(R.id.signDaily).performClick();
		ChallengeTest.waitToast("任务完成已超过限制次数（1次）。");
		assertEquals(credits + 10, CreditsUtil.getCredits());
	}

	@Test
	public void wordsFlashOverExamScreen() throws Exception {
		MainActivity main = Screens.startMain();
		ViewGroup flash = (ViewGroup) main.findViewById(R.id.flash);
		FlashView shown = (FlashView) flash.getChildAt(0);
		// The flash view's texts read "[english][chinese]"; the outer brackets are stripped and
		// the rest split into the pair, whose meaning must match dic.
		String[] pair = Screens.texts(shown).replaceAll("^\\[|\\]$", "").split("\\]\\[");
		assertEquals(pair[1], column("select chinese from dic where english = ?", pair[0]).get(0));
		int before = flash.getChildCount();
		// Three more seconds of the looper add one flash view.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(before + 1, flash.getChildCount());
	}

	@Test
	public void soundAndMoreInfoOfSelectedWord() throws Exception {
		// Destroying the cached engine makes the test start create a new instance, whose init is
		// then reported as successful by hand.
		TtsUtil.destroy();
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		MainActivity main = start(R.id.selectModel3, R.id.testSize10);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		String english = ((CircleView) main.findViewById(R.id.circleView)).getSelectedCircleItem().getWord()
				.getEnglish();
		main.findViewById(R.id.m3soundButton).performClick();
		assertEquals(english, shadowOf(tts).getLastSpokenText());
		main.findViewById(R.id.m3moreInfoButton).performClick();
		assertEquals("正从网络中获取 " + english + " 更多信息...", ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正获取 " + english + " 更多信息...", shadowOf(dialog).getTitle().toString());
		WebView page = (WebView) shadowOf(dialog).getView();
		// The WebView loads a dictionary page whose address ends with the selected word.
		assertEquals("http://wap.iciba.com/cword/" + english, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void changeDicQuotesEachChosenName() throws Exception {
		MainActivity main = Screens.startMain();
		String cet6 = unrecorded("CET6").get(0);
		recite(main, cet6, 1);
		// An unknown dictionary is refused; after choosing CET4 and CET6 together, a CET6 word
		// recited once shows up among the former words.
		assertFalse(ExamFragment.changeDic(new Dic("none", "w", "none")));
		assertTrue(ExamFragment.changeDic(new Dic("CET4", "w", "四级英语词汇"), new Dic("CET6", "w", "六级英语词汇")));
		main.findViewById(R.id.testSize100).performClick();
		main.findViewById(R.id.startFormerTest).performClick();
		settle();
		assertTrue(testWords(main).contains(cet6));
	}

	@Test
	public void todayCountersStartAgainOnANewDay() throws Exception {
		Screens.startMain();
		SharedPreferences record = (SharedPreferences) field(RecordUtil.class, "sp", false);
		final String today = RecordUtil.getToday();
		// A latestdate equal to today keeps the stored today count; an older latestdate makes both
		// today counters read 0.
		record.edit().putInt("latestdate", Integer.parseInt(today)).putInt("today", 7).commit();
		assertEquals(7, RecordUtil.getTodayRecord());
		record.edit().putInt("latestdate", Integer.parseInt(today) - 1).putInt("todaytime", 50).commit();
		assertEquals(0, RecordUtil.getTodayRecord());
		assertEquals(0, RecordUtil.getTodayTime());
		// The poll waits for the newest dailyrecords row of today to hold rnum 1 and for today's
		// count to read 1.
		RecordUtil.updateDateRecord(1);
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1".equals(column("select rnum from dailyrecords where rdate = ? order by _id desc", today)
						.get(0)) && RecordUtil.getTodayRecord() == 1;
			}
		});
	}
}
