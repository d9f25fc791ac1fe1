/*
 * Stores recitation results per word in the "dic" table of the app's SQLite database, and keeps
 * daily totals both in the "record" SharedPreferences and in the "dailyrecords" table. The writes
 * in saveRecord, saveWrongRecord and updateDateRecord run on new background threads, while the
 * list and count queries run on the calling thread. A word counts as wrong while its wrongdate is
 * greater than its rightdate. initLatestDate, reached through getTodayRecord, resets the day's
 * count and time once the stored date falls behind today and makes sure a dailyrecords row for
 * today exists. The setters then update the row keyed by the static today string. setBeginTime
 * stores a start time of day, and setTodayTime adds the seconds elapsed since then.
 */
package com.evronex.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.database.SQLite;
import com.evronex.entity.exam.Recitable;
import com.evronex.entity.exam.Word;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 背诵记录的保存与读取
 */
public class RecordUtil implements Constant {

	private static SQLite sqlite;
	private static SQLiteDatabase db;
	private static Context context;
	/**
	 * Holds the current day as yyMMdd text and is the rdate key for dailyrecords updates; it stays
	 * empty until initLatestDate or getDuration assigns it.
	 */
	private static String today = "";

	static {
		// Runs once, when the class is first used, so CET must already provide its SQLite helper
		// and context.
		sqlite = CET.getSqLite();
		db = sqlite.getWritableDatabase();
		context = CET.getContext();
	}

	/***********************************************************************************/

	private static final String RECORDNAME = "record";
	private static final String TODAY = "today";
	private static final String LATESTDATE = "latestdate";
	private static final String LATESTINPUTTIME = "latestinputtime";
	private static final String TODAYTIME = "todaytime";

	/**
	 * Static initializers run in textual order, so context is already set by the static block
	 * above when this runs; moving this field above that block would leave context null here.
	 */
	private static SharedPreferences sp = context.getSharedPreferences(
			RECORDNAME, Context.MODE_PRIVATE);
	/**
	 * Each setter takes a fresh editor from sp before writing, so this initial one is only a
	 * starting value.
	 */
	private static SharedPreferences.Editor editor = sp.edit();;

	// recitable[单词]的背诵记录保存，成功的次数recitedtime+=1，记录保存的日期rightdate
	// 添加新的记录后进行后台的更新排名处理
	public static void saveRecord(final Context context, final String english) {
		new Thread() {
			@Override
			public void run() {
				int recitedtimeIndex = 0;
				int recitedtime = 0;
				// yyMMddHHmm exceeds the int range, so it is kept as a long
				long rightdate = Long.parseLong(android.text.format.DateFormat.format(
						"yyMMddHHmm", System.currentTimeMillis()).toString());

				// Reads the word's current success count so the update below can increase it by
				// one.
				Cursor c = db.query("dic", null, "english = ?",
						new String[] { english }, null, null, null);
				// -1 means the dic table has no recitedtime column.
				recitedtimeIndex = c.getColumnIndex("recitedtime");
				if (recitedtimeIndex != -1) {
					if (c.moveToFirst()) {
						// A stored count of zero or below is treated as zero, so such a word is
						// written with recitedtime 1; a stored 3 becomes 4.
						if (c.getInt(recitedtimeIndex) > 0)
							recitedtime = c.getInt(recitedtimeIndex);
					}
				}

				ContentValues values = new ContentValues();
				values.put("recitedtime", recitedtime + 1);
				values.put("rightdate", rightdate);
				db.update("dic", values, "english = ?", new String[] { english });
				c.close();
				// Runs only after the update, so the rank total is computed on another thread from
				// the already increased count.
				updateRank(context.getApplicationContext());
			}
		}.start();
	}

	// 保存记录后进行背诵总量的更新
	private static void updateRank(final Context context){
		new Thread(){
			@Override
			public void run() {
				RankUtil.saveRankTotal(context);
			}
		}.start();
	}
	
	// 该单词背诵失败，日期结果保存wrongdate
	public static void saveWrongRecord(final String english) {
		new Thread() {
			@Override
			public void run() {
				// yyMMddHHmm exceeds the int range, so it is kept as a long
				long wrongdate = Long.parseLong(android.text.format.DateFormat.format(
						"yyMMddHHmm", System.currentTimeMillis()).toString());

				Cursor c = db.query("dic", null, "english = ?",
						new String[] { english }, null, null, null);

				ContentValues values = new ContentValues();
				// Only wrongdate changes; both dates have minute resolution, so a failure and a
				// later success in the same minute end up equal and the word no longer counts as
				// wrong.
				values.put("wrongdate", wrongdate);
				db.update("dic", values, "english = ?", new String[] { english });
				c.close();
			}
		}.start();
	}

	// 返回“wrongdate：是规定为错误单词的日期”的背诵错误单词List
	public static List<Recitable> getWrongList(String dicname) {
		List<Recitable> testlist = new ArrayList<Recitable>();
		// dicname is placed into the IN list exactly as given, so the caller must pass it already
		// formatted as SQL list items; no match gives an empty list.
		Cursor c = db.rawQuery("select * from " + "dic"
				+ " where dicname in ( " + dicname
				+ " ) and wrongdate > rightdate", null);
		if (c.moveToFirst()) {
			do {
				Word word = new Word();
				word.setEnglish(c.getString(c.getColumnIndex("english")));
				word.setChinese(c.getString(c.getColumnIndex("chinese")));
				testlist.add(word);
			} while (c.moveToNext());
		}
		c.close();
		return testlist;
	}
	
	// 按背诵次数把库列表内背过的单词分为生词（不超过10次）和熟词
	public static boolean getRecordList(String dicname, List<Recitable> strangeList,List<Recitable> familiarList){
		strangeList.clear();
		familiarList.clear();
		// Only words recited at least once are read, shuffled by random() so each call yields a
		// new order.
		Cursor c = db.rawQuery("select * from " + "dic"
				+ " where dicname in ( " + dicname
				+ " ) and recitedtime > 0 order by random()", null);
		if (c.moveToFirst()) {
			do {
				Word word = new Word();
				word.setEnglish(c.getString(c.getColumnIndex("english")));
				word.setChinese(c.getString(c.getColumnIndex("chinese")));
				// Ten successes or fewer make a word strange: a count of 10 goes to strangeList,
				// 11 to familiarList.
				if(c.getInt(c.getColumnIndex("recitedtime")) <= 10){ 
					strangeList.add(word);
				}else {
					familiarList.add(word);
				}
			} while (c.moveToNext());
		}
		// Once any row has been read, the loop leaves the cursor past the last row, so the result
		// is true.
		boolean isLast = c.isAfterLast();
		c.close();
		return isLast;
	}

	// 按背诵次数把所有背过的单词分为生词（不超过10次）和熟词
	public static boolean getRecordList(List<Recitable> strangeList,List<Recitable> familiarList){
		strangeList.clear();
		familiarList.clear();
		// Same split as the overload above, but across every dictionary in the table.
		Cursor c = db.rawQuery("select * from " + "dic"+" where recitedtime > 0 order by random()", null);
		if (c.moveToFirst()) {
			do {
				Word word = new Word();
				word.setEnglish(c.getString(c.getColumnIndex("english")));
				word.setChinese(c.getString(c.getColumnIndex("chinese")));
				if(c.getInt(c.getColumnIndex("recitedtime")) <= 10){ 
					strangeList.add(word);
				}else {
					familiarList.add(word);
				}
			} while (c.moveToNext());
		}
		boolean isLast = c.isAfterLast();
		c.close();
		return isLast;
	}
	/*----------------------------------------------------------------------*/
	// 今日背诵单词的数量
	public static int getTodayRecord() {
		// Runs the day check first, so a count stored on an earlier day reads as 0 rather than
		// yesterday's total.
		initLatestDate();
		return sp.getInt(TODAY, 0);
	}
	// 背诵完成后进行更新
	private static void setTodayRecord(final int num) {
		ContentValues cv = new ContentValues();
		// Writes the count to both stores; the table update relies on today having been set
		// earlier by initLatestDate or getDuration.
		editor = sp.edit();
		editor.putInt(TODAY, num);
		editor.commit();
		cv.clear();
		cv.put("rnum", num);
		db.update("dailyrecords", cv, "rdate = ? ", new String[] { today });
	}
	/*----------------------------------------------------------------------*/
	// 今日背诵总时长
	public static int getTodayTime() {
		return sp.getInt(TODAYTIME, 0);
	}
	// 背诵结束后进行更新
	private static void setTodayTime() {
		ContentValues cv = new ContentValues();
		int latest = sp.getInt(LATESTINPUTTIME, 0);
		SimpleDateFormat format = new SimpleDateFormat("HHmmss", Locale.CHINA);
		Date date = new Date(System.currentTimeMillis());
		int new_latest = Integer.parseInt(format.format(date));
		// Converts HHmmss into seconds since midnight, e.g. 093015 gives 9*3600 + 30*60 + 15 =
		// 34215; a stored 0 counts from midnight.
		int latestSeconds = latest/10000*60*60+latest%10000/100*60 + latest%100;
		int newSeconds = new_latest/10000*60*60 + new_latest%10000/100*60 + new_latest%100;
		int new_today = newSeconds-latestSeconds+sp.getInt(TODAYTIME, 0);
		// Handles a session that crosses midnight: starting at 235900 (86340 s) and ending at
		// 000100 (60 s) gives -86280, plus 86400 is 120 seconds.
		if(new_today<0) new_today+=86400;
		
		editor = sp.edit();
		// Storing now as the new start means the next call only adds the time elapsed after this
		// one.
		editor.putInt(LATESTINPUTTIME, new_latest);
		editor.putInt(TODAYTIME, new_today);
		editor.commit();
		cv.clear();
		cv.put("rtime", new_today);
		db.update("dailyrecords", cv, "rdate = ? ", new String[] { today });
	}
	
	/**
	 * Marks the start of a session; the next setTodayTime measures elapsed time from this value.
	 */
	public static void setBeginTime(){
		editor = sp.edit();
		SimpleDateFormat format = new SimpleDateFormat("HHmmss", Locale.CHINA);
		Date date = new Date(System.currentTimeMillis());
		int new_latest = Integer.parseInt(format.format(date));
		editor.putInt(LATESTINPUTTIME, new_latest);
		editor.commit();
	}
	/*----------------------------------------------------------------------*/
	// 新的一次背诵，对记录的日期初始化
	private static boolean initLatestDate() {
		boolean hasChanged = false;
		ContentValues cv = new ContentValues();
		today = android.text.format.DateFormat.format("yyMMdd", System.currentTimeMillis())
				.toString();
		int new_date = Integer.parseInt(today);
		int latest_date = sp.getInt(LATESTDATE, 0);

		// yyMMdd values grow as the days go by, so a difference of one or more means today is a
		// new day; a clock that moves backward causes no reset.
		if (new_date - latest_date >= 1) {
			editor = sp.edit();
			editor.putInt(LATESTDATE, new_date);
			editor.putInt(TODAY, 0);// 时刻记录的是“背诵完成0个，背诵时长0秒”
			editor.putInt(TODAYTIME, 0);
			editor.commit();
			hasChanged = true;	//表明这是今天的首次背诵
			
			cv.put("rdate", today);
			db.insert("dailyrecords", null, cv);
		}

		// Also covers the case where the stored date is already today but the table has no row for
		// today, so the updates in the setters have a row to hit.
		Cursor c = db.rawQuery("select * from " + "dailyrecords"
				+ " where rdate = '" + today + "'",
				null);
		if (!c.moveToFirst()) {
			cv.put("rdate", today);
			db.insert("dailyrecords", null, cv);
		}
		c.close();
		return hasChanged;
	}

	// 单词书软件未打开的天数
	public static int getDuration() {
		today = android.text.format.DateFormat.format("yyMMdd", System.currentTimeMillis())
				.toString();
		int new_date = Integer.parseInt(today);
		int latest_date = sp.getInt(LATESTDATE, 0);
		// No date stored yet, as on a first run, counts as one day.
		if(latest_date == 0) return 1;
		try {
			// Counts calendar days: the yyMMdd numbers jump at the end of a month or year.
			SimpleDateFormat format = new SimpleDateFormat("yyMMdd", Locale.CHINA);
			long diff = format.parse(today).getTime()
					- format.parse(String.format(Locale.US, "%06d", latest_date)).getTime();
			// Rounding absorbs a day that is an hour shorter or longer because of a
			// daylight-saving change.
			return (int) Math.round(diff / (24 * 3600 * 1000.0));
		} catch (ParseException e) {
			// If parsing fails, the raw difference of the yyMMdd numbers is used instead.
			return new_date - latest_date;
		}
	}

	/**
	 * Same format as the today field, but this method leaves that field unchanged.
	 */
	public static String getToday() {
		return android.text.format.DateFormat.format("yyMMdd", System.currentTimeMillis())
				.toString();
	}
	// 返回当前日期所在周第一天的日期
	public static String getCurrentWeek() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"),
				Locale.CHINA);
		// Steps back one day at a time in GMT+8 until reaching Monday, at most six steps; on a
		// Monday it returns today.
		while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			cal.add(Calendar.DAY_OF_YEAR, -1);
		return android.text.format.DateFormat.format("yyMMdd", cal.getTime()).toString();
	}

	// 更新今日背诵记录[单词数量，用时]
	public static void updateDateRecord(final int count) {
		// One thread runs the count update, the time update and then the rank save, in that order.
		new Thread() {
			@Override
			public void run() {
				setTodayRecord(count);
				setTodayTime();
				RankUtil.saveRankDate(context);
			}
		}.start();
	}
	// 获取库列表内背诵错误的单词数量
	public static int getWrongSize(final String dicname) {
		int num = 0;
		Cursor c = db.rawQuery("select count(*) from " + "dic"
				+ " where dicname in ( " + dicname
				+ " ) and wrongdate > rightdate", null);
		if (c.moveToFirst())
			num = c.getInt(0);
		c.close();
		return num;
	}
	// 获取库列表内曾背诵成功过的单词数（不代表当前记忆）
	public static int getFormerSize(final String dicname){
		int num = 0;
		// rightdate is written only by saveRecord, so a value above 0 means at least one success
		// was recorded.
		Cursor c = db.rawQuery("select count(*) from " + "dic"
				+ " where dicname in ( " + dicname
				+ " ) and rightdate > 0", null);
		if (c.moveToFirst())
			num = c.getInt(0);
		c.close();
		return num;
	}
}
