/*
 * Plain English–Chinese word pair used for recitation, which always reports its type as a word.
 */
package com.evronex.entity.exam;

/**
 * 单词类，仅用于背词和测试
 */
public class Word implements Recitable{
	
	private String chinese;	//中文释义
	private String english;	//英文单词
	

	@Override
	public String getChinese() {
		return chinese;
	}
	public void setChinese(String chinese) {
		this.chinese = chinese;
	}
	@Override
	public String getEnglish() {
		return english;
	}
	public void setEnglish(String english) {
		this.english = english;
	}
	
	/**
	 * Both arguments are trimmed, so passing null for either throws a NullPointerException.
	 */
	public Word(String english, String chinese) {
		super();
		this.chinese = chinese.trim();
		this.english = english.trim();
	}
	
	public Word() {
	}
	@Override
	public int getType() {
		return Recitable.TYPE_WORD;
	}
}
