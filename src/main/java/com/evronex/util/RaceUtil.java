/*
 * Runs a two-player word race kept in the cloud Race table, with static state for the current race
 * and this device's role. The creator saves a race with status 10 and half the words tagged p1;
 * the default create listener then looks it up by raceId and starts real-time listening. A joiner
 * looks up the race, checks there is no playerTwo and status 10, then updates it with p2 words,
 * itself as playerTwo and status 11, and the default join listener takes the playerTwo role and
 * listens. Each real-time update replaces currentRace. Create and join refuse with error 203 while
 * a race is current, calling exitRace first; currentRace is cleared once the exit update succeeds.
 */
package com.evronex.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobRealTimeData;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.ValueEventListener;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.entity.com.CetUser;
import com.evronex.entity.community.Race;
import com.evronex.entity.exam.Recitable;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对战系统工具类
 */

public class RaceUtil implements Constant {
	private static final String RACE = "Race";
	/**
	 * Compared in exitRace to pick which exit-status formula applies.
	 */
	private static final String ROLE_PLAYER_ONE = "playerOne";
	private static final String ROLE_PLAYER_TWO = "playerTwo";
	private static final Gson GSON = new Gson();
	public static interface RaceInitListener {
		public void onInitSuccess();
		public void onConnectSuccess();
		public void onError(int code, String msg);
	}
	public static interface RaceCreateListener {
		public void onSuccess(String raceId);
		public void onError(int code, String msg);
	}
	public static interface RaceJoinListener{
		public void onSuccess();
		public void onError(int code, String msg);
	}
	/** 
	 * 如果玩家创建了房间，则其为playerOne
	 * 对战中预设值
	 */
	private static String myPlayerRole = ROLE_PLAYER_ONE;
	
	/**
	 * 应用上下文
	 */
	static Context context = CET.getContext();
	
	/**
	 * One shared connection: listenRace starts it, onConnectCompleted subscribes to the current
	 * race row, and exitRace unsubscribes.
	 */
	private static BmobRealTimeData realTimeData = new BmobRealTimeData();
	/**
	 * 当前使用的创建listener
	 */
	private static RaceCreateListener createListener;
	/**
	 * 当前使用的加入listener
	 */
	static RaceJoinListener joinListener;
	/**
	 * 当前的比赛
	 */
	static Race currentRace;
	/**
	 * Each change replaces the whole currentRace with a fresh Gson parse of the event's data
	 * object; a JSONException keeps the old object.
	 */
	private static final ValueEventListener DEFAULT_VALUE_EVENT_LISTENER = new ValueEventListener() {
		
		@Override
		public void onDataChange(JSONObject arg0) {
			Log.i("valuechange", arg0.toString());
			try {
				String msg=arg0.getJSONObject("data").toString();
				currentRace=GSON.fromJson(msg, Race.class);
				Log.i("valuechange", "status"+ currentRace.getStatus());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onConnectCompleted() {
			Log.i("valuechange", "connect");
			// The row subscription happens only after the connection completes and only when a
			// race is current; it watches that race's objectId alone.
			if(currentRace != null){
				realTimeData.subRowUpdate(RACE, currentRace.getObjectId());
				Log.i("valuechange","listen race"+currentRace.getObjectId());
			}
		}
	};
	static final private RaceCreateListener DEFAULT_CREATE_LISTENER = new RaceCreateListener(){

		@Override
		public void onSuccess(String raceId) {
			// Queries by raceId with the pointer fields included; the default find listener then
			// sets currentRace and starts listening.
			findRaceById(raceId, null);
		}

		@Override
		public void onError(int code, String msg) {
			Toast.makeText(context, "对战建立错误:"+code+" "+msg, Toast.LENGTH_SHORT).show();
		}
		
	};
	static final private RaceJoinListener DEFAULT_JOIN_LISTENER = new RaceJoinListener(){

		@Override
		public void onSuccess() {
			// The role becomes playerTwo only on a successful join; createRace sets it back to
			// playerOne after a save.
			myPlayerRole = ROLE_PLAYER_TWO;
			Log.i("join", "对战"+currentRace.getObjectId()+"加入成功");
			listenRace(null);
		}
		@Override
		public void onError(int code, String msg) {
			Toast.makeText(context, "对战加入错误:"+code+" "+msg, Toast.LENGTH_SHORT).show();
		}
		
	};
	private static final FindListener<Race> DEFAULT_FIND_RACE_LISTENER = new FindListener<Race>(){
		@Override
		public void onSuccess(List<Race> arg0) {
			// With no match, currentRace keeps its earlier value and no listening starts.
			if(!arg0.isEmpty()){
				currentRace = arg0.get(0);
				Log.i("race", currentRace.getObjectId()+" is found");
				Log.i("race", currentRace.getWords().size()+" words");
				listenRace(null);
			}else{
				Log.i("race", "find race not find");
			}
		}
		@Override
		public void onError(int arg0, String arg1) {
			Log.i("race", "find race error|"+arg0+"|"+arg1);
			
		}
		
	};
	/**
	 * 创建对战 
	 * 如果背诵的单词不足够，会返回错误
	 * 创建时需要考虑已经配置好了用户系统
	 * @param dicname 
	 * @param wordNum
	 * @param raceCreateListener
	 */
	public static void createRace(String dicname,int wordNum,RaceCreateListener raceCreateListener){
		// The listener is kept in a static field, so a later call replaces the listener that
		// pending save callbacks will use.
		if(raceCreateListener==null){
			createListener = DEFAULT_CREATE_LISTENER;
		}else{
			createListener = raceCreateListener;
		}
		
		if(currentRace == null){
			List<Recitable> familiarList = new ArrayList<Recitable>();
			List<Recitable> strangeList = new ArrayList<Recitable>();
			RecordUtil.getRecordList(dicname, strangeList, familiarList);
			// Each player supplies half the words: wordNum 20 gives 10; wordNum 21 also gives 10,
			// so 20 words in total.
			int myWordNum = wordNum / 2;
			if(strangeList.size() + familiarList.size() >= myWordNum){
				final Race race = new Race();
				CetUser user = CET.getCetUser();
				if(user==null){
					// Checked only after the word count passes, so too few words reports 201 even
					// without a user.
					createListener.onError(202, "获取用户名失败，请重启应用再尝试。");
					return;
				}
				race.setPlayerOne(CET.getCetUser());
				race.setWordNum(wordNum);
				// 10: 等待playerTwo加入
				race.setStatus(10);
				// This random UUID is the key findRaceById searches on; it is separate from the
				// objectId the cloud assigns.
				race.setRaceId(UUID.randomUUID().toString());
				List<Recitable> words = new ArrayList<Recitable>(strangeList);
				words.addAll(familiarList);
				List<String> list = new ArrayList<String>();
				// Takes the first myWordNum words, strange ones before familiar ones.
				for(int i=0;i<myWordNum;i++){
					//生成格式  p1|english|chinese
					String str = "p1|"+words.get(i).getEnglish()+"|"+words.get(i).getChinese();
					list.add(str);
				}
				race.addAll("words", list);
				race.save(context, new SaveListener() {

					@Override
					public void onSuccess() {
						// Current at once, so it can be exited even if the lookup below fails.
						currentRace = race;
						createListener.onSuccess(race.getRaceId());
						myPlayerRole = ROLE_PLAYER_ONE;
					}

					@Override
					public void onFailure(int code, String msg) {
						createListener.onError(code,msg);
					}
				});
				// Logs right after starting the save, before its result arrives.
				Log.i("create", race.getRaceId()+"");
			}else{
				createListener.onError(201, "您背诵过的单词过少，至少需要数目："+myWordNum);
			}
		} else{
			// The exit runs asynchronously; currentRace clears only when its update succeeds, so
			// the caller must retry later.
			exitRace();
			createListener.onError(203, "正在退出你之前加入（创建）的对战,请稍后再试");
		}
	}
	/**
	 * 退出对战
	 * 会取消对当前对战的实时监听
	 */
	public static void exitRace(){
		if(currentRace != null){
			if(ROLE_PLAYER_ONE.equals(myPlayerRole)){
				// Player one's exit keeps the units digit and adds 31: status 10 becomes 31, 11
				// becomes 32. Player two replaces the units digit with 3 and adds ten: 11 becomes
				// 23, 31 becomes 43.
				currentRace.setStatus(currentRace.getStatus()%10 + 31);
			}else{
				currentRace.setStatus(currentRace.getStatus() + 13 - currentRace.getStatus()%10);
			}
			if(realTimeData.isConnected()){
				realTimeData.unsubRowUpdate(RACE, currentRace.getObjectId());
			}
			// If this update fails, currentRace stays set and create and join keep refusing with
			// 203.
			currentRace.update(context, new UpdateListener() {

				@Override
				public void onSuccess() {
					currentRace = null;
					Log.i("race", "exit success");
				}

				@Override
				public void onFailure(int arg0, String arg1) {
					Log.i("race", "exit error|"+arg0+"|"+arg1);
				}
			});
		}
	}
	/**
	 * 根据对战的ID进行查询，设置currentRace
	 * @param raceId
	 * @param listener
	 */
	private static void findRaceById(String raceId,FindListener<Race> listener){
		// Matches the UUID raceId, not the objectId; the includes return players and winner as
		// full objects.
		BmobQuery<Race> query = new BmobQuery<Race>();
		query.addWhereEqualTo("raceId", raceId);
		query.include("playerOne");
		query.include("playerTwo");
		query.include("winner");
		if(listener!=null)
			query.findObjects(context, listener);
		else{
			query.findObjects(context, DEFAULT_FIND_RACE_LISTENER);
		}
	}
	/**
	 * 加入对战
	 */
	public static void joinRaceById(String raceId,RaceJoinListener listener){
		if(listener==null){
			joinListener=DEFAULT_JOIN_LISTENER;
		}else{
			joinListener = listener;
		}
		if(currentRace == null){
			//FindListener<T>是一个抽象类,需要实现抽象方法onSuccess(List<T> arg0)
			findRaceById(raceId, new FindListener<Race>(){

				@Override
				public void onSuccess(List<Race> arg0) {
					if(arg0.isEmpty()){
						joinListener.onError(301, "join race null");
					}else{
						// currentRace is cleared again when the join fails with errors 302 to 305
						// or the update fails, so no other player's race is exited later.
						currentRace = arg0.get(0);
						if(currentRace.getPlayerTwo()!=null){
							currentRace = null;
							joinListener.onError(302, "join playerTwo is exist");
						}else if(currentRace.getStatus()!=10){
							joinListener.onError(303, "playerOne is not ready "+currentRace.getStatus());
							currentRace = null;
						}else{
							CetUser user = CET.getCetUser();
							if(user == null){
								currentRace = null;
								joinListener.onError(304, "your account is not available");
							}else{
								//确保是要增加字段，不直接操作currentRace
								Race race = new Race();
								List<Recitable> strangeList = new ArrayList<Recitable>();
								List<Recitable> familiarList = new ArrayList<Recitable>();
								RecordUtil.getRecordList(strangeList, familiarList);
								List<Recitable> words = new ArrayList<Recitable>(strangeList);
								words.addAll(familiarList);
								// The joiner supplies half the creator's wordNum, for example 10
								// p2 words for wordNum 20.
								int myWordNum = currentRace.getWordNum() / 2;
								if(words.size()>=myWordNum){
									List<String> list = new ArrayList<String>();
									for(int i=0;i<myWordNum;i++){
										//生成格式  p2|english|chinese
										String str = "p2|"+words.get(i).getEnglish()+"|"+words.get(i).getChinese();
										list.add(str);
									}
									race.addAll("words", list);
									//objectId是必须的
									race.setObjectId(currentRace.getObjectId());
									race.setWordNum(currentRace.getWordNum());
									race.setPlayerTwo(user);
									// 11: playerTwo已加入
									race.setStatus(11);
									// currentRace stays the copy fetched before the update,
									// without playerTwo, until a real-time update replaces it.
									race.update(context,new UpdateListener(){

										@Override
										public void onSuccess() {
											joinListener.onSuccess();
										}

										@Override
										public void onFailure(int arg0, String arg1) {
											currentRace = null;
											joinListener.onError(arg0, arg1);
										}
									});
								}else{
									currentRace = null;
									joinListener.onError(305, "your recorded words is too little");
								}
							}
						}
					}
				}

				@Override
				public void onError(int arg0, String arg1) {
					// A failed query reports the error with currentRace still null, since it is
					// set only after results arrive.
					joinListener.onError(arg0, arg1);
				}
			});
		}else{
			exitRace();
			joinListener.onError(203, "正在退出你之前加入（创建）的对战,请稍后再试");
		}
	}
	/**
	 * 对战的数据监听
	 */
	public static void listenRace(ValueEventListener listener){
		// Does nothing without a current race; each call starts the connection again with the
		// chosen listener.
		if(currentRace != null){
			if(listener==null){
				realTimeData.start(context, DEFAULT_VALUE_EVENT_LISTENER);
			}else{
				realTimeData.start(context, listener);
			}
		}
	}
	
}
