/*
 * Callback that receives the clicked leaderboard item as an untyped object.
 */
package com.evronex.entity.community.rank;

/**
 * 排行榜项目点击事件监听器
 */
public interface OnRankItemClickListener {
	
	public void onRankItemClick(Object object);
}
