/*
 * Holds one current message in a static field and uses a stored menu item's icon as the unread
 * flag: recieveMessage sets the unread icon, readMessage restores the grey icon and returns the
 * held message, and showNewMessage reloads the newest row of the local message table. Sending runs
 * in three asynchronous steps: fetch server time, save to the Bmob cloud, then push to devices of
 * the reader, with MessageSendListener told of each failure. The static fields are filled from CET
 * when the class loads, so CET's context and SQLite helper must exist before first use.
 */
package com.evronex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.MenuItem;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobPushManager;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.GetServerTimeListener;
import cn.bmob.v3.listener.PushListener;
import cn.bmob.v3.listener.SaveListener;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.R;
import com.evronex.entity.com.CetUser;
import com.evronex.entity.com.Message;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * message工具类
 */

public class MessageUtil implements Constant {
	private static Gson gson = new Gson(); 
	/**
	 * Parses the sendTime and readTime columns in getMessageFromDb; a stored string in another
	 * pattern makes parse throw, and that time is then left unset.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private static Context context = CET.getContext();
	/**
	 * Only the latest message is kept; recieveMessage and showNewMessage overwrite it and
	 * readMessage returns it.
	 */
	private static Message message;
	private static SQLiteDatabase db = CET.getSqLite().getWritableDatabase();
	/**
	 * 消息按钮的菜单项
	 */
	private static MenuItem messageMenuItem;
	
	/**
	 * 将消息按钮的菜单Item传递给MessageUtil，方便显示未读信息标志
	 * @param menuItem
	 */
	public static void initMenuItem(MenuItem menuItem){
		// Until this is called, recieveMessage only stores the message and no icon changes.
		messageMenuItem = menuItem;
	}
	
	/**
	 * 当接受到新的消息时，保存该消息并将消息图标标记为未读
	 * @param msg
	 */
	public static void recieveMessage(Message msg){		
		message = msg;
		if(messageMenuItem!=null){
			//对信息图标进行渲染
			messageMenuItem.setIcon(R.drawable.icon_msg_info);
		}
	}
		
	/**
	 * 显示信息
	 * 通过模拟点击消息菜单项实现
	 */
	public static void showMessage(){
		// The cast throws ClassCastException if the item is not the support library's
		// MenuItemImpl; invoke runs the item's click handling as a tap would.
		if(messageMenuItem != null)
			((MenuItemImpl)messageMenuItem).invoke();
	}
	
	/**
	 * Returns null if no message was received or loaded yet; the icon is reset either way.
	 */
	public static Message readMessage(){
		if(messageMenuItem!=null){
			//对信息图标进行渲染
			messageMenuItem.setIcon(R.drawable.icon_message_grey);
		}
		return message;
	}
	public static void showNewMessage(){
		// Sorting by _id descending makes the first row the newest insert; on an empty table the
		// held message stays as it was.
		Cursor cursor = db.rawQuery("select * from message order by _id desc",null);
		if(cursor.moveToFirst()){
			message = getMessageFromDb(cursor);
		}
		cursor.close();
	}
	
	/**
	 * 发送一条Message
	 * @param msg
	 */
	public static void sendMessage(final Message msg,final MessageSendListener listener){
		Bmob.getServerTime(context,
				new GetServerTimeListener() {

					@Override
					public void onFailure(int arg0, String arg1) {
						// After this error the send still goes on without a server time, so the
						// listener can get onError and then onSuccess for one send.
						if(listener!=null){
							listener.onError(arg0, arg1);
						}
						saveMessage(msg,listener);
					}
					
					@Override
					public void onSuccess(long time) {
						// The server time arrives in seconds; for example 60 becomes 60000
						// milliseconds.
						Date date = new Date(time * 1000L);// 转成毫秒
						msg.setSendTime(new BmobDate(date));
						saveMessage(msg,listener);
					}
				});
		
	}
	private static void saveMessage(final Message msg,final MessageSendListener listener){
		// The push starts only after the cloud save succeeds, so a failed save never pushes.
		msg.save(context,
				new SaveListener() {
					
					@Override
					public void onSuccess() {
						pushMessage(msg, listener);
					}
					
					@Override
					public void onFailure(int arg0, String arg1) {
						if(listener!=null){
							listener.onError(arg0,arg1);
						}
					}
				});
	}
	
	private static void pushMessage(Message msg,final MessageSendListener listener){
		BmobPushManager<BmobInstallation> bmobPush = new BmobPushManager<BmobInstallation>(context);
		BmobQuery<BmobInstallation> query = BmobInstallation.getQuery();
		// Selects installations whose user pointer equals the message's reader, so only that
		// user's devices get the push.
		query.include("user");
		// 查找user为消息接收者的设备
		query.addWhereEqualTo("user", msg.getReader());
		bmobPush.setQuery(query);
		
		try {
			// The message is serialized by Gson and reparsed as a JSONObject; a parse failure is
			// reported as error code -1.
			bmobPush.pushMessage(new JSONObject(gson.toJson(msg)),
					new PushListener() {

						@Override
						public void onSuccess() {
							if(listener != null){
								listener.onSuccess();
							}
						}

						@Override
						public void onFailure(int arg0, String arg1) {
							if(listener != null){
								listener.onError(arg0, arg1);
							}
						}
					});
		} catch (JSONException e) {
			if(listener != null){
				listener.onError(-1, e.toString());
			}
			e.printStackTrace();
		}
	}
	/**
	 * 将消息存入数据库
	 */
	public static void saveMessageToDb(Message msg){
		// hasRead is always stored as false, and absent send or read times leave those columns
		// null, which getMessageFromDb skips. Sender and reader are stored as Gson JSON of
		// CetUser.
		ContentValues cv = new ContentValues();
		cv.put("content",msg.getContent());
		cv.put("sender",gson.toJson(msg.getSender()));
		cv.put("title", msg.getTitle());
		cv.put("hasRead", false);
		cv.put("type", msg.getType());
		if(msg.getSendTime()!=null)cv.put("sendTime", msg.getSendTime().getDate());
		if(msg.getReadTime()!=null)cv.put("readTime", msg.getReadTime().getDate());
		cv.put("reader", gson.toJson(msg.getReader()));
		cv.put("objectId",msg.getObjectId());
		db.insert("message",null, cv);
	}
	
	/**
	 * 清空数据库中所有message
	 */
	public static void clearMessageInDb(){
		// Deletes every row; a later showNewMessage then finds nothing and keeps the held message.
		db.delete("message", null, null);
	}
	/**
	 * 从cursor中读取出message信息
	 * @param cursor
	 * @return
	 */
	private static Message getMessageFromDb(Cursor cursor){
		// This local variable shadows the static field, which this method leaves untouched.
		Message message = new Message();
		message.setObjectId(cursor.getString(cursor.getColumnIndex("objectId")));
		message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		message.setContent(cursor.getString(cursor.getColumnIndex("content")));
		message.setType(cursor.getInt(cursor.getColumnIndex("type")));
		// The boolean put in saveMessageToDb is stored as 1 or 0, so comparing with 1 restores it.
		message.setHasRead(cursor.getInt(cursor.getColumnIndex("hasRead"))==1);
		String reader = cursor.getString(cursor.getColumnIndex("reader"));
		if(reader!=null){
			message.setReader(gson.fromJson(reader, CetUser.class));
		}
		String sender = cursor.getString(cursor.getColumnIndex("sender"));
		if(sender!=null){
			message.setSender(gson.fromJson(sender, CetUser.class));
		}
		// Both times share one try, so a failed sendTime parse also skips readTime.
		try {
			String sendTime = cursor.getString(cursor.getColumnIndex("sendTime"));
			if(sendTime!=null){
				message.setSendTime(new BmobDate(TIME_FORMAT.parse(sendTime)));
			}
			String readTime = cursor.getString(cursor.getColumnIndex("readTime"));
			if(readTime!=null){
				message.setReadTime(new BmobDate(TIME_FORMAT.parse(readTime)));
			}
		} catch (Exception e) { 
			
		}
		
		return message;
	}
	/**
	 * One send can report onError more than once, for example a server-time failure followed by a
	 * save failure.
	 */
	public static interface MessageSendListener {
		public void onSuccess() ;
		public void onError(int code,String msg);
	}
}
