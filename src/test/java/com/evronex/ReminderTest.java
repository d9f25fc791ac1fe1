/*
 * Checks the daily reminder alarm, the notification that ReciteTimeReceiver posts, and
 * RecordUtil's day counting behind it. Tests set "latestdate" in RecordUtil's private static
 * preferences, and baseWords and isNotic in the default preferences. remind() calls the receiver
 * directly, and notice() reads back the notification it posts.
 */
package com.evronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import com.evronex.reciever.ReciteTimeReceiver;
import com.evronex.util.RecordUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 31: the daily reminder, and RecordUtil's day rules it counts with. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void dailyAlarmRemindsOfDaysWithoutRecital() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The alarm already scheduled must repeat daily, fire within the coming day at hour 20 and
		// start ReciteTimeReceiver.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(ReciteTimeReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		lastRecital(daysAgo(3));
		alarms.fireAlarm(alarm);
		Screens.idle();
		assertEquals("你已经 3 天,没背单词了.", notice());
	}

	@Test
	public void reminderCountsTodaysWords() throws Exception {
		// The count is set to 5 and read back, waiting for the write, before any reminder is sent.
		RecordUtil.getTodayRecord();
		RecordUtil.updateDateRecord(5);
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return RecordUtil.getTodayRecord() == 5;
			}
		});
		remind();
		assertEquals("你今天才背了 5 个单词.", notice());

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		// A daily target of 5 that today's 5 words meet gives no notice; with isNotic off, three
		// idle days give none either.
		settings.edit().putString("baseWords", "5").commit();
		remind();
		assertEquals("", notice());

		settings.edit().putBoolean("isNotic", false).commit();
		lastRecital(daysAgo(3));
		remind();
		assertEquals("", notice());
	}

	@Test
	public void durationCountsCalendarDaysAndWeekStartsOnMonday() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			lastRecital(0);
			// A stored 0, meaning no recital yet, counts as one day; after getTodayRecord the
			// duration is 0.
			assertEquals(1, RecordUtil.getDuration());
			RecordUtil.getTodayRecord();
			assertEquals(0, RecordUtil.getDuration());
			// the last day of the month before, and of the year before
			Calendar today = Calendar.getInstance();
			// Going back DAY_OF_MONTH days lands on the last day of the month before, and
			// DAY_OF_YEAR days on the last day of the year before, so the duration must count
			// calendar days across month and year ends.
			lastRecital(daysAgo(today.get(Calendar.DAY_OF_MONTH)));
			assertEquals(today.get(Calendar.DAY_OF_MONTH), RecordUtil.getDuration());
			lastRecital(daysAgo(today.get(Calendar.DAY_OF_YEAR)));
			assertEquals(today.get(Calendar.DAY_OF_YEAR), RecordUtil.getDuration());

			Calendar monday = Calendar.getInstance();
			// getCurrentWeek must give a yyMMdd day that is a Monday fewer than seven days back.
			monday.setTime(new SimpleDateFormat("yyMMdd", Locale.CHINA).parse(RecordUtil.getCurrentWeek()));
			assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
			long back = today.getTimeInMillis() - monday.getTimeInMillis();
			assertTrue(back >= 0 && back < 7 * AlarmManager.INTERVAL_DAY);
		} finally {
			TimeZone.setDefault(zone);
			// As the 0 duration above shows, this resets the latest date to today for later tests.
			RecordUtil.getTodayRecord();
		}
	}

	private static int daysAgo(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, -days);
		// parseInt drops a leading zero, so a year below 10 gives five digits.
		return Integer.parseInt(new SimpleDateFormat("yyMMdd", Locale.CHINA).format(day.getTime()));
	}

	/** Sets the day of the last recital (yyMMdd, 0 = never) where RecordUtil keeps it. */
	private static void lastRecital(int yyMMdd) throws Exception {
		Field sp = RecordUtil.class.getDeclaredField("sp");
		sp.setAccessible(true);
		((SharedPreferences) sp.get(null)).edit().putInt("latestdate", yyMMdd).commit();
	}

	private void remind() {
		// Cancelling first means notice() sees only what this call posts.
		nm.cancelAll();
		new ReciteTimeReceiver().onReceive(app, null);
	}

	/** The text of the reminder shown, or "" without one. */
	private String notice() {
		StatusBarNotification[] shown = shadowOf(nm).getActiveNotifications();
		return shown.length == 0 ? "" : String.valueOf(shadowOf(shown[0].getNotification()).getContentText());
	}
}
