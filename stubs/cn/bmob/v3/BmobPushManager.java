// Stand-in for the Bmob backend SDK (cn.bmob.v3): push to the installations a query selects.
package cn.bmob.v3;

import android.content.Context;
import android.content.Intent;

import cn.bmob.push.PushConstants;
import cn.bmob.v3.listener.PushListener;

import org.json.JSONObject;

/**
 * The only installations are this device's, so a push that matches at least one _Installation row
 * is broadcast to this app as PushConstants.ACTION_MESSAGE.
 */
public class BmobPushManager<T> {
	private final Context context;
	private BmobQuery<T> query = new BmobQuery<T>();

	public BmobPushManager(Context context) {
		this.context = context;
	}

	public void setQuery(BmobQuery<T> query) {
		this.query = query;
	}

	public void pushMessage(JSONObject message, PushListener listener) {
		try {
			if (!query.run(context, "_Installation", false).isEmpty()) {
				Intent intent = new Intent(PushConstants.ACTION_MESSAGE);
				intent.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, message.toString());
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
			Store.reply(listener, null);
		} catch (Store.Err e) {
			Store.reply(listener, e);
		}
	}
}
