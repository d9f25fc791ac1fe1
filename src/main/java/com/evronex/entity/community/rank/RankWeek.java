/*
 * Holds one user's weekly leaderboard entry as a Bmob-persisted object. Words learned that week
 * are the ranked value, the day field is returned through the keyed extra, and the week string
 * becomes a label starting with 本周.
 */
package com.evronex.entity.community.rank;

import cn.bmob.v3.BmobObject;

import com.evronex.entity.com.CetUser;

/**
 * 周排行类
 */

public class RankWeek extends BmobObject implements Rank{

	private static final long serialVersionUID = -1914610886717012879L;
	
	private Integer rank;	//名次
	private int num;	//学习词汇数量
	private CetUser user;	//排名对应的用户
	private String week;	//周排行的日期表示
	private int day;
	
	public RankWeek() {
	}
	
	public RankWeek(CetUser user, String week) {
		super();
		this.user = user;
		this.week = week;
	}

	public int getDay() {
		return day;
	}

	@Override
	public Object getExtra() {
		return "";
	}
	
	
	@Override
	public Object getExtra(String key) {
		// The key is ignored, and the day field comes back boxed as an Integer.
		return day;
	}


	public int getNum() {
		return num;
	}



	@Override
	public int getRank() {
		// An unset rank is null and reads as 0.
		return rank == null ? 0 : rank;
	}



	@Override
	public int getRankItem() {
		return num;
	}



	@Override
	public String getSymbol() {
		String result = "本周 ";
		char chars [] = null;
		if (week != null) {
			chars = week.toCharArray();
			
			// Six or more characters are read as two-digit year, month and day pairs, followed by
			// 日起. Shorter strings are appended unchanged, and a null week leaves only the 本周
			// prefix.
			if(chars.length > 5)
			result += chars[0] +""+ chars[1] +"年"+ chars[2] +""+ chars[3] +"月"+ chars[4] +""+ chars[5] +"日起";
			else {
				result += week;
			}
		}

		return result;
	}



	@Override
	public CetUser getUser() {
		return user;
	}

	public String getWeek() {
		return week;
	}



	public void setDay(int day) {
		this.day = day;
	}



	public void setNum(int num) {
		this.num = num;
	}



	public void setRank(int rank) {
		this.rank = rank;
	}



	public void setUser(CetUser user) {
		this.user = user;
	}



	public void setWeek(String week) {
		this.week = week;
	}

}
