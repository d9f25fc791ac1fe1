/*
 * Holds one user's daily leaderboard entry as a Bmob-persisted object and adapts it to Rank: the
 * words-learned count is the ranked value, study time in seconds becomes a readable duration, and
 * the date string becomes a display label.
 */
package com.evronex.entity.community.rank;

import cn.bmob.v3.BmobObject;

import com.evronex.entity.com.CetUser;

/**
 * 日排行信息
 */
public class RankDate extends BmobObject implements Rank{

	private static final long serialVersionUID = -994242140010691774L;
	
	private int num;	//学习词汇总数量
	private Integer rank;	//名次
	private int time;	//总共学习的时间
	private String date; //具体日期
	private CetUser user;	//排名对应的用户
	
	public RankDate(CetUser user)
	{
		this.user = user;
	}
	
	public RankDate() {
	}
	
	@Override
	public int getRank() {
		// A rank that was never set stays null and reads as 0.
		return rank == null ? 0 : rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}

	@Override
	public CetUser getUser() {
		return user;
	}

	public void setUser(CetUser user) {
		this.user = user;
	}
	
	
	@Override
	public int getRankItem() {
		return num;
	}
	
	@Override
	public Object getExtra() {
		return "";
	}
	
	@Override
	public Object getExtra(String key) {
		String result = "";
		// The key is ignored. Hours appear only after a full hour, while minutes and seconds
		// always appear; for example, 3725 seconds gives 1 小时2 分5 秒.
		if( (time / 3600) > 0)
		{
			result += (time / 3600)+" 小时";
		}
		result += (time % 3600) / 60 +" 分";
		result += (time % 60) +" 秒";
		return result;
	} 

	@Override
	public String getSymbol() {
		String result;
		if(date != null)
		{
			char chars [] = date.toCharArray();
			// Six or more characters are read as two-digit year, month and day pairs. Shorter
			// strings are shown unchanged, and a null date reads 本日.
			if(chars.length > 5)
			result = ""+chars[0]+chars[1] +"年"+ chars[2]+chars[3] +"月"+ chars[4]+chars[5] +"日";
			else {
				result = date;
			}
		}
		else {
			result = "本日";
		}
		
		
		return result;
	}
}
