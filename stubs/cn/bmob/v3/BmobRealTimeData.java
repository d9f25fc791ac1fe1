// Stand-in for the Bmob backend SDK (cn.bmob.v3): row-update subscriptions on the on-device store.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.ValueEventListener;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** After start, every update of a subscribed row calls onDataChange({"data": row}) on the updating thread. */
public class BmobRealTimeData {
	private static final List<BmobRealTimeData> STARTED = new ArrayList<BmobRealTimeData>();
	private final Set<String> rows = new HashSet<String>();
	private ValueEventListener listener;

	public void start(Context context, ValueEventListener listener) {
		synchronized (STARTED) {
			this.listener = listener;
			if (!STARTED.contains(this))
				STARTED.add(this);
		}
		listener.onConnectCompleted();
	}

	public boolean isConnected() {
		synchronized (STARTED) {
			return STARTED.contains(this);
		}
	}

	public void subRowUpdate(String table, String objectId) {
		synchronized (STARTED) {
			rows.add(table + "/" + objectId);
		}
	}

	public void unsubRowUpdate(String table, String objectId) {
		synchronized (STARTED) {
			rows.remove(table + "/" + objectId);
		}
	}

	/** Called by Store after a row was updated. */
	static void changed(String table, String objectId, JsonObject row) {
		List<ValueEventListener> hit = new ArrayList<ValueEventListener>();
		synchronized (STARTED) {
			for (BmobRealTimeData d : STARTED)
				if (d.rows.contains(table + "/" + objectId))
					hit.add(d.listener);
		}
		for (ValueEventListener l : hit)
			try {
				l.onDataChange(new JSONObject().put("data", new JSONObject(row.toString())));
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
	}
}
