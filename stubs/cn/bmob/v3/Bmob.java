// Stand-in for the Bmob backend SDK (cn.bmob.v3): start-up and server time.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.GetServerTimeListener;

public class Bmob {
	public static void initialize(Context context, String appId) {
		// The store opens on first use, in this context's files directory.
		Store.home = context.getApplicationContext();
	}

	/** Answers the device clock in seconds. */
	public static void getServerTime(Context context, GetServerTimeListener listener) {
		Store.reply(listener, System.currentTimeMillis() / 1000L);
	}
}
