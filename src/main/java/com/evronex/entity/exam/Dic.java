/*
 * Describes one dictionary as a BmobObject: short name, word-or-phrase type, display name,
 * word-list file and word count. Its identity is the short name alone.
 */
package com.evronex.entity.exam;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * 词典。Two Dic objects are equal when their names are equal.
 */
public class Dic extends BmobObject {
	private static final long serialVersionUID = 4071736502930178416L;

	private String name;// 词典简称，如 CET4
	private String type;// "w" 单词，"p" 短语
	private String dicName;// 显示名称
	private BmobFile dicFile;// 词库文件
	private Integer count;// 词数

	public Dic() {
	}

	public Dic(String name, String type, String dicName) {
		this.name = name;
		this.type = type;
		this.dicName = dicName;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDicName() {
		return dicName;
	}

	public BmobFile getDicFile() {
		return dicFile;
	}

	/**
	 * Boxed, so it is null when no count was set.
	 */
	public Integer getCount() {
		return count;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Dic))
			return false;
		String other = ((Dic) o).name;
		// Null names equal each other, which agrees with hashCode returning 0 for null.
		return name == null ? other == null : name.equals(other);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
