// Stand-in for the Youmi offers SDK (net.youmi.android.offers): there is no offers wall.
package net.youmi.android.offers;

import android.content.Context;
import android.util.Log;

public class OffersManager {
	private static final String TAG = "OffersManager";
	private static final OffersManager INSTANCE = new OffersManager();

	public static OffersManager getInstance(Context context) {
		return INSTANCE;
	}

	public void onAppLaunch() {
		Log.i(TAG, "app launch");
	}

	public void onAppExit() {
		Log.i(TAG, "app exit");
	}

	public void showOffersWall() {
		Log.i(TAG, "offers wall requested (not available in this build)");
	}
}
