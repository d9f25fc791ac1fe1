/*
 * Holds one feature switch as a BmobObject; equals and hashCode use only the name, so list lookups
 * find a switch by name alone.
 */
package com.evronex.entity.com;

import cn.bmob.v3.BmobObject;

/**
 * 功能开关。Two Functions objects are equal when their names are equal.
 */
public class Functions extends BmobObject {
	private static final long serialVersionUID = -1708254563185042316L;

	private String name;
	private String status;// "on" 为开启

	public Functions() {
	}

	public Functions(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Functions))
			return false;
		String other = ((Functions) o).name;
		// Two null names count as equal, which matches hashCode returning 0 for null.
		return name == null ? other == null : name.equals(other);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
