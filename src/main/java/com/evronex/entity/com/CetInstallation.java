/*
 * Bmob installation record for this device, extended with the CetUser it belongs to.
 */
package com.evronex.entity.com;

import android.content.Context;

import cn.bmob.v3.BmobInstallation;

import java.io.Serializable;

public class CetInstallation extends BmobInstallation implements Serializable {
	private static final long serialVersionUID = 3921245218258693099L;

	public CetInstallation(Context context) {
		super(context);
	}

	private CetUser user;

	public CetUser getUser() {
		return user;
	}

	public void setUser(CetUser user) {
		this.user = user;
	}
}
