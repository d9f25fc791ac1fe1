// Stand-in for the Bmob push SDK (cn.bmob.push): pushes are delivered by cn.bmob.v3.BmobPushManager.
package cn.bmob.push;

import android.content.Context;

public class BmobPush {
	public static void startWork(Context context, String appId) {
		// Nothing to start: the stand-in broadcasts pushes inside the app.
	}
}
