package com.evronex.entity.exam;

/**
 * 用于背词的单词和短语数据，如果需要其它类型数据用于背诵，则继承该接口即可
 */
public interface Recitable {

	/**
	 * 该常量用于表示数据类型为单词
	 */
	public static final int TYPE_WORD = 1;
	
	/**
	 * 该常量用于表示数据类型为短语
	 */
	public static final int TYPE_PHRASE = 2;
	
	/**
	 * 获取当前数据的中文译义
	 * @return 当前数据的中文译义
	 */
	public String getChinese();
	
	/**
	 * 获取当前数据的英文
	 * @return 当前数据的英文
	 */
	public String getEnglish();
	
	
	/**
	 * 获取该数据类型
	 * @return 数据类型
	 */ 
	public int getType();
}
