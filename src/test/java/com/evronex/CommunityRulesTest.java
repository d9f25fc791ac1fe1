/*
 * Tests the Community tab's ranking rules and the two utilities that keep my own backend rows. The
 * ranking tests seed other users' day rows, then read only the position and gap toasts raised by a
 * fresh day load. The save tests call RankUtil and CreditsUtil directly, sometimes after clearing
 * or replacing their static cache through reflection. They then count my rows on the backend to
 * check that a row is created once and later updated in place.
 */
package com.evronex;

import static com.evronex.CommunityTest.ctx;
import static com.evronex.CommunityTest.customToasts;
import static com.evronex.CommunityTest.date;
import static com.evronex.CommunityTest.me;
import static com.evronex.CommunityTest.user;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.text.format.DateFormat;

import cn.bmob.v3.BmobQuery;

import com.evronex.activity.MainActivity;
import com.evronex.entity.community.Credits;
import com.evronex.entity.community.rank.Rank;
import com.evronex.entity.community.rank.RankDate;
import com.evronex.entity.community.rank.RankTotal;
import com.evronex.util.CreditsUtil;
import com.evronex.util.RankUtil;
import com.evronex.util.RecordUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import net.youmi.android.offers.PointsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Community tab's rules: the rank position and gap of messages 702/703, RankUtil's
 * save-or-update of my rank rows, and CreditsUtil's Credits row.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityRulesTest {

	/** The position and gap toasts shown since the first count toasts. */
	static List<String> rankToasts(int from) {
		List<String> texts = new ArrayList<String>();
		List<String> all = customToasts();
		// Toasts before index from are skipped; texts starting with 你排第 give the position and
		// those starting with 差 give the gap.
		for (String t : all.subList(from, all.size())) {
			if (t.startsWith("你排第") || t.startsWith("差")) {
				texts.add(t);
			}
		}
		return texts;
	}

	/** Shows the day ranking anew and answers the position and gap toasts it gave. */
	static String dayRanking(MainActivity main) throws Exception {
		// Switching to week first makes the day button load again; the toast count is taken
		// between the two clicks, so only the day load's toasts are returned.
		CommunityTest.click(main, R.id.rankWeekButton);
		int from = customToasts().size();
		CommunityTest.click(main, R.id.rankDateButton);
		Screens.idle();
		return rankToasts(from).toString();
	}

	@Test
	public void positionCountsOnlyHigherRowsAndGapUsesTheStoredRankAbove() throws Exception {
		MainActivity main = Screens.startMain();
		int mine = RecordUtil.getTodayRecord();
		String today = RecordUtil.getToday();
		Screens.selectTab(main, 0);
		// A tie is not above me, and with nobody above there is no gap to tell.
		date(user("Tie", ""), mine, 2, today);
		assertEquals("[你排第 1 位]", dayRanking(main));

		date(user("Top", ""), mine + 25, 1, today);
		date(user("Near1", ""), mine + 10, 2, today);
		date(user("Near2", ""), mine + 10, 2, today);
		assertEquals("[你排第 4 位, 差 10 个单词就可以超越 2 个人]", dayRanking(main));
	}

	/** Collects my rows of a query; subclass it anonymously so the stand-in sees the row class. */
	static class Mine<T> extends Screens.Rows<T> {
		@Override
		List<T> find(BmobQuery<T> query) {
			// Restricts the query to rows whose user is me before the shared lookup runs.
			query.addWhereEqualTo("user", me());
			return super.find(query);
		}
	}

	static List<RankTotal> myTotals() {
		return new Mine<RankTotal>() {
		}.find(new BmobQuery<RankTotal>());
	}

	static List<Credits> myCredits() {
		return new Mine<Credits>() {
		}.find(new BmobQuery<Credits>());
	}

	static int recitedWords() {
		// Counts dictionary words with a nonzero recited time, the number my total row's word
		// count must equal.
		Cursor c = CET.getSqLite().getReadableDatabase()
				.rawQuery("select count(*) from dic where recitedtime > 0", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/**
	 * Any save error fails the test; success needs no action because the rows are read back
	 * afterwards.
	 */
	static final RankUtil.RankSaveListener NO_LISTENER = new RankUtil.RankSaveListener() {
		@Override
		public void onSuccess(Rank.RankType rankType, Rank rank) {
		}

		@Override
		public void onError(int i, String s) {
			throw new AssertionError(s);
		}
	};

	@Test
	public void rankUtilCreatesMyTotalRowThenUpdatesItByItsObjectId() throws Exception {
		Screens.startMain();
		RankUtil.saveRank(ctx(), NO_LISTENER, Rank.RankType.TOTAL);
		Screens.idle();
		List<RankTotal> rows = myTotals();
		assertEquals(1, rows.size());
		String id = rows.get(0).getObjectId();
		assertEquals(recitedWords(), rows.get(0).getWordNum());

		// Reciting a new word updates the cached row on the backend.
		Cursor c = CET.getSqLite().getReadableDatabase()
				.rawQuery("select english from dic where recitedtime = 0 limit 1", null);
		c.moveToFirst();
		final String word = c.getString(0);
		c.close();
		final int before = recitedWords();
		RecordUtil.saveRecord(ctx(), word);
		// The backend row is updated after saveRecord returns, so it is polled until its word
		// count matches the local count.
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<RankTotal> rows = myTotals();
				return rows.size() == 1 && recitedWords() > before && rows.get(0).getWordNum() == recitedWords();
			}
		});
		// The objectId is unchanged, so the row was updated, not replaced.
		assertEquals(id, myTotals().get(0).getObjectId());

		// A later save finds that row and updates it, no second row.
		RankUtil.saveRank(ctx(), NO_LISTENER, Rank.RankType.TOTAL);
		Screens.idle();
		assertEquals(1, myTotals().size());
		assertEquals(id, ((RankTotal) RankUtil.getRank(Rank.RankType.TOTAL)).getObjectId());
	}

	@Test
	public void totalCachedForAnotherAccountIsNotUpdatedWithMine() throws Exception {
		Screens.startMain();
		RankTotal theirs = new RankTotal(user("Earlier", ""));
		theirs.save(ctx());
		ReflectionHelpers.setStaticField(RankUtil.class, "rankTotal", theirs);
		RankUtil.saveRankTotal(ctx());
		Screens.idle();
		assertEquals(me().getObjectId(), RankUtil.getRank(Rank.RankType.TOTAL).getUser().getObjectId());
		assertEquals(1, myTotals().size());
	}

	@Test
	public void dayRowCachedYesterdayKeepsItsDateAndTodayGetsItsOwn() throws Exception {
		Screens.startMain();
		// Yesterday in yyMMdd form, which sorts by date, so the TreeSet lists yesterday before
		// today.
		String yesterday = DateFormat.format("yyMMdd", System.currentTimeMillis() - 86400000L).toString();
		RankDate cached = new RankDate(me());
		cached.setDate(yesterday);
		cached.save(ctx());
		// With yesterday's row cached, the save must add a row for today rather than move the
		// cached row to today.
		ReflectionHelpers.setStaticField(RankUtil.class, "rankDate", cached);
		RankUtil.saveRankDate(ctx());
		Screens.idle();
		Set<String> dates = new TreeSet<String>();
		for (RankDate row : new Mine<RankDate>() {
		}.find(new BmobQuery<RankDate>()))
			dates.add(row.getDate());
		assertEquals("[" + yesterday + ", " + RecordUtil.getToday() + "]", dates.toString());
	}

	@Test
	public void syncCreditsCreatesMyCreditsRowThenUpdatesIt() throws Exception {
		Screens.startMain();
		// A new process: CreditsUtil has no cached row yet.
		ReflectionHelpers.setStaticField(CreditsUtil.class, "credits", null);
		CreditsUtil.syncCredits();
		Screens.idle();
		List<Credits> rows = myCredits();
		assertEquals(1, rows.size());
		// The new row holds the current balance.
		assertEquals(CreditsUtil.getCredits(), rows.get(0).getNum().intValue());

		// A changed balance is written to the same row, cached or found again after a restart.
		PointsManager.getInstance(ctx()).awardPoints(7);
		CreditsUtil.syncCredits();
		Screens.idle();
		assertEquals(CreditsUtil.getCredits(), myCredits().get(0).getNum().intValue());
		// With the cache cleared again and 3 more awarded, the sync must find the existing row and
		// update it, so there is still one row.
		ReflectionHelpers.setStaticField(CreditsUtil.class, "credits", null);
		PointsManager.getInstance(ctx()).awardPoints(3);
		CreditsUtil.syncCredits();
		Screens.idle();
		rows = myCredits();
		assertEquals(1, rows.size());
		assertEquals(CreditsUtil.getCredits(), rows.get(0).getNum().intValue());
	}
}
