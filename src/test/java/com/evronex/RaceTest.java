/*
 * Drives RaceUtil's race creation and joining against the Bmob backend, and checks what each call
 * stores or toasts and what MainActivity's pause does to the race held. Each test begins with
 * start(), which clears RaceUtil's static currentRace and records three words. Races are read back
 * through Bmob queries on playerOne or raceId. Join outcomes go to the shared joinListener, which
 * appends them to errors so that a series of joins can be compared as one list. Screens.idle()
 * follows most calls so that callbacks posted to the main looper have run before an assertion.
 */
package com.evronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.bmob.v3.BmobQuery;

import com.evronex.activity.MainActivity;
import com.evronex.entity.com.CetUser;
import com.evronex.entity.community.Race;
import com.evronex.entity.exam.Recitable;
import com.evronex.util.DicUtil;
import com.evronex.util.RaceUtil;
import com.evronex.util.RecordUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 32: the race calls of RaceUtil through the backend stand-in, and the exit on MainActivity's pause. */
@RunWith(RobolectricTestRunner.class)
public class RaceTest {
	private static final String ALL_DICS = "'CET4','CET6','phrase'";
	/**
	 * JUnit makes a new instance for each test method, so each test starts with an empty list.
	 */
	private final List<String> errors = new ArrayList<String>();
	/**
	 * Appends "joined" on success or the error code as text on failure, so "[301, 302]" reads as
	 * two failed joins in that order.
	 */
	private final RaceUtil.RaceJoinListener joinListener = new RaceUtil.RaceJoinListener() {
		@Override
		public void onSuccess() {
			errors.add("joined");
		}

		@Override
		public void onError(int code, String msg) {
			errors.add(code + "");
		}
	};

	@Test
	public void createdRaceIsListenedToAndLeftWhenMainPauses() throws Exception {
		ActivityController<MainActivity> main = start();
		// Six words are asked for and start() recorded three, and three entries are expected, each
		// shaped "p1|x|y" with a non-empty field between the bars.
		RaceUtil.createRace(ALL_DICS, 6, null);
		Screens.idle();
		Race race = myRaces().get(0);
		assertEquals(10, race.getStatus());
		assertEquals(6, race.getWordNum());
		assertEquals(3, race.getWords().size());
		for (String word : race.getWords()) {
			assertTrue(word, word.matches("p1\\|[^|]+\\|.+"));
		}

		// Player two and status 11 are written straight to the backend, as race() does for another
		// user's device; pausing MainActivity afterwards is expected to set status 32.
		Race joined = new Race();
		joined.setPlayerTwo(MessageTest.otherUser("Bob"));
		joined.setWordNum(6);
		joined.setStatus(11);
		joined.update(CET.getContext(), race.getObjectId(), null);
		Screens.idle();
		main.pause();
		Screens.idle();
		assertEquals(32, myRaces().get(0).getStatus());
	}

	@Test
	public void createErrorsAndExitBeforeASecondRace() throws Exception {
		start();
		// A race of 100000 words fails with code 201 and a toast naming 50000 as the minimum, and
		// no race is saved.
		RaceUtil.createRace(ALL_DICS, 100000, null);
		Screens.idle();
		assertEquals("对战建立错误:201 您背诵过的单词过少，至少需要数目：50000", ShadowToast.getTextOfLatestToast());
		assertEquals(0, myRaces().size());

		RaceUtil.createRace(ALL_DICS, 6, null);
		Screens.idle();
		// A second create while the first race is held gives code 203, and the first race is then
		// expected at status 31.
		RaceUtil.createRace(ALL_DICS, 6, null);
		Screens.idle();
		assertEquals("对战建立错误:203 正在退出你之前加入（创建）的对战,请稍后再试", ShadowToast.getTextOfLatestToast());
		Race left = myRaces().get(0);
		assertEquals(31, left.getStatus());

		// Moving the held race to status 12 lets the next createRace through, leaving two races
		// for this user.
		Race later = new Race();
		later.setWordNum(6);
		later.setStatus(12);
		later.update(CET.getContext(), left.getObjectId(), null);
		RaceUtil.createRace(ALL_DICS, 6, null);
		Screens.idle();
		assertEquals(2, myRaces().size());
	}

	@Test
	public void joiningAnotherUsersRaceAndItsErrors() throws Exception {
		ActivityController<MainActivity> main = start();
		CetUser alice = MessageTest.otherUser("Alice");
		// The failing joins are an unknown raceId, a race that already has a player two, a race at
		// status 11 and a race of 100000 words, giving 301, 302, 303 and 305 in that order.
		RaceUtil.joinRaceById("no-such-race", joinListener);
		Screens.idle();
		RaceUtil.joinRaceById(race(alice, 10, 6, MessageTest.otherUser("Bob")), joinListener);
		Screens.idle();
		RaceUtil.joinRaceById(race(alice, 11, 6, null), joinListener);
		Screens.idle();
		RaceUtil.joinRaceById(race(alice, 10, 100000, null), joinListener);
		Screens.idle();
		assertEquals("[301, 302, 303, 305]", errors.toString());

		String waiting = race(alice, 10, 6, null);
		// With a null listener, this join is checked only by reading the race back: status 11,
		// this user as player two, and "p2|..." entries.
		RaceUtil.joinRaceById(waiting, null);
		Screens.idle();
		Race race = find(waiting);
		assertEquals(11, race.getStatus());
		assertEquals(CET.getCetUser().getObjectId(), race.getPlayerTwo().getObjectId());
		assertEquals(3, race.getWords().size());
		assertTrue(race.getWords().get(0).matches("p2\\|[^|]+\\|.+"));
		// Pausing after a join is expected to set status 23, where pausing after a create set 32.
		main.pause();
		Screens.idle();
		assertEquals(23, find(waiting).getStatus());
	}

	@Test
	public void failedJoinKeepsNoRaceToLeaveLater() throws Exception {
		start();
		CetUser alice = MessageTest.otherUser("Alice");
		String taken = race(alice, 10, 6, MessageTest.otherUser("Bob"));
		RaceUtil.joinRaceById(taken, joinListener);
		Screens.idle();
		String waiting = race(alice, 10, 6, null);
		RaceUtil.joinRaceById(waiting, joinListener);
		Screens.idle();
		// After 302 and a successful join, a third join is answered 203, and the race whose join
		// failed still has status 10.
		RaceUtil.joinRaceById(race(alice, 10, 6, null), joinListener);
		Screens.idle();
		assertEquals("[302, joined, 203]", errors.toString());
		assertEquals(10, find(taken).getStatus());
	}

	@Test
	public void wordListKeysNameThePlayersLists() throws Exception {
		MessageTest.awaitUser();
		Race race = new Race();
		race.setRaceId("keys-" + System.nanoTime());
		race.save(CET.getContext());
		Race change = new Race();
		// One entry under each key, so the expected text shows whether either key fills the other
		// player's list.
		change.addAll(Race.KEY_PLAYER_ONE_WORDS, Arrays.asList("p1|a|b"));
		change.addAll(Race.KEY_PLAYER_TWO_WORDS, Arrays.asList("p2|c|d"));
		change.update(CET.getContext(), race.getObjectId(), null);
		Screens.idle();
		assertEquals("[p1|a|b] [p2|c|d]", find(race.getRaceId()).getPlayerOneWords() + " "
				+ find(race.getRaceId()).getPlayerTwoWords());
	}

	/** Starts the main screen with this test's app and three recited words. */
	private static ActivityController<MainActivity> start() throws Exception {
		MessageTest.awaitUser();
		// RaceUtil's race outlives a test's app (one class loader for all tests): a new app has none.
		Field race = RaceUtil.class.getDeclaredField("currentRace");
		race.setAccessible(true);
		race.set(null, null);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Screens.idle();
		// Polls getRecordList for at most 5 s until each saved word appears in either the strange
		// or the familiar list.
		final List<Recitable> words = DicUtil.getRandomWords(3);
		for (Recitable word : words) {
			RecordUtil.saveRecord(CET.getContext(), word.getEnglish());
		}
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<Recitable> strange = new ArrayList<Recitable>();
				List<Recitable> familiar = new ArrayList<Recitable>();
				RecordUtil.getRecordList(strange, familiar);
				strange.addAll(familiar);
				for (Recitable word : words) {
					boolean found = false;
					for (Recitable recited : strange) {
						found |= recited.getEnglish().equals(word.getEnglish());
					}
					if (!found) {
						return false;
					}
				}
				return true;
			}
		});
		return main;
	}

	/** A race another user's device has saved; answers its raceId. */
	private static String race(CetUser playerOne, int status, int wordNum, CetUser playerTwo) {
		Race race = new Race();
		// nanoTime keeps raceIds apart from earlier tests' races, since find(String) takes the
		// first match.
		race.setRaceId("race-" + System.nanoTime());
		race.setPlayerOne(playerOne);
		race.setPlayerTwo(playerTwo);
		race.setStatus(status);
		race.setWordNum(wordNum);
		race.save(CET.getContext());
		Screens.idle();
		return race.getRaceId();
	}

	private static List<Race> myRaces() {
		BmobQuery<Race> query = new BmobQuery<Race>();
		query.addWhereEqualTo("playerOne", CET.getCetUser());
		return find(query);
	}

	private static Race find(String raceId) {
		BmobQuery<Race> query = new BmobQuery<Race>();
		query.addWhereEqualTo("raceId", raceId);
		return find(query).get(0);
	}

	private static List<Race> find(BmobQuery<Race> query) {
		// The empty anonymous subclass fixes Rows' type argument to Race, as Screens.Rows
		// requires.
		return new Screens.Rows<Race>() {
		}.find(query);
	}
}
