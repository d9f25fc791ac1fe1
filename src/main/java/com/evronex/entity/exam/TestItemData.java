package com.evronex.entity.exam;

import android.view.View;

/**
 * 测验数据项目
 */
public class TestItemData 
{
	/**
	 * 测试项目数据发生变化
	 */
	public static interface OnDataChangedListener
	{
		/**
		 * 拼写正确
		 */
		public static final int SPELL_CORRECT = 1;
		
		/**
		 * 拼写错误
		 */
		public static final int SPELL_WRONG = 2;
		
		/**
		 * 拼写部分正确
		 */
		public static final int SPELL_PART = 3;

		/**
		 * 当测试项目数据发生变化时执行该方法
		 * @param view 执行该方法的对应的item视图
		 * @param position 序号
		 * @param type 拼写正确为1，错误为2，部分正确为3
		 */
		void onDataChange(View view, int position, int type);
	}
	
	/**当前的测试的单词*/
	public Recitable word = new Word();
	
	/**
	 * 测试数据在原始数组中的位置
	 */
	public int index = -1;
	
	/**
	 * 是否已拼写
	 */
	public boolean hasSpell = false;
	
	/**单词拼写*/
	public String spell = "";
	
	/********* 模式相关数据 ********/
	
	/**
	 * 该变量用于标记单词的英文的显示
	 */
	public int englishLook = 2;
	
	/**
	 * 该变量用于标记单词的中文的显示
	 */
	public int chineseLook = 2;
	
	/**
	 * Sets only word and index; spell starts empty, hasSpell false, and both look flags at 2.
	 */
	public TestItemData(Recitable word, int index) {
		super();
		this.word = word;
		this.index = index;
	}

	
	
	
}
