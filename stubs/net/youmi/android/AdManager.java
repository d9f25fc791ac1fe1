// Stand-in for the Youmi ad SDK (net.youmi.android): nothing to set up, no ads are served.
package net.youmi.android;

import android.content.Context;

public class AdManager {
	private static final AdManager INSTANCE = new AdManager();

	public static AdManager getInstance(Context context) {
		return INSTANCE;
	}

	public void init(String appId, String appSecret, boolean isTestModel) {
	}
}
