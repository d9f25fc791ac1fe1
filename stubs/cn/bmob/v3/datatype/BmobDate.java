// Stand-in for the Bmob backend SDK (cn.bmob.v3): a date column value.
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BmobDate implements Serializable {
	private static final long serialVersionUID = 1L;

	/** "yyyy-MM-dd HH:mm:ss" */
	private String date;

	public BmobDate(Date date) {
		this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}

	public String getDate() {
		return date;
	}
}
