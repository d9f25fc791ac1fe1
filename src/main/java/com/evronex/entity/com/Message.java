/*
 * Message from one CetUser to another, stored as a Bmob object. It holds a title, content, an int
 * type, a read flag, an optional file appendix and send and read dates. Every field is a plain
 * value reached through its getter and setter.
 */
package com.evronex.entity.com;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;

import com.evronex.CET;
import com.evronex.Constant;

import java.io.Serializable;

public class Message extends BmobObject implements Serializable,Constant{
	private static final long serialVersionUID = -4371377918988507005L;
	private String title;
	private String content;
	private int type;
	/**
	 * hasRead and readTime are set independently; setting hasRead to true does not fill in
	 * readTime.
	 */
	private boolean hasRead;
	private CetUser reader;
	private CetUser sender;
	/**
	 * The local message table built by SQLite has title, content, type, hasRead, reader, sender,
	 * sendTime, readTime and objectId columns, but no column for appendix.
	 */
	private BmobFile appendix;
	private BmobDate sendTime;
	private BmobDate readTime;
	/**
	 * A new message defaults to CET.getCetUser() as reader, empty content, type 0 and unread. The
	 * title, sender and dates stay null until set.
	 */
	public Message(){
		this.setReader(CET.getCetUser());
		this.setContent("");
		this.setType(0);
		this.setHasRead(false);
	}
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}
	public CetUser getReader() {
		return reader;
	}
	public void setReader(CetUser reader) {
		this.reader = reader;
	}
	public CetUser getSender() {
		return sender;
	}
	public void setSender(CetUser sender) {
		this.sender = sender;
	}
	public BmobFile getAppendix() {
		return appendix;
	}
	public void setAppendix(BmobFile appendix) {
		this.appendix = appendix;
	}
	public BmobDate getSendTime() {
		return sendTime;
	}
	public void setSendTime(BmobDate sendTime) {
		this.sendTime = sendTime;
	}
	public BmobDate getReadTime() {
		return readTime;
	}
	public void setReadTime(BmobDate readTime) {
		this.readTime = readTime;
	}
}
