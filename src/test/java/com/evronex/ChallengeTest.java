/*
 * Tests the daily challenge from the Exam tab, and tests the task rules beneath it by calling
 * TaskUtil and TaskHandler directly. The create and handle helpers turn listener callbacks into a
 * value: whichever callback fires fills a one-element array, and ExamTest.await reads it back. The
 * credit balance is read before and after each run to check what was paid. Order matters: creating
 * three free challenge tasks first makes the next one the paid kind.
 */
package com.evronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.activity.MainActivity;
import com.evronex.entity.task.Task;
import com.evronex.entity.task.TaskHandler;
import com.evronex.entity.task.TaskType;
import com.evronex.util.CreditsUtil;
import com.evronex.util.RecordUtil;
import com.evronex.util.TaskUtil;
import com.evronex.widget.exam.m3.CircleView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 11, the daily challenge, and the task rules behind it and the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
	/**
	 * Values of the Task type column for a free and for a paid challenge, as matched by
	 * ExamTest.count.
	 */
	static final String FREE = "4gJvkZZk", PAID = "kwwNIJJI";

	/** The latest toast's text, also of the app's own toast layout. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// A missing toast, or one without a custom view, falls back to ShadowToast's plain text.
		TextView own = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.toast);
		return own != null ? own.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static void waitToast(final String text) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The comparison uses equals, so the toast must match exactly, line breaks
				// included.
				return text.equals(toast());
			}
		});
	}

	/** A task of type 1 made through TaskUtil for today: the task, or the error message. */
	static Object create(int id) throws Exception {
		// The anonymous listener writes into this slot: a Task on success, onError's message on
		// failure.
		final Object[] out = { null };
		TaskUtil.createTask(1, id, RecordUtil.getToday(), new TaskUtil.TaskCreateListener() {
			@Override
			public void onSuccess(Task task) {
				out[0] = task;
			}

			@Override
			public void onError(int code, String msg) {
				out[0] = msg;
			}
		});
		return ExamTest.await(out);
	}

	/** What TaskHandler reports for a task with these right and wrong counts. */
	static String handle(Task task, int right, int wrong) throws Exception {
		// Every outcome becomes one string: "finish <money>", the bare message when the task is
		// not finished, or "error <msg>".
		final Object[] out = { null };
		TaskHandler.handleTask(task, new TaskHandler.TaskHandleListener() {
			@Override
			public void finishTask(int money) {
				out[0] = "finish " + money;
			}

			@Override
			public void notFinishTask(String msg) {
				out[0] = msg;
			}

			@Override
			public void onError(int code, String msg) {
				out[0] = "error " + msg;
			}
		}, right, wrong);
		return (String) ExamTest.await(out);
	}

	/** Starts the day's challenge from the Exam tab and waits for its word circle. */
	static CircleView challenge(final MainActivity main) throws Exception {
		// The word circle appears some time after the click, so the test polls for the view before
		// settling the screen.
		main.findViewById(R.id.startDailyChallenge).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.circleView) != null;
			}
		});
		ExamTest.settle();
		return (CircleView) main.findViewById(R.id.circleView);
	}

	@Test
	public void freeChallengeCountsDownAndAwardsScoreOnce() throws Exception {
		MainActivity main = Screens.startMain();
		int credits = CreditsUtil.getCredits();
		CircleView circle = challenge(main);
		// Starting the challenge stored exactly one free-challenge Task for me.
		assertEquals(1, ExamTest.count(Task.class, "user", CET.getCetUser(), "type", FREE));
		int words = Integer.parseInt(ExamTest.column("select count(*) from dic").get(0));
		// The circle holds every dictionary word, capped at 300.
		assertEquals(Math.min(300, words), ExamModesTest.words(circle));
		// Robolectric reports the window GONE, which keeps a Chronometer from ticking; on a device
		// the shown window is VISIBLE.
		main.findViewById(R.id.m3chronometer).dispatchWindowVisibilityChanged(View.VISIBLE);
		ExamTest.settle();
		// The limit starts at 180 s, so after settling the label shows a value from 170 to 179.
		assertTrue(ExamModesTest.text(main, R.id.m3chronometer).matches("挑战限时\n17\\d 秒"));
		ExamModesTest.answer(circle, true);
		ExamModesTest.answer(circle, true);
		ExamModesTest.answer(circle, false);
		ExamModesTest.answer(circle, false);
		// Two right and two wrong answers show a score of 3, the amount the timeout later pays.
		assertEquals("得分:3", ExamModesTest.text(main, R.id.m3score));

		// Advancing the main looper 180 s runs the countdown out, which ends the challenge and
		// pays the score without any button press.
		ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
		assertEquals("挑战结束！\n获得CET币：3", toast());
		assertEquals(credits + 3, CreditsUtil.getCredits());
		// Pressing finish after the timeout pays nothing more: the balance stays at credits + 3,
		// and one finished Task with score 3 exists.
		main.findViewById(R.id.m3finishButton).performClick();
		ExamTest.settle();
		assertTrue(main.findViewById(R.id.startNewTest).isShown());
		assertEquals(credits + 3, CreditsUtil.getCredits());
		assertEquals(1, ExamTest.count(Task.class, "user", CET.getCetUser(), "score", 3, "finish", true));
	}

	@Test
	public void failedChallengeSubmissionIsShownAndSubmittedAgain() throws Exception {
		MainActivity main = Screens.startMain();
		int credits = CreditsUtil.getCredits();
		ExamModesTest.answer(challenge(main), true);
		// The backend refuses the update of a task it does not hold.
		Task task = main.getCurrentTask();
		String id = task.getObjectId();
		// With a made-up id the first submission fails; the real id is put back afterwards, so the
		// challenge must stay open for a second submission.
		task.setObjectId("lost");
		main.findViewById(R.id.m3finishButton).performClick();
		waitToast("object not found for update: Task lost");
		task.setObjectId(id);
		main.findViewById(R.id.m3finishButton).performClick();
		// One right answer pays 2.
		waitToast("挑战结束！\n获得CET币：2");
		assertEquals(credits + 2, CreditsUtil.getCredits());
	}

	@Test
	public void challengeLoadingWhileTabOrAppIsLeft() throws Exception {
		final MainActivity main = Screens.startMain();
		main.findViewById(R.id.startDailyChallenge).performClick();
		// Moving to tab 2 while the challenge loads must leave the record list showing, not the
		// circle.
		Screens.selectTab(main, 2);
		Thread.sleep(500);
		ExamTest.settle();
		assertTrue(main.findViewById(R.id.circleView) == null && main.findViewById(R.id.recordlist) != null);

		Screens.selectTab(main, 1);
		main.findViewById(R.id.startDailyChallenge).performClick();
		// Pausing and stopping through Instrumentation acts like leaving the app during loading;
		// after restart and resume, the circle must be shown.
		Instrumentation home = new Instrumentation();
		home.callActivityOnPause(main);
		home.callActivityOnStop(main);
		Thread.sleep(500);
		ExamTest.settle();
		home.callActivityOnRestart(main);
		home.callActivityOnStart(main);
		home.callActivityOnResume(main);
		ExamTest.settle();
		assertTrue(main.findViewById(R.id.circleView).isShown());
	}

	@Test
	public void paidChallengeSaysWhenScoreDoesNotCoverCost() throws Exception {
		MainActivity main = Screens.startMain();
		// Three free tasks created beforehand use up the free ones, so the challenge that follows
		// is the paid kind.
		for (int i = 0; i < 3; i++)
			create(8);
		int credits = CreditsUtil.getCredits();
		CircleView circle = challenge(main);
		assertEquals(1, ExamTest.count(Task.class, "user", CET.getCetUser(), "type", PAID));
		ExamModesTest.answer(circle, true);
		main.findViewById(R.id.m3finishButton).performClick();
		// One right answer is worth 2, which does not cover the 30 cost, so the balance is
		// unchanged.
		waitToast("获得CET币不足抵扣消耗(30CET币)");
		assertEquals(credits, CreditsUtil.getCredits());
	}

	@Test
	public void challengeTasksFreeThriceThenPaidUpToLimit() throws Exception {
		Screens.startMain();
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < 13; i++)
			ids.add(((Task) create(9)).getType().getId());
		// The first three tasks are type 8 and the next ten are type 9; the fourteenth request
		// hits the limit.
		assertEquals(Arrays.asList(8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9), ids);
		assertEquals("任务完成已超过限制次数（10次）。", create(9));
		// An unknown type id gives its own error instead of a task.
		assertEquals("找不到该任务类型。", create(99));
	}

	@Test
	public void taskTypesWhoseDigitsJoinAlikeStayApart() throws Exception {
		Screens.startMain();
		// Both types join their digits to 112, once as 11 and 2 and once as 1 and 12; after a task
		// of type 11 and id 2, creating id 12 must still give a task of id 12.
		new Gson().fromJson("{\"type\":11,\"id\":2,\"limit\":5}", TaskType.class).save(CET.getContext());
		new Gson().fromJson("{\"type\":1,\"id\":12,\"limit\":5}", TaskType.class).save(CET.getContext());
		TaskUtil.createTask(11, 2, RecordUtil.getToday(), null);
		Screens.idle();
		assertEquals(12, ((Task) create(12)).getType().getId());
	}

	@Test
	public void challengeScoresAndPaidEarlyReturn() throws Exception {
		Screens.startMain();
		int credits = CreditsUtil.getCredits();
		// The handle results fit 2 × right − wrong, less 30 for a paid task, so 0 right and 2
		// wrong gives -2; a negative result leaves the balance unchanged.
		assertEquals("finish -2", handle((Task) create(8), 0, 2));
		assertEquals(credits, CreditsUtil.getCredits());
		create(8);
		create(8);
		Task paid = (Task) create(9);
		assertEquals("获得CET币不足抵扣消耗(30CET币)", handle(paid, 15, 1));
		// A refused paid task stays unfinished, so it can be handled again: 2 × 15 − 30 = 0. The
		// last call gives 2 × 16 − 1 − 30 = 1.
		assertEquals(1, ExamTest.count(Task.class, "objectId", paid.getObjectId(), "finish", false));
		assertEquals("finish 0", handle(paid, 15, 0));
		assertEquals("finish 1", handle((Task) create(9), 16, 1));
		assertEquals(credits + 1, CreditsUtil.getCredits());
	}
}
