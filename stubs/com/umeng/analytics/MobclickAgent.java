// Stand-in for the Umeng analytics SDK (com.umeng.analytics): tracking does nothing, no online settings.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	/** No online setting is configured: always "". */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
