// Stand-in for the Youmi offers SDK (net.youmi.android.offers): the points wallet ("CET币"), kept on the device.
package net.youmi.android.offers;

import android.content.Context;
import android.content.SharedPreferences;

public class PointsManager {
	private static final String PREFS = "youmi_points";
	private static final String KEY_POINTS = "points";
	private static PointsManager instance;

	private final SharedPreferences prefs;

	private PointsManager(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized PointsManager getInstance(Context context) {
		if (instance == null) {
			instance = new PointsManager(context);
		}
		return instance;
	}

	public synchronized int queryPoints() {
		return prefs.getInt(KEY_POINTS, 0);
	}

	/** Adds a positive amount; answers false for anything else. */
	public synchronized boolean awardPoints(int points) {
		int balance = queryPoints();
		if (points <= 0) {
			return false;
		}
		return prefs.edit().putInt(KEY_POINTS, balance + points).commit();
	}

	/** Takes a positive amount not above the balance; answers false otherwise. */
	public synchronized boolean spendPoints(int points) {
		int balance = queryPoints();
		if (points <= 0 || points > balance) {
			return false;
		}
		return prefs.edit().putInt(KEY_POINTS, balance - points).commit();
	}
}
