// Stand-in for the Youmi ad SDK (net.youmi.android.spot): no interstitial ad ever loads.
package net.youmi.android.spot;

import android.content.Context;

public class SpotManager {
	private static final SpotManager INSTANCE = new SpotManager();

	public static SpotManager getInstance(Context context) {
		return INSTANCE;
	}

	public void loadSpotAds() {
	}

	public void setShowInterval(int seconds) {
	}

	public boolean checkLoadComplete() {
		return false;
	}

	public void showSpotAds(Context context) {
	}

	/** No ad is ever showing, so nothing is dismissed. */
	public boolean disMiss(boolean animate) {
		return false;
	}

	public void unregisterSceenReceiver() {
	}
}
