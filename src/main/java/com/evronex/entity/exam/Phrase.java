package com.evronex.entity.exam;

/**
 * 短语类，仅用于背词和测试
 */
public class Phrase implements Recitable {

	private String english;
	private String chinese;

	/**
	 * Both arguments are trimmed, so neither may be null.
	 */
	public Phrase(String english, String chinese) {
		this.english = english.trim();
		this.chinese = chinese.trim();
	}

	@Override
	public String getChinese() {
		return chinese;
	}

	@Override
	public String getEnglish() {
		return english;
	}

	@Override
	public int getType() {
		return Recitable.TYPE_PHRASE;
	}
}
