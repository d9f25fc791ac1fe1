/*
 * Keeps one SQLiteOpenHelper over the local database cet.db. The database holds the bundled
 * dictionaries, a list of those dictionaries, daily records and messages. On first creation,
 * onCreate builds the tables. For each file under the dics asset folder it adds one diclist row,
 * parses the file with getDic and inserts one dic row per entry. It then sets a hasInit flag in
 * shared preferences. Get the helper through getInstance, because getDicList reads through the
 * static instance that getInstance fills.
 */
package com.evronex.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evronex.Constant;
import com.evronex.entity.exam.Dic;
import com.evronex.entity.exam.Phrase;
import com.evronex.entity.exam.Recitable;
import com.evronex.entity.exam.Word;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * @功能
 * 数据库保存CET4、CET6词典，记录最近一段时间的每日背单词数量，记录用户收到的消息
 */
public class SQLite extends SQLiteOpenHelper implements Constant {

	/**
	 * Shared helper, created lazily by getInstance and also used by getDicList for its queries.
	 */
	private static SQLite sqlite = null;
	Context context;

	private SQLite(Context context) {
		// Schema version 5; opening a file written at a lower version runs onUpgrade instead of
		// onCreate.
		super(context, "cet.db", null, 5);
		this.context = context;
	}

	/**
	 * 获取唯一实例
	 * @param context 应用上下文
	 * @return SQLite
	 */
	public static SQLite getInstance(Context context) {
		// Only the first caller's context is kept, and it is later used for assets and
		// preferences; contexts passed on later calls are ignored.
		if (sqlite == null) {
			sqlite = new SQLite(context);
		}
		return sqlite;
	}

	/**
	 * 创建表
	 */
	public void onCreate(SQLiteDatabase db) {
		String sql = " create table if not exists dic"
				+ "(_id integer primary key ,"
				+ "english varchar(100) not null , "
				+ "chinese varchar(100) not null , "
				+ "dicname varchar(30) , "
				+ "wordindex integer , "
				+ "recitedtime integer default 0 ,"
				+ "rightdate integer default 0 , "
				+ "wrongdate integer default 0 , "
				+ "type integer default 1 )";
		db.execSQL(sql);
		Log.i("sqlite", "create dic success");

		sql = " create table if not exists diclist"
				+ "(_id integer primary key ,"
				+ "name varchar(100) not null , "
				+ "dicName varchar(100) , "
				+ "type varchar(30) , "
				+ "dicFile varchar(200) )";
		db.execSQL(sql);
		Log.i("sqlite", "create diclist success");

		// 添加本地词典到数据库
		AssetManager manager = context.getAssets();
		String[] dics = null;
		try {
			dics = manager.list("dics");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (dics != null) {
			for (String dic : dics) {
				// Each asset name must have at least three '#'-separated parts: short name, type
				// (w or p) and full name. For example, cet4#w#default1 gives name cet4, type w and
				// display name 四级英语词汇.
				String dicName = dic.split("#")[0];
				String type = dic.split("#")[1];
				String dicFullName = dic.split("#")[2];
				dicFullName = getDicFullName(dicFullName);

				ContentValues values = new ContentValues();
				values.put("name", dicName);
				values.put("dicName", dicFullName);
				values.put("type", type);
				values.put("dicFile", "local");
				db.insert("diclist", null, values);

				// getDic opens the file by its full asset name. Each entry's position in the
				// parsed list, starting at 0, becomes wordindex, and the remaining dic columns
				// keep their defaults.
				ArrayList<Recitable> diclist = this.getDic(dic, type);
				for (int index = 0; index < diclist.size(); index++) {
					Recitable word = diclist.get(index);
					// The same ContentValues is reused, so clearing it keeps the diclist fields
					// out of the dic rows.
					values.clear();
					values.put("wordindex", index);
					values.put("english", word.getEnglish());
					values.put("chinese", word.getChinese());
					values.put("dicname", dicName);
					db.insert("dic", null, values);
				}
			}
		}

		Log.i("sqlite", "load records success");

		sql = " create table if not exists dailyrecords"
				+ " ( _id integer primary key ,"
				+ " rdate varchar(20) , "
				+ "rnum integer , rtime integer )";
		db.execSQL(sql);
		Log.i("sqlite", "create dailyrecords success");

		sql = " create table if not exists message"
				+ " ( _id integer primary key ,"
				+ " title ," + " content ," + " type ," + " hasRead ,"
				+ " reader, " + " sender," + " sendTime," + " readTime ,"
				+ "objectId )";
		db.execSQL(sql);
		Log.i("sqlite", "create message success");

		// hasInit is written only after all tables and bundled dictionaries have been created.
		SharedPreferences sp = context.getSharedPreferences("sqlite",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean("hasInit", true);
		edit.commit();
	}

	/**
	 * Maps the built-in keys default1 to default3 to Chinese display names; any other value is
	 * returned unchanged.
	 */
	private String getDicFullName(String dicFullName) {
		if ("default1".equals(dicFullName)) {
			dicFullName = "四级英语词汇";
		} else if ("default2"
				.equals(dicFullName)) {
			dicFullName = "六级英语词汇";
		} else if ("default3"
				.equals(dicFullName)) {
			dicFullName = "基础短语";
		}
		return dicFullName;
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Versions below 5 only gain the message table; existing tables and data stay as they are,
		// and fresh installs get the table from onCreate.
		if (oldVersion < 5) {
			String sql = " create table if not exists message"
					+ " ( _id integer primary key ,"
					+ " title ," + " content ,"
					+ " type ," + " hasRead ,"
					+ " reader, " + " sender," + " sendTime,"
					+ " readTime," + "objectId )";
			db.execSQL(sql);
		}
	}

	/*---------------dic----------------*/
	private ArrayList<Recitable> getDic(String name, String dicType) {
		ArrayList<Recitable> dic = new ArrayList<>();
		AssetManager manager = context.getAssets();
		InputStream is;
		String s;
		try {
			is = manager.open("dics/" + name);
			BufferedReader bin = new BufferedReader(new InputStreamReader(
					is, "GBK"));

			while ((s = bin.readLine()) != null) {
				StringBuilder sb;
				// Fields are split on tabs and blank ones dropped. Lines with fewer than two
				// remaining fields are skipped, and a type other than w or p adds nothing.
				String word[] = s.split("\t");
				List<String> strList = new ArrayList<String>();
				for (int i = 0; i < word.length; i++) {
					if (!"".equals(word[i].trim())) {
						strList.add(word[i]);
					}
				}
				if (strList.size() > 1) {
					// For a word, the first field is the English and the rest, each followed by a
					// space, is the meaning. For example, apple, n., 苹果 gives Word(apple, "n. 苹果
					// ").
					if ("w".equals(dicType)) {
						sb = new StringBuilder();
						for (int i = 1; i < strList.size(); i++) {
							sb.append(strList.get(i) + " ");
						}
						dic.add(new Word(strList.get(0), sb.toString()));
					}
					// For a phrase, every field but the last, each with a trailing space, forms
					// the English, and the last field is the meaning.
					if ("p".equals(dicType)) {
						sb = new StringBuilder();
						for (int i = 0; i < strList.size() - 1; i++) {
							sb.append(strList.get(i) + " ");
						}
						dic.add(new Phrase(sb.toString(),
								strList.get(strList.size() - 1)));
					}
				}

			}

			is.close();
			bin.close();

		} catch (Exception e) {
			// 读取失败时返回已读取的部分
		}
		return dic;
	}

	public List<Dic> getDicList() {
		List<Dic> dics = new ArrayList<Dic>();
		// Each row's name, type and dicName columns go to Dic in that order; an empty table gives
		// an empty list.
		SQLiteDatabase db = sqlite.getReadableDatabase();
		Cursor cursor = db
				.query("diclist", null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				Dic dic = new Dic(cursor.getString(cursor
						.getColumnIndex("name")), cursor.getString(cursor
						.getColumnIndex("type")), cursor.getString(cursor
						.getColumnIndex("dicName")));
				dics.add(dic);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return dics;
	}
}
