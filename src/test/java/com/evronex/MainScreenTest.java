/*
 * Drives the splash and main activities under Robolectric and checks what they leave behind in
 * shared preferences, the SQLite helper, dialogs, toasts and popup windows. Several kinds of state
 * outlive a single test: the CET settings, the single SQLite helper and the backend rows these
 * tests create. Some steps therefore set, reset or delete that state before or after they check
 * it. Asynchronous work is awaited with Screens.waitFor on a Callable condition or with
 * Screens.idle. Backend callbacks set a one-element boolean array, and waitFor(boolean[]) waits on
 * it. Private helpers turn list rows into bracketed strings, so a whole dialog can be compared in
 * one assertion.
 */
package com.evronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.evronex.activity.MainActivity;
import com.evronex.activity.PreludeActivity;
import com.evronex.entity.exam.Dic;
import com.evronex.entity.exam.Recitable;
import com.evronex.util.CreditsUtil;
import com.evronex.util.DicUtil;
import com.evronex.util.RecordUtil;
import com.evronex.util.WordUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1-4 and 30: splash work, main screen, dictionary choice, online dictionaries, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The Robolectric application of the running test, used for system services, the cache
	 * directory, preferences and the shadow that records popup windows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void splashRefreshesWordsOnWifiOnceADayAndSyncsCredits() throws Exception {
		// Waits until CET holds a user that already has a backend objectId, before any splash is
		// started.
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CET.getCetUser() != null && CET.getCetUser().getObjectId() != null;
			}
		});
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off the splash must not refresh words, so no uploadWordTime key may be
		// written.
		wifi.setWifiEnabled(false);
		Robolectric.buildActivity(PreludeActivity.class).setup();
		assertFalse(CET.getSettings().contains("uploadWordTime"));
		// The credit sync finishes later. The -1 default keeps a missing key from matching a
		// balance of zero.
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CET.getSettings().getInt("lastCredits", -1) == CreditsUtil.getCredits();
			}
		});

		wifi.setWifiEnabled(true);
		// The time is stored as a float. For millisecond values between 2^40 and 2^41 a float
		// steps by 2^17 ms, about 2.2 minutes, so these checks allow 5 minutes.
		long now = System.currentTimeMillis();
		Robolectric.buildActivity(PreludeActivity.class).setup();
		assertEquals(now, CET.getSettings().getFloat("uploadWordTime", 0), 5 * 60 * 1000);
		// refreshed an hour ago: not again today; refreshed 25 hours ago: again
		CET.getSettings().edit().putFloat("uploadWordTime", now - 3600 * 1000).commit();
		Robolectric.buildActivity(PreludeActivity.class).setup();
		// Delta 0: a refresh an hour old must leave the stored value exactly as written, compared
		// after the same float cast.
		assertEquals((float) (now - 3600 * 1000), CET.getSettings().getFloat("uploadWordTime", 0), 0);
		CET.getSettings().edit().putFloat("uploadWordTime", now - 25 * 3600 * 1000).commit();
		Robolectric.buildActivity(PreludeActivity.class).setup();
		// 25 hours is more than a day, so the splash writes about the current time again.
		assertEquals(now, CET.getSettings().getFloat("uploadWordTime", 0), 5 * 60 * 1000);
		// the splashes' 2 s timers end here, not in a later test
		Thread.sleep(2200);
	}

	/** Recites a word as the exam modes do and has WordUtil read the recorded words anew. */
	private String recordForWordSync() throws Exception {
		Screens.startMain();
		final String word = DicUtil.getRandomWords(1).get(0).getEnglish();
		// Waits until ExamModesTest.record reports a positive second element for the word.
		RecordUtil.saveRecord(app, word);
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ExamModesTest.record(word)[1] > 0;
			}
		});
		// Called by reflection; it rebuilds WordUtil's list of recorded words so the later
		// initWords calls include the new word.
		ReflectionHelpers.callStaticMethod(WordUtil.class, "getInitRightList");
		return word;
	}

	@Test
	public void wordSyncAsksForEachRecordedWordOnce() throws Exception {
		// A community Word row with the recorded English gives initWords a shared word to ask
		// about.
		new com.evronex.entity.community.Word(recordForWordSync(), "CET4").save(app);
		// Two initWords passes with idling in between. The list WordUtil keeps in initWords must
		// hold no duplicate, which is checked by comparing its size with the size of its set.
		WordUtil.initWords();
		Screens.idle();
		WordUtil.initWords();
		Screens.idle();
		List<String> asked = ReflectionHelpers.getStaticField(WordUtil.class, "initWords");
		assertEquals(new HashSet<String>(asked).size(), asked.size());
	}

	@Test
	public void wordSyncEndsWhenNoRecordedWordIsShared() throws Exception {
		recordForWordSync();
		// With wordCount forced to 0, initWords should stop.
		ReflectionHelpers.setStaticField(WordUtil.class, "wordCount", 0);
		WordUtil.initWords();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs at most 20 main-looper tasks, so a task that keeps posting itself fails the idle
		// assertion instead of hanging the test.
		for (int i = 0; i < 20 && !main.isIdle(); i++)
			main.runOneTask();
		assertTrue(main.isIdle());
	}

	@Test
	public void mainScreenShowsTabsAndBackTwiceOpensMenu() throws Exception {
		MainActivity main = Screens.startMain();
		ActionBar bar = main.getSupportActionBar();
		// Tabs 0 to 2 each carry an icon.
		for (int i = 0; i < 3; i++) {
			assertNotNull(bar.getTabAt(i).getIcon());
		}
		assertEquals("四级英语词汇", bar.getSubtitle());
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.action_bar);

		// The first Back press only arms the menu; the second, within the time limit, opens the
		// overflow menu.
		pressBack(main);
		assertFalse(toolbar.isOverflowMenuShowing());
		pressBack(main);
		assertTrue(toolbar.isOverflowMenuShowing());
		// Closed again so the check after the timeout starts from a hidden menu.
		toolbar.hideOverflowMenu();
		// 3 s after the first press Back is locked again
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		pressBack(main);
		assertFalse(toolbar.isOverflowMenuShowing());
	}

	@Test
	public void choosingCet6AndPhraseChangesDictionaries() throws Exception {
		MainActivity main = Screens.startMain();
		main.findViewById(R.id.changeDicButton).performClick();
		Screens.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择一个或多个词库", shadowOf(dialog).getTitle());
		ListView list = (ListView) shadowOf(dialog).getView();
		// CET4 starts as the only ticked dictionary.
		assertEquals("[四级英语词汇✓][六级英语词汇][基础短语]", rows(list));
		// CET4 is unticked last, after the other two are ticked, so the selection is never empty
		// between clicks.
		list.getChildAt(1).performClick();
		list.getChildAt(2).performClick();
		list.getChildAt(0).performClick();
		assertEquals("[四级英语词汇][六级英语词汇✓][基础短语✓]", rows(list));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();

		assertEquals("六级英语词汇+1词库", main.getSupportActionBar().getSubtitle());
		assertEquals("CET背单词(六级英语词汇+1词库)", main.getTitle().toString());
		assertEquals("词库使用六级英语词汇+1词库", ShadowToast.getTextOfLatestToast());
		// Each chosen dictionary's index followed by '#': indexes 1 and 2 give "1#2#".
		assertEquals("1#2#", DicUtil.getDicRecord(main));
		main.findViewById(R.id.startNewTest).performClick();
		Screens.idle();
		// Every word of a new test must belong to CET6 or phrase. dicOf joins all dictionary names
		// with commas, so a word in both CET4 and CET6 reads "CET4,CET6" and fails.
		List<Recitable> words = main.getTestData().getTestWords();
		assertFalse(words.isEmpty());
		for (Recitable word : words) {
			String dic = dicOf(word.getEnglish());
			assertTrue(word.getEnglish() + " from " + dic, "CET6".equals(dic) || "phrase".equals(dic));
		}

		// A fresh main activity must read the saved choice back.
		MainActivity next = Screens.startMain();
		assertEquals("六级英语词汇+1词库", next.getSupportActionBar().getSubtitle());
	}

	@Test
	public void onlineDictionaryIsDownloadedIntoTheList() throws Exception {
		// The SQLite helper is one per process: when an earlier test created the database, its
		// onCreate set this flag in that test's preferences, not in this fresh app's.
		app.getSharedPreferences("sqlite", 0).edit().putBoolean("hasInit", true).commit();
		// the administrator uploads a word file (blank fields and short lines) and three Dic rows
		File file = new File(app.getCacheDir(), "tem.txt");
		FileOutputStream out = new FileOutputStream(file);
		// The file is encoded in GBK and holds four kinds of line: a full pair, a pair whose
		// meanings are split by an empty field, a row of only tabs and spaces, and a word without
		// meaning. Only alpha and beta should be stored, with beta's meanings joined as "甲 乙".
		out.write("alpha\t阿尔法\nbeta\t甲\t\t乙\n\t \t\ngamma\n".getBytes("GBK"));
		out.close();
		final BmobFile dicFile = new BmobFile(file);
		// A one-element array, so the anonymous listener can set a flag that the test thread
		// reads.
		final boolean[] uploaded = new boolean[1];
		dicFile.upload(app, new UploadFileListener() {
			@Override
			public void onSuccess() {
				uploaded[0] = true;
			}

			@Override
			public void onFailure(int code, String msg) {
				fail(msg);
			}
		});
		waitFor(uploaded);
		// count is 2, the number of usable lines in the uploaded file.
		Dic tem = new Dic("TEM", "w", "专八词汇");
		set(tem, "dicFile", dicFile);
		set(tem, "count", 2);
		save(tem);
		// CET4 already exists locally, so the list marks it (本地). GONE gets no file, so its
		// download is expected to fail.
		save(new Dic("CET4", "w", "四级英语词汇"));
		save(new Dic("GONE", "w", "失效词库"));

		MainActivity main = Screens.startMain();
		ListView online = onlineList(main);
		assertEquals("读取成功,线上词典数 3", ShadowToast.getTextOfLatestToast());
		assertEquals("[专八词汇][四级英语词汇(本地)][失效词库]", items(online));
		// Tapping the local dictionary must not start a download, so no progress dialog may
		// appear.
		tap(online, 1);
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		tap(onlineList(main), 0);
		assertEquals("正在下载词库 专八词汇...",
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		waitForMessage("下载 专八词汇 成功 !");
		SQLiteDatabase db = CET.getSqLite().getWritableDatabase();
		try {
			// Ordered by wordindex, so the last row is beta.
			Cursor c = db.rawQuery("select english, chinese from dic where dicname = 'TEM' order by wordindex", null);
			assertEquals(2, c.getCount());
			c.moveToLast();
			assertEquals("beta|甲 乙", c.getString(0) + "|" + c.getString(1));
			c.close();
			// The downloaded dictionary must now end the local choice list.
			main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_dics));
			Screens.idle();
			assertTrue(rows((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView())
					.endsWith("[专八词汇]"));
		} finally {
			// The downloaded rows are deleted even when an assertion fails, because the database
			// outlives this test.
			db.delete("dic", "dicname = ?", new String[] { "TEM" });
			db.delete("diclist", "name = ?", new String[] { "TEM" });
		}

		tap(onlineList(main), 2);
		waitForMessage("下载 失效词库 失败 !");
	}

	@Test
	public void exitMenuClosesDatabaseAndFinishes() throws Exception {
		MainActivity main = Screens.startMain();
		SQLiteDatabase db = CET.getSqLite().getWritableDatabase();
		// RecordUtil and WordUtil keep this connection for the JVM's later tests: hold it open
		db.acquireReference();
		// menu_exit ends with System.exit(0): a security manager (allowed by surefire's argLine)
		// turns it into an exception
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_exit));
			fail("System.exit not reached");
		} catch (SecurityException e) {
			assertEquals("System.exit(0)", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// A different database object shows that exit closed the helper's connection.
		assertTrue(main.isFinishing());
		// the helper was closed: it opens a new connection
		assertNotSame(db, CET.getSqLite().getWritableDatabase());
	}

	/**
	 * Sends a full down/up pair as a hardware key would, then idles so any posted handlers run.
	 */
	private static void pressBack(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Screens.idle();
	}

	/** The dictionary rows of the choice dialog, ticked ones marked ✓. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Reads attached child views, so it covers only rows the ListView has laid out.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			sb.append('[').append(((TextView) row.findViewById(R.id.diclist_name)).getText())
					.append(((CheckBox) row.findViewById(R.id.diclist_checkbox)).isChecked() ? "✓" : "")
					.append(']');
		}
		return sb.toString();
	}

	/**
	 * Reads the adapter's items instead of child views, so rows that are not laid out count too;
	 * each item is shown by its toString.
	 */
	private static String items(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append('[').append(list.getAdapter().getItem(i)).append(']');
		}
		return sb.toString();
	}

	/**
	 * group_concat always yields one row, holding the dictionary names of every entry for the word
	 * joined by commas, or null when no entry matches.
	 */
	private static String dicOf(String english) {
		Cursor c = CET.getSqLite().getReadableDatabase()
				.rawQuery("select group_concat(dicname) from dic where english = ?", new String[] { english });
		c.moveToFirst();
		String dics = c.getString(0);
		c.close();
		return dics;
	}

	/** Opens "从网上获取更多" from the dictionary dialog and returns the list of the online dialog. */
	private static ListView onlineList(MainActivity main) throws Exception {
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_dics));
		Screens.idle();
		final AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		choice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Waits for a dialog other than the choice dialog whose title is 网络词库, since it appears
		// only after asynchronous work.
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != choice
						&& "网络词库".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			}
		});
		return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private static void tap(ListView list, int position) {
		// Builds a row view from the adapter, because the list may have no laid-out child at that
		// position. The position also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Screens.idle();
	}

	/**
	 * Waits until the latest popup is showing and its R.id.toast text equals the given text
	 * exactly.
	 */
	private void waitForMessage(final String text) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				PopupWindow popup = shadowOf(app).getLatestPopupWindow();
				return popup != null && popup.isShowing()
						&& text.equals(((TextView) popup.getContentView().findViewById(R.id.toast)).getText().toString());
			}
		});
	}

	/** Dic has no setters: the administrator's console fills these columns. */
	private static void set(Dic dic, String field, Object value) throws Exception {
		Field f = Dic.class.getDeclaredField(field);
		// Needed to write a field that has no setter and may not be accessible.
		f.setAccessible(true);
		f.set(dic, value);
	}

	private void save(Dic dic) throws Exception {
		// Blocks until the backend's success callback runs; a failure callback fails the test.
		final boolean[] saved = new boolean[1];
		dic.save(app, new SaveListener() {
			@Override
			public void onSuccess() {
				saved[0] = true;
			}

			@Override
			public void onFailure(int code, String msg) {
				fail(msg);
			}
		});
		waitFor(saved);
	}

	/**
	 * Adapts a one-element flag array to Screens.waitFor.
	 */
	private static void waitFor(final boolean[] done) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0];
			}
		});
	}
}
