/*
 * Bmob record for a two-player race. It holds both players, the shared question words, each
 * player's progress, a status, a winner, a word count and a duration. The fields are plain values
 * with no checks between them, so wordNum need not equal the size of words.
 */
package com.evronex.entity.community;

import cn.bmob.v3.BmobObject;

import com.evronex.entity.com.CetUser;

import java.util.List;

/**
 * 对战实体
 *
 * A two-player race. words holds the question words. Each player has a separate current word
 * and a separate list of remembered words.
 */
public class Race extends BmobObject {
	private static final long serialVersionUID = 1992967913253478043L;

	// 对战ID
	private String raceId;
	/**
	 * These keys spell the exact names of the three list fields, so callers can refer to those
	 * fields as strings; renaming a field means changing its key too.
	 */
	public final static String KEY_WORDS		= "words";
	public final static String KEY_PLAYER_ONE_WORDS	= "playerOneWords";
	public final static String KEY_PLAYER_TWO_WORDS	= "playerTwoWords";
	// 玩家一当前词语
	private String playerOneCurrentWord;
	// 玩家二当前词语
	private String playerTwoCurrentWord;
	// 问题词语
	private List<String> words;
	// 玩家一已记忆的词语
	private List<String> playerOneWords;
	// 玩家二已记忆的词语
	private List<String> playerTwoWords;
	// 玩家一
	private CetUser playerOne;
	// 玩家二
	private CetUser playerTwo;
	// 对战状态
	private int status;
	// 胜利玩家
	private CetUser winner;
	// 词语数量
	private int wordNum;
	// 时长
	private int time;
	
	public String getPlayerOneCurrentWord() {
		return playerOneCurrentWord;
	}
	public void setPlayerOneCurrentWord(String playerOneCurrentWord) {
		this.playerOneCurrentWord = playerOneCurrentWord;
	}
	
	public String getPlayerTwoCurrentWord() {
		return playerTwoCurrentWord;
	}
	public void setPlayerTwoCurrentWord(String playerTwoCurrentWord) {
		this.playerTwoCurrentWord = playerTwoCurrentWord;
	}
	
	public String getRaceId() {
		return raceId;
	}
	public void setRaceId(String raceId) {
		this.raceId = raceId;
	}
	
	/**
	 * Returns the stored list itself, not a copy, so changes made through it change this race.
	 */
	public List<String> getWords() {
		return words;
	}
	public void setWords(List<String> words) {
		this.words = words;
	}
	
	/**
	 * Each player's remembered list is separate from the other player's and from words; adding an
	 * entry here does not remove it from words.
	 */
	public List<String> getPlayerOneWords() {
		return playerOneWords;
	}
	public void setPlayerOneWords(List<String> playerOneWords) {
		this.playerOneWords = playerOneWords;
	}
	
	public List<String> getPlayerTwoWords() {
		return playerTwoWords;
	}
	public void setPlayerTwoWords(List<String> playerTwoWords) {
		this.playerTwoWords = playerTwoWords;
	}
	
	
	public CetUser getPlayerOne() {
		return playerOne;
	}
	public void setPlayerOne(CetUser playerOne) {
		this.playerOne = playerOne;
	}
	
	public CetUser getPlayerTwo() {
		return playerTwo;
	}
	public void setPlayerTwo(CetUser playerTwo) {
		this.playerTwo = playerTwo;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getWordNum() {
		return wordNum;
	}
	public void setWordNum(int wordNum) {
		this.wordNum = wordNum;
	}
	
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	/**
	 * Stays null until setWinner is called.
	 */
	public CetUser getWinner() {
		return winner;
	}
	public void setWinner(CetUser winner) {
		this.winner = winner;
	}
}
