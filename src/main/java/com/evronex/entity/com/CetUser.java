/*
 * Bmob user extended with an avatar file, a display alias and a ranking declaration.
 */
package com.evronex.entity.com;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;

import com.evronex.Constant;

import java.io.Serializable;

/**
 * 用户实体类
 *
 */
public class CetUser extends BmobUser implements Serializable, Constant  {
	private static final long serialVersionUID = -3512055531630506903L;

	private BmobFile icon;// 头像
	private String alias;
	private String rankDeclaration;// 排行宣言
	
	public BmobFile getIcon() {
		return icon;
	}

	public void setIcon(BmobFile icon) {
		this.icon = icon;
	}

	public String getRankDeclaration() {
		return rankDeclaration;
	}

	public void setRankDeclaration(String rankDeclaration) {
		this.rankDeclaration = rankDeclaration;
	}

	/**
	 * The default alias CETer gets the first four characters of objectId appended, so objectId
	 * a1b2c3d4 gives CETer(a1b2). A null objectId, or one of four characters or fewer, leaves the
	 * alias unchanged.
	 */
	public String getAlias() {
		if ("CETer".equals(alias)) {
			if (this.getObjectId() != null && this.getObjectId().length() > 4)
				return alias+"("+this.getObjectId().substring(0, 4)+")";

		}
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

}
