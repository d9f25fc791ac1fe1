package com.evronex.entity.task;

import cn.bmob.v3.BmobObject;

/**
 * 任务种类，kept on the server and only read by the app.
 */
public class TaskType extends BmobObject {
	private static final long serialVersionUID = 2214580386405781905L;

	private int type;// 任务类别
	private int id;// 类别内的任务编号（不是 objectId）
	private TaskType preTask;// 前置任务，可为 null
	private int limit;// 每个用户每个 stamp 的次数上限
	private int reward;
	private int cost;

	public int getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public TaskType getPreTask() {
		return preTask;
	}

	public int getLimit() {
		return limit;
	}

	public int getReward() {
		return reward;
	}

	public int getCost() {
		return cost;
	}
}
