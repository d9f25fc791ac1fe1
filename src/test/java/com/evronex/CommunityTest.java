/*
 * Tests the Community tab of a started MainActivity against backend rows that the app's own entity
 * classes write, as another device would. Helpers create users and their rank, word, credits and
 * task rows. They read list rows by asking the adapter for fresh views, and they collect toasts
 * from both the app's own layout and plain text. Tests switch to tab 0, press the tab's buttons,
 * and compare the rows' bracketed texts and the toasts with values derived from my own counts.
 * Some tests break the backend on purpose by replacing its store file with a folder.
 */
package com.evronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;

import com.evronex.activity.MainActivity;
import com.evronex.entity.com.CetUser;
import com.evronex.entity.community.Credits;
import com.evronex.entity.community.Word;
import com.evronex.entity.community.rank.Rank;
import com.evronex.entity.community.rank.RankDate;
import com.evronex.entity.community.rank.RankTotal;
import com.evronex.entity.community.rank.RankWeek;
import com.evronex.entity.task.Task;
import com.evronex.entity.task.TaskType;
import com.evronex.util.CreditsUtil;
import com.evronex.util.RankUtil;
import com.evronex.util.RecordUtil;
import com.evronex.util.UserUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.youmi.android.offers.PointsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 19-24: the Community tab of the started app, on backend rows that other devices saved
 * through the app's own entity classes.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	/**
	 * The Robolectric application, used as the context for every backend save.
	 */
	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static CetUser me() {
		return CET.getCetUser();
	}

	/** Another device's user, saved to the backend. */
	static CetUser user(String alias, String declaration) {
		CetUser u = new CetUser();
		// A random username keeps each created user distinct within and across tests.
		u.setUsername("u" + UUID.randomUUID());
		u.setPassword("pw");
		u.setAlias(alias);
		u.setRankDeclaration(declaration);
		// The user is saved before it is returned, so the rows that follow can refer to it.
		u.save(ctx());
		return u;
	}

	/** Another device's rows; rank is the position the server keeps. */
	static void week(CetUser u, int num, int rank, String week) {
		RankWeek r = new RankWeek(u, week);
		r.setNum(num);
		r.setDay(3);
		r.setRank(rank);
		r.save(ctx());
	}

	static void date(CetUser u, int num, int rank, String date) {
		RankDate r = new RankDate(u);
		r.setNum(num);
		r.setDate(date);
		r.setRank(rank);
		r.save(ctx());
	}

	/** The texts of a view and its visible children, whether attached or not. */
	static String text(View view) {
		// A view that is not visible adds nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Each nonempty TextView adds its text in brackets, parents before children, so a row
		// reads like [1][Alice][120].
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** What the message window shows: its shown tab (Robolectric's TabHost keeps tab contents aside). */
	static String messageWindow() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TabHost tabs = (TabHost) popup.getContentView().findViewById(R.id.messageTabhost);
		ShadowTabHost.ShadowTabSpec tab = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
		// A closed popup reads as empty.
		return popup.isShowing() ? text(tab.getContentView()) : "";
	}

	static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.rankListView);
	}

	/** The row views the list shows. */
	static List<View> rowViews(ListView list) {
		List<View> views = new ArrayList<View>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Passing a null convert view builds a fresh row each time, so rows are read without
			// the list being laid out.
			views.add(a.getView(i, null, list));
		}
		return views;
	}

	/** The texts of the rows, one line a row. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (View v : rowViews(list)) {
			sb.append(text(v)).append('\n');
		}
		return sb.toString();
	}

	/** The texts of the toasts shown in the app's own toast layout, in order. */
	static List<String> customToasts() {
		List<String> texts = new ArrayList<String>();
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (t.getView() != null) {
				// Only toasts with a custom view are collected, and their text lives in
				// R.id.toast.
				texts.add(((TextView) t.getView().findViewById(R.id.toast)).getText().toString());
			}
		}
		return texts;
	}

	static boolean toasted(String text) {
		// Checks the custom-layout toasts and the plain toasts alike.
		return customToasts().contains(text) || ShadowToast.showedToast(text);
	}

	static void waitToast(final String text) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return toasted(text);
			}
		});
	}

	/** Clicks a view of the Community tab and runs what it posts. */
	static void click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		Screens.idle();
	}

	static void waitRows(final MainActivity main, final int count) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListAdapter a = list(main).getAdapter();
				// The wait goes on until the adapter exists and holds exactly count rows; any
				// other count keeps it polling.
				return a != null && a.getCount() == count;
			}
		});
	}

	@Test
	public void rankingsListBackendRowsMyPlaceAndTheGap() throws Exception {
		MainActivity main = Screens.startMain();
		int mine = RecordUtil.getTodayRecord();
		String thisWeek = RecordUtil.getCurrentWeek();
		week(user("Alice", "I will pass"), mine + 50, 1, thisWeek);
		week(user("Bob", "b"), mine + 30, 2, thisWeek);
		week(user("Cat", "c"), mine + 20, 3, thisWeek);
		week(user("Old", "o"), mine + 90, 1, "000101");
		date(user("Dan", "d"), mine + 5, 1, RecordUtil.getToday());
		date(user("Yan", "y"), mine + 80, 1, "000101");
		RankTotal total = new RankTotal(user("Eve", "e"));
		total.setWordNum(100000);
		total.setRecordNum(200000);
		total.setRank(1);
		total.save(ctx());
		// A ranking limit of 2 gives two top rows, then the row just above me, then mine.
		CET.getSettings().edit().putString("rankLimitNum", "2").commit();

		// Week: the two best of this week, the next one above me, then me.
		Screens.selectTab(main, 0);
		waitToast("差 20 个单词就可以超越 1 个人");
		assertTrue(toasted("你排第 4 位"));
		String alias = me().getAlias();
		assertEquals("[1][Alice][" + (mine + 50) + "]\n[2][Bob][" + (mine + 30) + "]\n[3][Cat][" + (mine + 20)
				+ "]\n[4][" + alias + "][" + mine + "]\n", rows(list(main)));
		// Clicking a row opens the message window with that user's week rank, word count and
		// declaration.
		rowViews(list(main)).get(0).performClick();
		Screens.idle();
		String window = messageWindow();
		assertTrue(window, window.contains("[Alice]") && window.contains("周排名: 1\n背词数: " + (mine + 50))
				&& window.contains("个人宣言：I will pass"));

		// Day and total.
		click(main, R.id.rankDateButton);
		// Only Dan's row is for today; Yan's row has another date.
		waitToast("差 5 个单词就可以超越 1 个人");
		assertTrue(toasted("你排第 2 位"));
		assertEquals("[1][Dan][" + (mine + 5) + "]\n[2][" + alias + "][" + mine + "]\n", rows(list(main)));
		click(main, R.id.rankTotalButton);
		waitRows(main, 2);
		Rank myTotal = RankUtil.getRank(Rank.RankType.TOTAL);
		// Eve's 100000 words put her first; my row shows the values of my cached total rank.
		assertEquals("[1][Eve][100000][200000]\n[2][" + alias + "][" + myTotal.getRankItem() + "]["
				+ myTotal.getExtra() + "]\n", rows(list(main)));
	}

	@Test
	public void rankingReadFailureSaysSo() throws Exception {
		MainActivity main = Screens.startMain();
		// The store's file becomes a folder: the backend can no longer write my rank row.
		File store = new File(ctx().getFilesDir(), "bmob_stand_in.json");
		assertTrue(store.delete() && store.mkdir());
		Screens.selectTab(main, 0);
		// The failure must reach the user as this toast.
		waitToast("读取失败...");
	}

	/** A CET4/CET6 word row as the server keeps it: who got it wrong or right, and how many. */
	static void word(String english, String chinese, String dic, List<String> wrong, List<String> right,
			int rightCount) {
		Word w = new Word(english, dic);
		w.setChinese(chinese);
		w.setWrongUsers(wrong);
		w.setWrongNum(wrong.size());
		w.setRightUsers(right);
		w.setRightNum(right.size());
		w.setRightCount(rightCount);
		w.save(ctx());
	}

	static int background(View row) {
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	@Test
	public void hardAndFamiliarWordsComeInTheirOrderWithMyMark() throws Exception {
		MainActivity main = Screens.startMain();
		String me = me().getObjectId();
		word("abandon", "放弃", "CET4", Arrays.asList("x", "y", me), Arrays.asList("z"), 4);
		word("ability", "能力", "CET6", Arrays.asList("x", "y"), Arrays.asList(me, "z", "w"), 3);
		word("able", "能够", "CET4", Arrays.asList("x", "y"), Arrays.asList("z"), 2);
		word("zzz", "其他", "PG", Arrays.asList("x", "y", "z", "w"), Arrays.asList("v"), 0);
		Screens.selectTab(main, 0);

		click(main, R.id.communityMenuWord);
		waitRows(main, 3);
		// The PG word is left out; rows are ordered by wrong count, abandon with 3 ahead of the
		// two with 2.
		assertEquals("[abandon][放弃][3]\n[able][能够][2]\n[ability][能力][2]\n", rows(list(main)));
		List<View> views = rowViews(list(main));
		// The first row has me among its wrong users and the third has me among its right users,
		// and each gets its own background.
		assertEquals(0x77dd9dbf, background(views.get(0)));
		assertEquals(0x7700fff1, background(views.get(2)));

		click(main, R.id.wordRightButton);
		Screens.idle();
		// The right list shows right counts: ability with 3, then abandon and able with 1 each.
		assertEquals("[ability][能力][3]\n[abandon][放弃][1]\n[able][能够][1]\n", rows(list(main)));
	}

	@Test
	public void creditsRankingShowsTheTopTen() throws Exception {
		MainActivity main = Screens.startMain();
		// Eleven users hold 100001 to 100011 credits; only the top ten should show, C11 first, so
		// C1 drops out.
		for (int i = 1; i <= 11; i++) {
			Credits c = new Credits();
			c.setUser(user("C" + i, ""));
			c.setNum(100000 + i);
			c.save(ctx());
		}
		Screens.selectTab(main, 0);
		click(main, R.id.communityMenuCredits);
		waitRows(main, 10);
		List<View> views = rowViews(list(main));
		for (int i = 0; i < 10; i++) {
			String row = text(views.get(i));
			// endsWith skips the row's leading columns and checks only the name and balance.
			assertTrue(row, row.endsWith("[C" + (11 - i) + "][" + (100011 - i) + "]"));
		}
	}

	/** The server's task types by their id. */
	static List<TaskType> taskTypes() throws Exception {
		return new Screens.Rows<TaskType>() {
		}.find(new BmobQuery<TaskType>());
	}

	static TaskType taskType(int id) throws Exception {
		for (TaskType t : taskTypes()) {
			if (t.getId() == id) {
				return t;
			}
		}
		throw new AssertionError("no task type " + id);
	}

	@Test
	public void challengeRankingShowsTheTopTenChallenges() throws Exception {
		MainActivity main = Screens.startMain();
		// Task types are looked up by id on the backend so the new rows point at the stored types.
		TaskType free = taskType(8), paid = taskType(9), signIn = taskType(7);
		for (int i = 1; i <= 12; i++) {
			Task t = new Task();
			t.setUser(user("P" + i, ""));
			// Users 1 to 11 alternate paid and free challenges with score i, and user 12 is a
			// sign-in scored 99 that must not appear; the top ten are P11 down to P2.
			t.setType(i == 12 ? signIn : i % 2 == 0 ? free : paid);
			t.setScore(i == 12 ? 99 : i);
			t.save(ctx());
		}
		Screens.selectTab(main, 0);
		click(main, R.id.communityMenuChallenge);
		waitRows(main, 10);
		StringBuilder expected = new StringBuilder();
		for (int i = 1; i <= 10; i++) {
			expected.append("[" + i + "][P" + (12 - i) + "][" + (12 - i) + "]\n");
		}
		assertEquals(expected.toString(), rows(list(main)));
	}

	static AlertDialog openProfile(MainActivity main) {
		click(main, R.id.rankInfoButton);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void rename(MainActivity main, String name, String declaration) {
		AlertDialog dialog = openProfile(main);
		((EditText) dialog.findViewById(R.id.rankName)).setText(name);
		((EditText) dialog.findViewById(R.id.rankDeclaration)).setText(declaration);
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Screens.idle();
	}

	/** Leaves the Community tab and comes back: the week ranking loads anew. */
	static View myRefreshedRow(MainActivity main) throws Exception {
		Screens.selectTab(main, 1);
		Screens.selectTab(main, 0);
		waitRows(main, 1);
		return rowViews(list(main)).get(0);
	}

	@Test
	public void profileDialogUploadsAvatarAndRenames() throws Exception {
		MainActivity main = Screens.startMain();
		PointsManager wallet = PointsManager.getInstance(ctx());
		// Spending the whole balance makes the first avatar change fail for lack of credits.
		wallet.spendPoints(wallet.queryPoints());
		Screens.selectTab(main, 0);
		AlertDialog dialog = openProfile(main);
		assertTrue(dialog.isShowing());
		// The default name is CETer followed by the first four characters of my objectId.
		assertEquals("CETer(" + me().getObjectId().substring(0, 4) + ")",
				((EditText) dialog.findViewById(R.id.rankName)).getText().toString());

		// Below 500 CET币 no picture is asked for.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertEquals("CET币不足，修改头像需要500CET币", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(main).getNextStartedActivityForResult() == null);

		// With 600, a picked picture becomes my icon, for 500.
		wallet.awardPoints(600);
		openProfile(main).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		File picture = new File(ctx().getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(picture);
		// An 8×8 PNG in the cache dir is the picked image; receiveResult returns its file URI as
		// the picker's answer.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitToast("更新头像成功!");
		assertEquals(100, CreditsUtil.getCredits());
		ImageView icon = (ImageView) myRefreshedRow(main).findViewById(R.id.rankUserIcon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertNotNull(icon.getDrawable());

		// Names of 1 or 11 characters are refused; 10 are taken, and the ranking shows them.
		rename(main, "Z", "");
		assertEquals("名字长度不符，应为2-10个字符", ShadowToast.getTextOfLatestToast());
		rename(main, "ZedZedZedZe", "");
		assertEquals("名字长度不符，应为2-10个字符", ShadowToast.getTextOfLatestToast());
		// Ten characters, the upper edge, is accepted together with a declaration.
		rename(main, "ZedZedZedZ", "Top of the week");
		waitToast("修改成功!请刷新.");
		assertTrue(text(myRefreshedRow(main)).contains("[ZedZedZedZ]"));
		dialog = openProfile(main);
		assertEquals("ZedZedZedZ", ((EditText) dialog.findViewById(R.id.rankName)).getText().toString());
		assertEquals("Top of the week", ((EditText) dialog.findViewById(R.id.rankDeclaration)).getText().toString());
	}

	@Test
	public void renameSaysSoWhenMyUserCannotBeLookedUp() throws Exception {
		MainActivity main = Screens.startMain();
		Screens.selectTab(main, 0);
		AlertDialog dialog = openProfile(main);
		((EditText) dialog.findViewById(R.id.rankName)).setText("Zed");
		// My user not cached yet, and a backend that cannot be read.
		ReflectionHelpers.setStaticField(UserUtil.class, "user", null);
		File store = new File(ctx().getFilesDir(), "bmob_stand_in.json");
		assertTrue(store.delete() && store.mkdir());
		ReflectionHelpers.setStaticField(Class.forName("cn.bmob.v3.Store"), "file", null);
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitToast("修改失败.");
	}

	@Test
	public void creditsPopupOffersWallAndFunctionPanel() throws Exception {
		MainActivity main = Screens.startMain();
		Screens.selectTab(main, 0);
		int balance = CreditsUtil.getCredits();
		// The button shows the label with the balance under it.
		assertEquals("CET币\n" + balance, ((TextView) main.findViewById(R.id.creditsInfoButton)).getText().toString());
		click(main, R.id.creditsInfoButton);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(text(popup.getContentView()).contains("[你有CET币：" + balance + "\n完成任务可获得CET币]"));

		click(main, R.id.adOffersButton);
		// The offers wall is seen only through its log line.
		assertTrue(ShadowLog.getLogsForTag("OffersManager").toString().contains("offers wall requested"));

		View panel = main.findViewById(R.id.communityFunctionLayout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(main, R.id.communityFunctionToggleButton);
		// Each toggle click switches the panel between VISIBLE and GONE; the looper is advanced
		// 500 ms before the visibility is read.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, panel.getVisibility());
		click(main, R.id.communityFunctionToggleButton);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, panel.getVisibility());
	}
}
