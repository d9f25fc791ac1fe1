/*
 * Cursor adapter that turns each row of a messages table into a list item and a Message object.
 * newView inflates the row, builds a ViewHolder and a Message, and fills both from the cursor.
 * CursorAdapter calls bindView right after newView for a new row, and on its own for a recycled
 * one; it refills the same holder and Message from the current row. Times are parsed from
 * yyyy-MM-dd HH:mm:ss text, sender and reader are read from JSON with Gson, and the type picks the
 * icon colour. The filled Message is stored in the row's tag under the layout id, where callers
 * can fetch it.
 */
package com.evronex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import cn.bmob.v3.datatype.BmobDate;

import com.evronex.Constant;
import com.evronex.R;
import com.evronex.entity.com.CetUser;
import com.evronex.entity.com.Message;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ComMessageListAdapter extends CursorAdapter implements Constant {

	private LayoutInflater inflater;
	/**
	 * One Gson instance is reused for every row's sender and reader.
	 */
	private Gson gson = new Gson();

	public ComMessageListAdapter(Context context, Cursor c) {
		// true makes CursorAdapter requery the cursor automatically when its content changes.
		super(context, c, true);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		Message message = new Message();
		View view = inflater.inflate(R.layout.com_message_list_item, null);

		holder.message = message;
		holder.tv_icon = (TextView) view.findViewById(R.id.messageListItemIcon);
		holder.tv_sender = (TextView) view.findViewById(R.id.messageListItemSender);
		holder.tv_sendTime = (TextView) view.findViewById(R.id.messageListItemSendTime);
		holder.tv_content = (TextView) view.findViewById(R.id.messageListItemContent);

		// 从数据库获取数据
		String sendTimeStr = cursor.getString(cursor.getColumnIndex("sendTime"));
		String senderStr = cursor.getString(cursor.getColumnIndex("sender"));
		String content = cursor.getString(cursor.getColumnIndex("content"));
		String readTimeStr = cursor.getString(cursor.getColumnIndex("readTime"));
		String readerStr = cursor.getString(cursor.getColumnIndex("reader"));
		String title = cursor.getString(cursor.getColumnIndex("title"));
		int hasRead = cursor.getInt(cursor.getColumnIndex("hasRead"));
		String objectId = cursor.getString(cursor.getColumnIndex("objectId"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));

		// 处理数据
		// sendTime
		try {
			// A null or unparsable sendTime throws into the empty catch, which leaves the send
			// time unset and the label empty.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			Date d = sdf.parse(sendTimeStr);
			message.setSendTime(new BmobDate(d));
		} catch (Exception e) {
		}
		if (message.getSendTime() == null) {
			holder.tv_sendTime.setText("");
		} else {
			holder.tv_sendTime.setText(message.getSendTime().getDate());
		}
		// sender
		CetUser sender = gson.fromJson(senderStr, CetUser.class);
		// Gson returns null for a null string, so a missing sender falls through to the app title
		// below.
		message.setSender(sender);
		// A sender without an objectId is also shown as the app title rather than by alias.
		if (message.getSender() == null || message.getSender().getObjectId() == null) {
			holder.tv_sender.setText(R.string.title_activity_cet);
		} else {
			holder.tv_sender.setText(message.getSender().getAlias());
		}

		// content
		message.setContent(content);
		if (message.getContent() == null) {
			holder.tv_content.setText("");
		} else {
			holder.tv_content.setText(message.getContent());
		}

		// type
		message.setType(type);
		// Types 0 to 3 map to blue, green, yellow and red, -1 maps to grey, and any other value
		// falls back to blue.
		switch (message.getType()) {
		case 0:
			holder.tv_icon.setBackgroundResource(R.drawable.icon_message_blue);
			break;
		case 1:
			holder.tv_icon.setBackgroundResource(R.drawable.icon_message_green);
			break;
		case 2:
			holder.tv_icon.setBackgroundResource(R.drawable.icon_message_yellow);
			break;
		case 3:
			holder.tv_icon.setBackgroundResource(R.drawable.icon_message_red);
			break;
		case -1:
			holder.tv_icon.setBackgroundResource(R.drawable.icon_message_grey);
			break;
		default:
			holder.tv_icon.setBackgroundResource(R.drawable.icon_message_blue);
			break;
		}

		// reader
		CetUser reader = gson.fromJson(readerStr, CetUser.class);
		message.setReader(reader);

		// readTime
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			Date d = sdf.parse(readTimeStr);
			message.setReadTime(new BmobDate(d));
		} catch (Exception e) {
		}
		// title
		message.setTitle(title);

		message.setObjectId(objectId);
		// Any non-zero hasRead counts as read.
		message.setHasRead(hasRead == 0 ? false : true);

		// The holder goes in the plain tag for bindView. The Message goes under the layout id as
		// key, so it does not overwrite the holder.
		view.setTag(holder);
		view.setTag(R.layout.com_message_list_item, holder.message);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ViewHolder holder = (ViewHolder) view.getTag();
		// This is the Message made in newView, reused for each row the view shows, so every field
		// must be overwritten for the new row.
		Message message = holder.message;
		// 从数据库获取数据
		String sendTimeStr = cursor.getString(cursor.getColumnIndex("sendTime"));
		String senderStr = cursor.getString(cursor.getColumnIndex("sender"));
		String content = cursor.getString(cursor.getColumnIndex("content"));
		String readTimeStr = cursor.getString(cursor.getColumnIndex("readTime"));
		String readerStr = cursor.getString(cursor.getColumnIndex("reader"));
		String title = cursor.getString(cursor.getColumnIndex("title"));
		int hasRead = cursor.getInt(cursor.getColumnIndex("hasRead"));
		String objectId = cursor.getString(cursor.getColumnIndex("objectId"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));

		// 处理数据
		// sendTime
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			Date d = sdf.parse(sendTimeStr);
			message.setSendTime(new BmobDate(d));
		} catch (Exception e) {
			// The recycled Message keeps no time from the row it showed before.
			message.setSendTime(null);
		}
		if (message.getSendTime() == null) {
			holder.tv_sendTime.setText("");
		} else {
			holder.tv_sendTime.setText(message.getSendTime().getDate());
		}
		// sender
		CetUser sender = gson.fromJson(senderStr, CetUser.class);
		message.setSender(sender);
		if (message.getSender() == null || message.getSender().getObjectId() == null) {
			holder.tv_sender.setText(R.string.title_activity_cet);
		} else {
			holder.tv_sender.setText(message.getSender().getAlias());
		}

		// content
		message.setContent(content);
		if (message.getContent() == null) {
			holder.tv_content.setText("");
		} else {
			holder.tv_content.setText(message.getContent());
		}

		// type
		message.setType(type);
		switch (message.getType()) {
		case 0:
			holder.tv_icon.setBackgroundResource(R.drawable.icon_message_blue);
			break;
		case 1:
			holder.tv_icon.setBackgroundResource(R.drawable.icon_message_green);
			break;
		case 2:
			holder.tv_icon.setBackgroundResource(R.drawable.icon_message_yellow);
			break;
		case 3:
			holder.tv_icon.setBackgroundResource(R.drawable.icon_message_red);
			break;
		case -1:
			holder.tv_icon.setBackgroundResource(R.drawable.icon_message_grey);
			break;
		default:
			holder.tv_icon.setBackgroundResource(R.drawable.icon_message_blue);
			break;
		}

		// reader
		CetUser reader = gson.fromJson(readerStr, CetUser.class);
		message.setReader(reader);

		// readTime
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			Date d = sdf.parse(readTimeStr);
			message.setReadTime(new BmobDate(d));
		} catch (Exception e) {
			// Cleared like the send time, so an unparsable readTime does not keep the previous
			// row's value.
			message.setReadTime(null);
		}
		// title
		message.setTitle(title);

		message.setObjectId(objectId);
		message.setHasRead(hasRead == 0 ? false : true);

	}

	private class ViewHolder {
		TextView tv_icon;

		Message message;

		TextView tv_sendTime;
		TextView tv_sender;

		TextView tv_content;
	}

}
