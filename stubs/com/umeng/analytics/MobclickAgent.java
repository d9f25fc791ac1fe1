// Stand-in for the Umeng analytics SDK (com.umeng.analytics): tracking does nothing; the online
// settings are read from online_config.json beside this class.
package com.umeng.analytics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MobclickAgent {

	private static JsonObject config;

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

	/** The online setting of key, or "" when none is set. */
	public static synchronized String getConfigParams(Context context, String key) {
		if (config == null) {
			try (InputStream in = MobclickAgent.class.getClassLoader()
					.getResourceAsStream("com/umeng/analytics/online_config.json")) {
				config = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
			} catch (IOException e) {
				return "";
			}
		}
		return config.has(key) ? config.get(key).getAsString() : "";
	}
}
