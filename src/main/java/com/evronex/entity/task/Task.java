/*
 * Records one run of a task by a user as a BmobObject, with its type, stamp, score, completion
 * flags, reward, right/wrong extra and date. Most fields have only setters; just user, type and
 * score have getters.
 */
package com.evronex.entity.task;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

import com.evronex.entity.com.CetUser;

/**
 * 任务：one row each time a user runs a task.
 */
public class Task extends BmobObject {
	private static final long serialVersionUID = -6290816371127702473L;

	private CetUser user;
	private TaskType type;
	private String stamp;// 任务唯一标志
	private Integer score;
	/**
	 * Boxed like the other fields, so an unset value stays null rather than false.
	 */
	private Boolean finish;
	private Integer status;// 0 创建，2 完成
	private Integer reward;
	private String extra;// "right|wrong"
	private BmobDate date;

	public CetUser getUser() {
		return user;
	}

	public void setUser(CetUser user) {
		this.user = user;
	}

	public TaskType getType() {
		return type;
	}

	public void setType(TaskType type) {
		this.type = type;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public void setFinish(Boolean finish) {
		this.finish = finish;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setReward(Integer reward) {
		this.reward = reward;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setDate(BmobDate date) {
		this.date = date;
	}
}
