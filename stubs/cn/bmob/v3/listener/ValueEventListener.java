// Stand-in for the Bmob backend SDK (cn.bmob.v3): real-time data listener, called on the updating thread.
package cn.bmob.v3.listener;

import org.json.JSONObject;

public interface ValueEventListener {
	void onConnectCompleted();

	/** @param data {"data": the changed row} */
	void onDataChange(JSONObject data);
}
