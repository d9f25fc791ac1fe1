package com.evronex.entity.community.rank;

import com.evronex.entity.com.CetUser;

import java.io.Serializable;

/**
 * 排行信息接口，定义了标准的排行信息类
 */
public interface Rank extends Serializable{
	
	/**
	 * 排行榜的类型
	 */
	public enum RankType{
		DATE, TOTAL, WEEK
	}
	
	/**
	 * 名次
	 * @return
	 */
	public int getRank();
	
	/**
	 * 排行榜项目
	 * @return
	 */
	public int getRankItem();
	
	/**
	 * 排行榜的额外信息，用于在排行榜界面中显示
	 * @return
	 */
	public Object getExtra();
	
	/**
	 * None of the shown implementations use key; each returns its own fixed kind of value.
	 */
	public Object getExtra(String key);
	
	/**
	 * 排行榜的符号，指示日排名还是周排名
	 * @return
	 */
	public String getSymbol();
	
	/**
	 * 获取排名对应的用户
	 * @return
	 */
	public CetUser getUser();
}
