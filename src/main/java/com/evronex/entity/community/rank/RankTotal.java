/*
 * Holds one user's all-time leaderboard entry as a Bmob-persisted object. It ranks by total words
 * learned and exposes the recording count as the extra display value. It has no keyed extra or
 * period symbol, and both of those return an empty string.
 */
package com.evronex.entity.community.rank;

import cn.bmob.v3.BmobObject;

import com.evronex.entity.com.CetUser;

/**
 * 总排行类
 */
public class RankTotal extends BmobObject implements Rank{
	
	private static final long serialVersionUID = -1458528739602921044L;
	
	private Integer rank;	//排名
	private CetUser user;	//排名对应的用户

	private int wordNum;	//学习单词总量
	private int recordNum;	//学习录音总数量
	
	
	
	@Override
	public int getRank() {
		// A rank that was never assigned stays null and reads as 0.
		return rank == null ? 0 : rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getWordNum() {
		return wordNum;
	}

	public void setWordNum(int wordNum) {
		this.wordNum = wordNum;
	}


	public RankTotal(CetUser user) {
		super();
		this.user = user;
	}
	
	public RankTotal() {
	}
	
	@Override
	public CetUser getUser() {
		return user;
	}

	public void setUser(CetUser user) {
		this.user = user;
	}

	public int getRecordNum() {
		return recordNum;
	}

	public void setRecordNum(int recordNum) {
		this.recordNum = recordNum;
	}

	@Override
	public int getRankItem() {
		return wordNum;
	}

	@Override
	public Object getExtra() {
		// This value is returned boxed as an Integer rather than as text.
		return recordNum;
	}
	
	@Override
	public Object getExtra(String key) {
		return "";
	}

	@Override
	public String getSymbol() {
		return "";
	}
}
