/*
 * Holds a user's credit balance and rank as a BmobObject; the numbers are boxed, so unset ones
 * stay null.
 */
package com.evronex.entity.community;

import cn.bmob.v3.BmobObject;

import com.evronex.entity.com.CetUser;

/**
 * 积分：one row per user, mirroring that user's CET币 balance.
 */
public class Credits extends BmobObject {
	private static final long serialVersionUID = 7466101932514632291L;

	private CetUser user;
	private Integer num;// 积分余额
	private Integer rank;

	public CetUser getUser() {
		return user;
	}

	public void setUser(CetUser user) {
		this.user = user;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	/**
	 * Rank has a getter but no setter.
	 */
	public Integer getRank() {
		return rank;
	}
}
