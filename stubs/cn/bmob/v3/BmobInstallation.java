// Stand-in for the Bmob backend SDK (cn.bmob.v3): a row of the _Installation (device) table.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class BmobInstallation extends BmobObject {
	private static final long serialVersionUID = 1L;

	private String installationId;

	/** Carries this device's installation id, made once and kept in the stand-in's preferences. */
	public BmobInstallation(Context context) {
		synchronized (Store.class) {
			SharedPreferences prefs = Store.prefs(context);
			installationId = prefs.getString("installationId", null);
			if (installationId == null) {
				installationId = UUID.randomUUID().toString();
				prefs.edit().putString("installationId", installationId).commit();
			}
		}
	}

	public static BmobQuery<BmobInstallation> getQuery() {
		return new BmobQuery<BmobInstallation>();
	}
}
