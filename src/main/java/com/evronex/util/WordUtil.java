/*
 * Keeps a cloud table of Word records in step with which local dictionary words the current user
 * last got right or wrong. The static block reads the local dic table once into a right list and a
 * wrong list. initWords then counts the matching cloud words and pages through them 1000 at a
 * time. Each page's callback puts the user id into rightUsers or wrongUsers, advances runCount and
 * calls initWords again. The chain stops once runCount reaches wordCount. saveRightWord and
 * saveWrongWord do the same move for one word, and the right case also increments rightCount.
 */
package com.evronex.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.database.SQLite;
import com.evronex.entity.com.CetUser;
import com.evronex.entity.community.Word;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WordUtil implements Constant {
	private static final String TAG = WordUtil.class.getSimpleName();
	
	/**
	 * Skip offset for the next page. It grows by 1000 per page and is never reset, so after one
	 * full pass a later initWords call finds runCount >= wordCount and does nothing.
	 */
	private static int runCount = 0;
	private static List<Word> initRightList = new ArrayList<Word>();
	private static List<Word> initWrongList = new ArrayList<Word>();
	private static List<String> initWords = new ArrayList<String>();
	/**
	 * Number of cloud words whose english is in initWords. A value of 0 means "not counted yet",
	 * which is the case that makes initWords run the count query.
	 */
	private static int wordCount;
	
	private static final UpdateListener DEFAULT_SAVERIGHT_UPDATELISTENER = new UpdateListener() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onFailure(int code, String msg) {
			Log.e(TAG,"saveRightWord|" + code + "|" + msg);
		}
	};
	
	private static final UpdateListener DEFAULT_SAVEWRONG_UPDATELISTENER = new UpdateListener() {
		@Override
		public void onSuccess() {
		}
		
		@Override
		public void onFailure(int code, String msg) {
			Log.e(TAG,"saveWrongWord|" + code + "|" + msg);
		}
	};
	
	/**
	 * Handles every cloud record matching the looked-up english: it drops the user id from
	 * rightUsers and adds it once to wrongUsers. It reads the static user field at callback time,
	 * which saveWrongWord refreshes just before the query.
	 */
	private static final FindListener<Word> DEFAULT_FINDWRONG_FINDLISTENER = new FindListener<Word>() {
		@Override
		public void onSuccess(List<Word> results) {
			for(int i = 0; i < results.size(); i++)
			{
				Word wordRecord = results.get(i);
				wordRecord.removeAll("rightUsers", Arrays.asList(new String[]{user.getObjectId()}));
				wordRecord.addUnique("wrongUsers", user.getObjectId());
				wordRecord.update(context,DEFAULT_SAVEWRONG_UPDATELISTENER);
			}
		}
		
		@Override
		public void onError(int code, String msg) {
			Log.e(TAG,"saveWrongWord|" + code + "|" + msg);
		}
	};
	
	/**
	 * Mirror of the wrong-word handler. It moves the user id from wrongUsers to rightUsers and
	 * bumps rightCount once per matching record on each call, so answering right twice counts
	 * twice.
	 */
	private static final FindListener<Word> DEFAULT_FINDRIGHT_FINDLISTENER = new FindListener<Word>() {
		@Override
		public void onSuccess(List<Word> results) {
			for(int i = 0; i < results.size(); i++)
			{
				Word wordRecord = results.get(i);
				wordRecord.removeAll("wrongUsers", Arrays.asList(new String[]{user.getObjectId()}));
				wordRecord.addUnique("rightUsers", user.getObjectId());
				wordRecord.increment("rightCount");
				wordRecord.update(context,DEFAULT_SAVERIGHT_UPDATELISTENER);
			}
		}
		
		@Override
		public void onError(int code, String msg) {
			Log.e(TAG,"saveRightWord|" + code + "|" + msg);
		}
	};
	
	private static final UpdateListener DEFAULT_INIT_UPDATELISTENER = new UpdateListener() {
		@Override
		public void onSuccess() {
		}
		
		@Override
		public void onFailure(int code, String msg) {
			Log.e(TAG,"initUpdate|" + code + "|" + msg);
		}
	};
	
	/**
	 * Handles one page of at most 1000 records. If no user is signed in it returns without
	 * advancing runCount, which ends the paging chain.
	 */
	private static final FindListener<Word> DEFAULT_INIT_FINDLISTENER = new FindListener<Word>() {
		@Override
		public void onSuccess(List<Word> results) {
			CetUser curUser=CET.getCetUser();
			if(curUser==null||curUser.getObjectId()==null)
				return;
			
			String uid=curUser.getObjectId();
			int updateNum=0;
			//分类并更新
			for(int i=0;i<results.size();i++)
			{
				Word item=results.get(i);
				// Membership is decided by Word's equality against the local right list. Anything
				// not matched there, including words that are in neither local list, is marked
				// wrong.
				if(initRightList.contains(item))
				{
					item.addUnique("rightUsers", uid);
					item.removeAll("wrongUsers", Arrays.asList(new String[]{uid}));
				}
				else
				{
					item.removeAll("rightUsers", Arrays.asList(new String[]{uid}));
					item.addUnique("wrongUsers", uid);
				}
				updateNum++;
				item.update(context, DEFAULT_INIT_UPDATELISTENER);
			}
			
			Log.i(TAG,"initUpdate|" + updateNum);
			//分页下一轮同步
			runCount+=1000;
			// Re-enters initWords for the next page. Example: with wordCount 2500, pages run at
			// skip 0, 1000 and 2000, and after the third runCount is 3000, so initWords returns.
			initWords();
		}
		
		@Override
		public void onError(int code, String msg) {
			Log.e(TAG,"initFind|" + code + "|" + msg);
		}
	};
	
	/**
	 * Receives the total from the count query in initWords and starts paging from runCount.
	 */
	private static final CountListener DEFAULT_INIT_COUNTLISTENER = new CountListener() {
		// This listener is a single static instance, so the three retries are shared across the
		// whole process lifetime, not given per sync.
		private int tryTimes=0;
		@Override
		public void onSuccess(int count) {
			wordCount=count;
			Log.i(TAG,"initCount|" + count);
			// With no matching word there is nothing to page, and a count of 0 would ask again.
			if(count>0)
				initWords();
		}
		
		@Override
		public void onFailure(int code, String msg) {
			// The retry goes through initWords, which re-counts because wordCount is still 0.
			if(tryTimes<3)
			{
				initWords();
				tryTimes++;
			}
			else
				Log.e(TAG,"initCount|" + code + "|" + msg);
		}
	};
	
	/**
	 * Static fields initialise in textual order, so db is set before the static block below reads
	 * it. Moving that block above this line would leave db null.
	 */
	private static SQLite sqlite = CET.getSqLite();
	private static SQLiteDatabase db = sqlite.getWritableDatabase();
	private static Context context = CET.getContext();
	
	private static CetUser user = CET.getCetUser();
	
	/**
	 * Loads both local lists once, when the class is first used. Later initWords calls reuse them
	 * as they stood at that moment.
	 */
	static
	{
		getInitRightList();
		getInitWrongList();
	}
	
	/**
	 * Builds a Word for every local row whose dicname is PG, with rightCount 0 and the same single
	 * id in both user lists, then batch-inserts them.
	 */
	private static void updateAllWords()
	{
		List<BmobObject> words = new ArrayList<BmobObject>();
		String uid="kid";
		Cursor c = db.query("dic", null, " dicname = 'PG' ", null, null, null, null);
		if(c.moveToFirst())
		{
			Word word = new Word(c.getString(c.getColumnIndex("english")),c.getString(c.getColumnIndex("dicname")));
			word.setChinese(c.getString(c.getColumnIndex("chinese")));
			word.setRightCount(0);
			word.setRightUsers(Arrays.asList(new String[]{uid}));
			word.setWrongUsers(Arrays.asList(new String[]{uid}));
			words.add(word);
			while(c.moveToNext())
			{
				word = new Word(c.getString(c.getColumnIndex("english")),c.getString(c.getColumnIndex("dicname")));
				word.setChinese(c.getString(c.getColumnIndex("chinese")));
				word.setRightCount(0);
				word.setRightUsers(Arrays.asList(new String[]{uid}));
				word.setWrongUsers(Arrays.asList(new String[]{uid}));
				words.add(word);
			}
		}
		c.close();
			
		Log.i("words",words.size()+"");
		
		List<BmobObject> inserts = new ArrayList<BmobObject>(50);
		for(int i=0;i<words.size();i++)
		{
			inserts.add(words.get(i));
			// A batch is sent whenever i is a multiple of 40. Example: i=0 sends one word and i=40
			// sends words 1 through 40. The insert after the loop sends whatever is left.
			if(i%40==0)
			{
				new BmobObject().insertBatch(context, inserts, new SaveListener() {
					
					@Override
					public void onSuccess() {
					}
					
					@Override
					public void onFailure(int code, String msg) {
						Log.e(TAG,"inserts|" + code + "|" + msg);
					}
				});
				inserts.clear();
			}
		}
		new BmobObject().insertBatch(context, inserts, new SaveListener() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onFailure(int code, String msg) {
				Log.e(TAG,"inserts|" + code + "|" + msg);
			}
		});
		Log.i(TAG,"inserts|finish");
		
	}
	
	/**
	 * Rebuilds the english list from both local lists on every call. It then either counts (first
	 * call) or fetches the page at runCount.
	 */
	public static void initWords()
	{
		// With no local right or wrong words, there is nothing to sync and no query is made.
		if(initRightList.isEmpty()&&initWrongList.isEmpty())
			return;
		else
		{
			initWords.clear();
			for(Word w:initRightList)
			{
				initWords.add(w.getEnglish());
			}
			for(Word w:initWrongList)
			{
				initWords.add(w.getEnglish());
			}
			// A wordCount of 0 means the total is not known yet. The count listener stores it and,
			// when it is above 0, calls back here to start paging at runCount.
			if(wordCount==0)
			{
				BmobQuery<Word> query=new BmobQuery<Word>();

				query.addWhereContainedIn("english", initWords);
				
				query.count(context, Word.class, DEFAULT_INIT_COUNTLISTENER);
			}
			else if(runCount<wordCount)
			{
				BmobQuery<Word> query=new BmobQuery<Word>();
				query.setSkip(runCount);
				query.setLimit(1000);
				query.addWhereContainedIn("english", initWords);
				
				// Only objectId and english are fetched, enough to match against the local lists
				// and to update each record by id.
				query.addQueryKeys("objectId,english");
				
				query.findObjects(context, DEFAULT_INIT_FINDLISTENER);
			}
			else
				return;
		}
	}
	
	/**
	 * Right means a right date exists and is not older than the wrong date. A tie with rightdate >
	 * 0 counts as right.
	 */
	private static List<Word> getInitRightList()
	{
		initRightList.clear();
		Cursor c = db.query("dic", null, 
				"rightdate > 0 and rightdate >= wrongdate", null, null, null, null);
		while(c.moveToNext())
		{
			Word word = new Word(c.getString(c.getColumnIndex("english")),
					c.getString(c.getColumnIndex("dicname")));
			initRightList.add(word);
		}
		c.close();
		return initRightList;
	}
	
	/**
	 * Strictly newer wrong dates only, so a row matches at most one of the two queries. Rows with
	 * both dates 0 are in neither list.
	 */
	private static List<Word> getInitWrongList()
	{
		initWrongList.clear();
		Cursor c = db.query("dic", null, 
				"wrongdate > rightdate", null, null, null, null);
		while(c.moveToNext())
		{
			Word word = new Word(c.getString(c.getColumnIndex("english")),
					c.getString(c.getColumnIndex("dicname")));
			initWrongList.add(word);
		}
		c.close();
		return initWrongList;
	}
	
	public static void saveRightWord(String english)
	{
		// The find listeners read the static user, so it must be refreshed before the query is
		// issued.
		user=CET.getCetUser();//刷新用户信息
		if(user==null||user.getObjectId()==null)
			return;
		
		BmobQuery<Word> query = new BmobQuery<Word>();
		query.addWhereEqualTo("english", english);
		query.findObjects(context, DEFAULT_FINDRIGHT_FINDLISTENER);
	}
	
	public static void saveWrongWord(String english)
	{
		user=CET.getCetUser();//刷新用户信息
		if(user==null||user.getObjectId()==null)
			return;

		BmobQuery<Word> query = new BmobQuery<Word>();
		query.addWhereEqualTo("english", english);
		query.findObjects(context, DEFAULT_FINDWRONG_FINDLISTENER);
	}
}
