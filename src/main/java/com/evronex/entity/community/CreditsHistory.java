package com.evronex.entity.community;

import cn.bmob.v3.BmobObject;

import com.evronex.entity.com.CetUser;

import java.io.Serializable;

/**
 * 积分历史
 *
 * One credit change for a user. var is the amount of the change and num the balance it
 * resulted in.
 */
public class CreditsHistory extends BmobObject implements Serializable{
	private static final long serialVersionUID = 5838348836278586506L;
	private CetUser user;
	private int type;// 操作序号
	/**
	 * var and num are boxed and start as null when not set, while type defaults to 0.
	 */
	private Integer var ;// 变化量
	private Integer num ;// 变更结果
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public CetUser getUser() {
		return user;
	}
	public void setUser(CetUser user) {
		this.user = user;
	}
	public Integer getVar() {
		return var;
	}
	public void setVar(Integer var) {
		this.var = var;
	}
	public Integer getNum() {
		return num;
	}
	public void setNum(Integer num) {
		this.num = num;
	}
	
}
