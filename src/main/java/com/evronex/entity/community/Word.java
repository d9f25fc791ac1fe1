package com.evronex.entity.community;

import cn.bmob.v3.BmobObject;

import java.util.List;

/**
 * 单词统计：per-word counts shared by all users. Two Words are equal when their English is
 * equal. Numbers are boxed so that partial objects leave unloaded fields null.
 */
public class Word extends BmobObject {
	private static final long serialVersionUID = -4838529152066440575L;

	public enum WordType {
		WRONG, RIGHT
	}

	private String english;
	private String chinese;
	private String dic;// 词典简称
	private Integer rightCount;
	// Users who got it wrong / right, as kept by the server; the community ranking sorts on them.
	private Integer wrongNum;
	private Integer rightNum;
	private List<String> rightUsers;// 答对用户的 objectId
	private List<String> wrongUsers;// 答错用户的 objectId

	public Word() {
	}

	public Word(String english, String dic) {
		this.english = english;
		this.dic = dic;
	}

	public String getEnglish() {
		return english;
	}

	public String getChinese() {
		return chinese;
	}

	public void setChinese(String chinese) {
		this.chinese = chinese;
	}

	public void setRightCount(Integer rightCount) {
		this.rightCount = rightCount;
	}

	public void setWrongNum(Integer wrongNum) {
		this.wrongNum = wrongNum;
	}

	public void setRightNum(Integer rightNum) {
		this.rightNum = rightNum;
	}

	public List<String> getRightUsers() {
		return rightUsers;
	}

	public void setRightUsers(List<String> rightUsers) {
		this.rightUsers = rightUsers;
	}

	public List<String> getWrongUsers() {
		return wrongUsers;
	}

	public void setWrongUsers(List<String> wrongUsers) {
		this.wrongUsers = wrongUsers;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Word))
			return false;
		String other = ((Word) o).english;
		return english == null ? other == null : english.equals(other);
	}

	@Override
	public int hashCode() {
		return english == null ? 0 : english.hashCode();
	}
}
